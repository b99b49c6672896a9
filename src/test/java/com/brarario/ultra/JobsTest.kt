/*
 * Drives the app end to end under Robolectric against the panel server whose address AppTest
 * supplies, with one test for each thing a user does: logging in, switching tabs, browsing,
 * playing, starring and logging out. Each test signs in through Prefs or the login form, starts
 * activities with start, clicks real views and uses waitFor to pump the main looper until replies
 * from worker threads land. Offline cases call deadPanel so panel.url points at a port with no
 * listener. They then call usePanel to restore the live address, and that reset must come before
 * any later step that needs the panel.
 */
package com.brarario.ultra

import android.content.Intent
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

/** One test a job of shared/PROJECT.md, each through the app's screens and the stand-in panel. */
class JobsTest : AppTest() {
    /**
     * The Boolean from performClick is ignored. The assertions right after each call find the new
     * tab's views without waiting, so the tab switch is expected to happen inside the click.
     */
    private fun MainActivity.tab(menu: Int) = findViewById<View>(menu).performClick()
    /**
     * The list is looked up again on every call. After a tab switch the tests fetch the grid
     * afresh rather than reuse an earlier reference, as the series part of the movies test does.
     */
    private fun MainActivity.list(id: Int) = findViewById<RecyclerView>(id)
    /**
     * This works on a row's itemView or on the window's decor view. A missing id fails the test on
     * a null dereference rather than yielding empty text.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Binding port 0 gets a free local port, for example 54321, and use closes the socket at once.
     * The address then points at a port nothing listens on, so every request fails to connect
     * until usePanel puts the real address back.
     */
    private fun deadPanel() = System.setProperty("panel.url", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })

    @Test
    fun loginChecksThePanelAndSavesTheAccount() {
        val login = start(LoginActivity::class.java)
        val user = login.findViewById<EditText>(R.id.inputUser)
        val pass = login.findViewById<EditText>(R.id.inputPass)
        val err = login.findViewById<TextView>(R.id.errorText)
        // The same two field references are reused for every attempt, so each submit overwrites
        // the text of the previous one before clicking.
        fun submit(u: String, p: String) {
            user.setText(u); pass.setText(p); login.findViewById<View>(R.id.btnLogin).performClick()
        }
        // A password that is only a space is rejected before any request. The error is set inside
        // the click, so no waitFor is needed, and the button stays enabled.
        submit("demo", " ")
        assertEquals("Enter your username and password", err.text.toString())
        assertTrue(login.findViewById<View>(R.id.btnLogin).isEnabled)
        // A wrong password and an expired account are both judged by the panel, so the test waits
        // on the error text.
        submit("demo", "wrong")
        waitFor { err.text == "Wrong username or password" }
        submit("old", "old1234")
        waitFor { err.text == "Account is Expired" }
        // With the panel unreachable, the message is a fixed prefix followed by exception text
        // that varies, so only the prefix is checked. usePanel then restores the address for the
        // rest of the test.
        deadPanel()
        submit("demo", "demo1234")
        waitFor { err.text.startsWith("Connection failed: ") }
        usePanel()

        // Toggling the checkbox swaps the password field between the visible-password and password
        // variations, both combined with TYPE_CLASS_TEXT.
        login.findViewById<CheckBox>(R.id.showPass).isChecked = true
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.inputType)
        login.findViewById<CheckBox>(R.id.showPass).isChecked = false
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.inputType)

        // The username is typed with spaces around it, yet the saved creds hold the bare name, so
        // the input is trimmed before use. Success finishes the login screen, starts MainActivity
        // and stores creds, expiry, status and max connections.
        submit(" demo ", "demo1234")
        waitFor { login.isFinishing }
        assertEquals(MainActivity::class.java.name, started(login).component!!.className)
        assertEquals(Prefs.Creds("demo", "demo1234"), Prefs.creds(app))
        assertEquals("2051265600", Prefs.expiry(app))
        assertEquals("Active" to "2", Prefs.accStatus(app) to Prefs.accMaxConn(app))
    }

    @Test
    fun savedLoginSkipsTheFormAndMainNeedsIt() {
        // With nothing saved, MainActivity finishes at once and hands over to LoginActivity. After
        // signIn, LoginActivity does the reverse, so each screen redirects depending on whether
        // credentials are saved.
        val main = start(MainActivity::class.java)
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, started(main).component!!.className)
        signIn()
        val login = start(LoginActivity::class.java)
        assertTrue(login.isFinishing)
        assertEquals(MainActivity::class.java.name, started(login).component!!.className)
        // A third MainActivity stays open and shows the expiry saved by signIn as a formatted
        // date.
        assertEquals("Account will expire on: 2035-01-01", start(MainActivity::class.java).window.decorView.text(R.id.expiryText))
    }

    @Test
    fun menuSwitchesTabsTintsTheLabelAndBackGoesHome() {
        signIn()
        val main = start(MainActivity::class.java)
        // The labels are in the same order as the tabs. The tab at index i must tint label i
        // orange (#F28C1E) and every other label grey (#8A8E99).
        val labels = listOf(R.id.menuLiveText, R.id.menuMoviesText, R.id.menuSeriesText, R.id.menuFavText, R.id.menuSettingsText)
        // Each menu entry is paired with a view expected on its tab. Movies, Series and Favourites
        // all share the grid id, so for those tabs only the grid's presence is checked.
        val tabs = listOf(R.id.menuLive to R.id.liveCats, R.id.menuMovies to R.id.grid, R.id.menuSeries to R.id.grid,
            R.id.menuFav to R.id.grid, R.id.menuSettings to R.id.stUser)
        tabs.forEachIndexed { i, (menu, view) ->
            main.tab(menu)
            assertTrue(main.findViewById<View>(view) != null)
            labels.forEachIndexed { j, label ->
                assertEquals(Color.parseColor(if (i == j) "#F28C1E" else "#8A8E99"), main.findViewById<TextView>(label).currentTextColor)
            }
        }
        // The loop ends on Settings. Back from there returns to home, where the movie row shows
        // again, without finishing. The logo also leads home from Live, and Back on home finishes
        // the activity.
        main.onBackPressed()
        assertTrue(main.findViewById<View>(R.id.rowMovies) != null)
        assertFalse(main.isFinishing)
        main.tab(R.id.menuLive)
        main.tab(R.id.menuLogo)
        assertTrue(main.findViewById<View>(R.id.rowMovies) != null)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun homeShowsFourteenOfEachAndOpensThem() {
        signIn()
        val main = start(MainActivity::class.java)
        val movies = main.list(R.id.rowMovies)
        val series = main.list(R.id.rowSeries)
        // Only the movie row is waited for. The series count is read straight after, so both rows
        // are expected to fill from the same load, with 14 items each.
        waitFor { movies.count() > 0 }
        assertEquals(14 to 14, movies.count() to series.count())
        assertEquals("Alpha Run", movies.row(0).text(R.id.name))
        // A movie click starts the player with a URL made of the panel address, section, saved
        // credentials, stream id and extension. A series click passes its id and name on. A long
        // press on a series stores it as a favourite and shows a toast.
        movies.row(0).performClick()
        assertEquals("$panelUrl/movie/demo/demo1234/1001.mp4", started(main).getStringExtra("url"))
        series.row(0).performClick()
        assertEquals("5001" to "Harbor Lights", started(main).let { it.getStringExtra("id") to it.getStringExtra("name") })
        series.row(1).performLongClick()
        assertTrue(Prefs.isFav(app, "SERIES", "5002"))
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast())

        // A second MainActivity against the dead address shows the retry message in emptyText and
        // hides the progress. After usePanel, a tap on that message reloads, and the series row
        // fills again.
        deadPanel()
        val offline = start(MainActivity::class.java)
        val error = offline.findViewById<TextView>(R.id.emptyText)
        waitFor { error.isShown && error.text == "Connection error - tap to retry" }
        assertFalse(offline.findViewById<View>(R.id.homeProgress).isShown)
        usePanel()
        error.performClick()
        waitFor { offline.list(R.id.rowSeries).count() == 14 }
    }

    @Test
    fun liveTvPreviewsChannelsAndAddsLiveFavourites() {
        signIn()
        val main = start(MainActivity::class.java)
        main.tab(R.id.menuLive)
        val channels = main.list(R.id.liveChannels)
        val hint = main.findViewById<TextView>(R.id.previewHint)
        val overlay = main.findViewById<View>(R.id.liveOverlay)
        // Only the channel list is waited for. By the time it holds two channels, the category
        // list is also expected to hold two entries.
        waitFor { channels.count() == 2 }
        assertEquals(2, main.list(R.id.liveCats).count())
        assertEquals("001" to "News One", channels.row(0).let { it.text(R.id.chNum) to it.text(R.id.chName) })
        // Clicking a channel starts a preview with the overlay hidden, and the hint and spinner go
        // away once it plays. A tap on the touch layer brings the overlay back.
        channels.row(0).performClick()
        assertFalse(overlay.isShown)
        waitFor { !hint.isShown && !main.findViewById<View>(R.id.previewSpinner).isShown }
        main.findViewById<View>(R.id.liveTouchLayer).performClick()
        assertTrue(overlay.isShown)
        // The second channel fails, and the hint reports it. Refresh hides the hint at once and
        // tries again, and because the channel still fails, the hint returns.
        channels.row(1).performClick()
        waitFor { hint.isShown && hint.text == "Channel unavailable" }
        main.findViewById<View>(R.id.btnRefresh).performClick()
        assertFalse(hint.isShown)
        waitFor { hint.isShown }
        // A long press on a channel stores it under the LIVE favourites section, which is checked
        // here by name.
        channels.row(0).performLongClick()
        assertEquals(listOf("News One"), Prefs.favItems(app, "LIVE").map { it.name })

        // After the failures above, tapping Live again and looking the list up afresh still yields
        // two channels, and the first can still be previewed.
        main.tab(R.id.menuLive)
        waitFor { main.list(R.id.liveChannels).count() == 2 }
        main.list(R.id.liveChannels).row(0).performClick()
        waitFor { !main.findViewById<View>(R.id.previewSpinner).isShown }
    }

    @Test
    fun moviesAndSeriesTabsFilterOpenAndStar() {
        signIn()
        val main = start(MainActivity::class.java)
        main.tab(R.id.menuMovies)
        val grid = main.list(R.id.grid)
        // The first category gives eight items. Choosing the second category gives another eight,
        // and the change is detected by a different first name.
        waitFor { grid.count() == 8 }
        main.list(R.id.cats).row(1).performClick()
        waitFor { grid.count() == 8 && grid.row(0).text(R.id.name) == "Bravo Point" }
        // This row view is taken before the search. Once the filter leaves one item, clicking and
        // long-pressing the old view must do nothing: the star stays hidden, and the next started
        // activity is the one from the fresh row.
        val stale = grid.row(0)
        // The count is checked without waiting, so the search filters the items already loaded
        // rather than asking the panel.
        main.findViewById<EditText>(R.id.searchInput).setText("PASS")
        assertEquals(1, grid.count())
        stale.performClick()
        stale.performLongClick()
        val star = { grid.row(0).findViewById<ImageView>(R.id.star).visibility }
        assertEquals(View.GONE, star())
        // The star appears after the favourite is stored and the row is rebound, so the test waits
        // for it.
        grid.row(0).performLongClick()
        waitFor { star() == View.VISIBLE }
        grid.row(0).performClick()
        assertEquals("$panelUrl/movie/demo/demo1234/1014.mp4", started(main).getStringExtra("url"))
        // A query that matches nothing shows the empty message.
        main.findViewById<EditText>(R.id.searchInput).setText("nothing like it")
        assertEquals("Nothing found.", main.window.decorView.text(R.id.emptyText))

        // On the Series tab the grid is looked up again, and a click opens SeriesActivity instead
        // of the player.
        main.tab(R.id.menuSeries)
        waitFor { main.list(R.id.grid).count() == 8 }
        main.list(R.id.grid).row(0).performClick()
        assertEquals(SeriesActivity::class.java.name, started(main).component!!.className)

        // This repeats the offline case for the Movies tab. The error shows in emptyText, and
        // after usePanel a tap on it reloads the grid.
        deadPanel()
        val offline = start(MainActivity::class.java)
        offline.tab(R.id.menuMovies)
        val empty = offline.findViewById<TextView>(R.id.emptyText)
        waitFor { empty.isShown && empty.text == "Connection error - tap to retry" }
        usePanel()
        empty.performClick()
        waitFor { offline.list(R.id.grid).count() == 8 }
    }

    @Test
    fun favoritesListsEachSectionSortedAndRemovesOnLongPress() {
        signIn()
        // Favourites are written straight into Prefs, one live channel and two movies, in the
        // reverse of the order the Movies list must later show.
        Prefs.toggleFav(app, "LIVE", Item("102", "News Two", "", ""))
        Prefs.toggleFav(app, "MOVIES", Item("1002", "bravo Point", "", "mp4"))
        Prefs.toggleFav(app, "MOVIES", Item("1001", "Alpha Run", "", "mp4"))
        val main = start(MainActivity::class.java)
        main.tab(R.id.menuFav)
        val grid = main.list(R.id.grid)
        // The favourites tab opens on the live section with one item. Its click starts the player
        // with an .m3u8 URL, a .ts fallback and the live flag.
        assertEquals(1, grid.count())
        grid.row(0).performClick()
        val live = started(main)
        assertEquals("$panelUrl/live/demo/demo1234/102.m3u8", live.getStringExtra("url"))
        assertEquals("$panelUrl/live/demo/demo1234/102.ts", live.getStringExtra("fallback"))
        assertTrue(live.getBooleanExtra("live", false))

        // The second category row switches to movies, which must be listed sorted by name.
        main.list(R.id.cats).row(1).performClick()
        assertEquals(listOf("Alpha Run", "bravo Point"), (0..1).map { grid.row(it).text(R.id.name) })
        // Filtering to one movie and long-pressing it removes that favourite. The grid empties at
        // once, and Prefs keeps only the other movie.
        main.findViewById<EditText>(R.id.searchInput).setText("BRAVO")
        assertEquals(1, grid.count())
        grid.row(0).performLongClick()
        assertEquals(0, grid.count())
        assertEquals(listOf("Alpha Run"), Prefs.favItems(app, "MOVIES").map { it.name })
        // No series were seeded, so the third category shows the empty text.
        main.list(R.id.cats).row(2).performClick()
        assertTrue(main.findViewById<View>(R.id.emptyText).isShown)
    }

    @Test
    fun settingsShowsTheAccountAndLogoutClearsIt() {
        signIn()
        val main = start(MainActivity::class.java)
        main.tab(R.id.menuSettings)
        val v = main.window.decorView
        assertEquals("Username: demo", v.text(R.id.stUser))
        assertEquals("Status: Active  -  Max connections: 2", v.text(R.id.stStatus))
        assertEquals("Expires: 2035-01-01", v.text(R.id.stExpiry))
        assertEquals("Server: " + panelUrl.removePrefix("http://"), v.text(R.id.stServer))
        assertEquals("SPIDER 4K ULTRA v2.1", v.text(R.id.stVersion))
        // Logout clears the saved creds, finishes the screen and returns to LoginActivity.
        main.findViewById<View>(R.id.btnLogout).performClick()
        assertNull(Prefs.creds(app))
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, started(main).component!!.className)
    }

    @Test
    fun seriesScreenListsSeasonsAndPlaysEpisodes() {
        signIn()
        val series = start(SeriesActivity::class.java,
            Intent(app, SeriesActivity::class.java).putExtra("id", "5001").putExtra("name", "Harbor Lights"))
        val seasons = series.findViewById<RecyclerView>(R.id.seasons)
        val episodes = series.findViewById<RecyclerView>(R.id.episodes)
        // Seasons are ordered by number, so Season 10 comes after Season 2, where plain text order
        // would put it first.
        waitFor { seasons.count() == 3 }
        assertEquals(listOf("Season 1", "Season 2", "Season 10"), (0..2).map { seasons.row(it).text(R.id.catName) })
        // The first season is shown without a click and has two episodes.
        assertEquals(listOf("E1", "E2"), (0..1).map { episodes.row(it).text(R.id.epNum) })
        // This row view is taken before switching season. Its later click must be ignored, so the
        // next started activity comes from the new season's only episode.
        val stale = episodes.row(0)
        seasons.row(1).performClick()
        assertEquals(1, episodes.count())
        stale.performClick()
        episodes.row(0).performClick()
        val play = started(series)
        assertEquals("$panelUrl/series/demo/demo1234/9003.mkv", play.getStringExtra("url"))
        // The player title joins the series name and the episode label with " - ".
        assertEquals("Harbor Lights - E1", play.getStringExtra("title"))
        series.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(series.isFinishing)

        // An id with no episodes, and then an unreachable panel, each end in a different toast. No
        // name extra is passed here.
        start(SeriesActivity::class.java, Intent(app, SeriesActivity::class.java).putExtra("id", "5099"))
        waitFor { ShadowToast.getTextOfLatestToast() == "No episodes found" }
        deadPanel()
        start(SeriesActivity::class.java, Intent(app, SeriesActivity::class.java).putExtra("id", "5001"))
        waitFor { ShadowToast.getTextOfLatestToast() == "Could not load episodes" }
    }
}
