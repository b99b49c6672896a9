/*
 * Checks the rules the screens rest on, mostly below the UI: Api's handling of login, category,
 * item and series replies and the request paths it builds, Prefs' favourite storage, and the
 * adapters' numbering, selection and updates. Network tests use a MockWebServer of their own,
 * either queueing single replies or, in the race test, answering through a dispatcher that delays
 * one category. Each points panel.url at that server, replacing the address AppTest set before the
 * test. The server is shut down after every test.
 */
package com.brarario.ultra

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit

/** The rules and error paths that the jobs rest on. */
class RulesTest : AppTest() {
    /**
     * JUnit creates a fresh instance for each test method, so every test gets its own server.
     */
    private val server = MockWebServer()
    private val creds = Prefs.Creds("u", "p")

    /**
     * The trailing slash of the server's URL is dropped so that the paths Api appends do not start
     * with a doubled slash.
     */
    private fun reply(body: String) {
        server.enqueue(MockResponse().setBody(body))
        System.setProperty("panel.url", server.url("/").toString().removeSuffix("/"))
    }

    @After
    fun stopServer() = server.shutdown()

    @Test
    fun apiLoginBranches() = runBlocking {
        // An empty object fails as an unexpected reply. A reply with auth set and a null exp_date
        // succeeds, with the missing values coming back as null and an empty string.
        reply("{}")
        assertEquals(Api.LoginResult(false, "Unexpected server reply", null), Api.login("u", "p"))
        reply("""{"user_info":{"auth":1,"status":"Active","exp_date":null}}""")
        assertEquals(Api.LoginResult(true, "OK", null, "Active", ""), Api.login("u", "p"))
        // The 500 is queued directly because panel.url still points at this server from the
        // earlier reply call. It surfaces as a connection failure that quotes the status code.
        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals("Connection failed: Server error 500", Api.login("u", "p").message)
    }

    @Test
    fun apiDropsBadEntriesAndSendsNoEmptyCategory() = runBlocking {
        // An entry without an id and a non-object element, the bare 7, are dropped instead of
        // failing the whole list.
        reply("""[{"category_id":"1","category_name":"News"},{"category_name":"no id"},7]""")
        assertEquals(listOf(Category("1", "News")), Api.categories(creds, "get_live_categories"))
        // For SERIES, items are read by series_id, so the stream_id entry is dropped. An empty
        // category adds no category_id parameter, as the recorded path shows.
        reply("""[{"series_id":"5","name":"Show"},{"stream_id":"6","name":"not a series"}]""")
        assertEquals(listOf(Item("5", "Show", "", "")), Api.items(creds, Section.SERIES, ""))
        // The first recorded request is the earlier categories call, so the second one is the
        // series request.
        server.takeRequest()
        assertEquals("/player_api.php?username=u&password=p&action=get_series", server.takeRequest().path)
        // The id-less episode is dropped. The other gets "Episode 3" built from episode_num, the
        // extension mp4, and a season label built from its key "1".
        reply("""{"episodes":{"1":[{"id":"9","episode_num":"3"},{"title":"no id"}]}}""")
        assertEquals(listOf("Season 1" to listOf(Episode("9", "3", "Episode 3", "mp4"))), Api.seriesInfo(creds, "5"))
    }

    @Test
    fun aLateCategoryReplyDoesNotReplaceTheChosenCategory() {
        val cats = """[{"category_id":"1","category_name":"Slow"},{"category_id":"2","category_name":"Chosen"}]"""
        // The dispatcher answers by category_id: category 1 after a one-second header delay,
        // category 2 at once, and anything else, such as the category list, with both categories.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.queryParameter("category_id")) {
                "1" -> MockResponse().setBody("""[{"stream_id":"1","name":"Late"}]""").setHeadersDelay(1, TimeUnit.SECONDS)
                "2" -> MockResponse().setBody("""[{"stream_id":"2","name":"Chosen"}]""")
                else -> MockResponse().setBody(cats)
            }
        }
        System.setProperty("panel.url", server.url("/").toString().removeSuffix("/"))
        signIn()
        val main = start(MainActivity::class.java)
        main.findViewById<View>(R.id.menuMovies).performClick()
        val grid = main.findViewById<RecyclerView>(R.id.grid)
        // Opening Movies asks for the first category, whose slow reply is still pending when the
        // second category is chosen.
        main.findViewById<RecyclerView>(R.id.cats).row(1).performClick()
        waitFor { grid.count() == 1 }
        // Waiting until the activity's lifecycleScope has no child jobs lets the late reply for
        // category 1 arrive. The grid must still show the chosen category's item.
        waitFor { main.lifecycleScope.coroutineContext.job.children.none() }
        assertEquals("Chosen", grid.row(0).findViewById<TextView>(R.id.name).text.toString())
    }

    @Test
    fun favouritesAreKeptPerSectionAndBadEntriesDropped() {
        val item = Item("1", "Same id", "", "mp4")
        // The same id is stored separately under MOVIES and LIVE. toggleFav returns true when it
        // adds and false when it removes.
        assertTrue(Prefs.toggleFav(app, "MOVIES", item))
        assertTrue(Prefs.toggleFav(app, "LIVE", item))
        Prefs.toggleFav(app, "LIVE", Item("2", "Broken", "", ""))
        // The entry stored for LIVE id 2 is overwritten with unparsable text. favItems skips it
        // rather than failing and returns the good item with fav set.
        app.getSharedPreferences("brarario_prefs", 0).edit().putString("fav_item_LIVE_2", "{not json").apply()
        assertEquals(listOf(item.copy(fav = true)), Prefs.favItems(app, "LIVE"))
        assertFalse(Prefs.toggleFav(app, "MOVIES", item))
        assertEquals(emptyList<Item>(), Prefs.favItems(app, "MOVIES"))
        assertTrue(Prefs.isFav(app, "LIVE", "1"))
        // clear also removes favourites.
        Prefs.clear(app)
        assertFalse(Prefs.isFav(app, "LIVE", "1"))
    }

    @Test
    fun adaptersNumberRowsAndMoveTheSelection() {
        val parent = FrameLayout(app)
        val cats = CatAdapter { }
        cats.submit((1..1235).map { "Category $it" })
        val row = cats.onCreateViewHolder(parent, 0)
        // Rows show position + 1, so position 1234 shows 1235.
        cats.onBindViewHolder(row, 1234)
        assertEquals("1235", row.num.text.toString())
        // Row 0 is the selection here, so it is marked selected and tinted orange. After the
        // selection moves to 4, rebinding row 0 makes it unselected and grey.
        cats.onBindViewHolder(row, 0)
        assertTrue(row.itemView.isSelected)
        assertEquals(Color.parseColor("#F28C1E"), row.name.currentTextColor)
        cats.selected = 4
        cats.onBindViewHolder(row, 0)
        assertFalse(row.itemView.isSelected)
        assertEquals(Color.parseColor("#C9CCD4"), row.name.currentTextColor)

        val channels = ChannelAdapter({ }, null)
        channels.submit(listOf(Item("1", "One", "", ""), Item("2", "Two", "", "")))
        // ChannelAdapter starts with no selection, -1, and submitting a new list resets any
        // selection back to -1.
        assertEquals(-1, channels.selected)
        channels.selected = 1
        channels.submit(listOf(Item("3", "Three", "", "")))
        assertEquals(-1, channels.selected)
    }

    @Test
    fun posterUpdateReplacesOnlyTheMatchingItem() {
        val posters = PosterAdapter({ }, null)
        posters.submit(listOf(Item("1", "One", "", ""), Item("2", "Two", "", "")))
        // update replaces the item with the matching id, so its fav flag shows the star. An id not
        // in the list is ignored, and the count stays 2.
        posters.update(Item("2", "Two", "", "", fav = true))
        posters.update(Item("9", "Nine", "", "", fav = true))
        assertEquals(2, posters.itemCount)
        val row = posters.onCreateViewHolder(FrameLayout(app), 0)
        posters.onBindViewHolder(row, 1)
        assertEquals(View.VISIBLE, row.star.visibility)
        posters.onBindViewHolder(row, 0)
        assertEquals(View.GONE, row.star.visibility)
    }
}
