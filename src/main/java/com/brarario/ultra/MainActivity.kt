/*
 * Hosts the main screen after login: a side menu swaps one content frame among Home, Live, Movies,
 * Series, Favorites and Settings, and each tab's views are built fresh by its show function. Data
 * comes from suspending Api calls launched on lifecycleScope. Categories and whole-section lists
 * are cached per Section, and per-category lists per (Section, category id), so returning to a tab
 * reuses data while its views and adapters are rebuilt. The Live tab previews a channel through
 * one LibVLC instance and player, created on first use and released on every tab switch and on
 * destroy. Choosing an item opens PlayerActivity or SeriesActivity, and favorites go through
 * Prefs.
 */
package com.brarario.ultra

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

class MainActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any tab is built. Every URL and Api call below takes it, so no show
     * function may run before it is assigned.
     */
    private lateinit var creds: Prefs.Creds
    /**
     * Remembers the current tab so a failed category load can rebuild it through showTab(tab), and
     * so Back knows whether to return to HOME.
     */
    private var tab: Tab = Tab.HOME

    // Session cache
    private val catsCache = mutableMapOf<Section, List<Category>>()
    /**
     * Filled only after a successful load and never cleared here, so it lasts as long as this
     * activity instance. A failed load leaves no entry, and the next call tries again.
     */
    private val itemsCache = mutableMapOf<Section, List<Item>>()

    enum class Tab { HOME, LIVE, MOVIES, SERIES, FAVORITES, SETTINGS }

    // player for Live preview
    private var previewVlc: LibVLC? = null
    /**
     * Both fields are null until the first preview and are nulled again by releasePreview.
     * playPreview uses that null check to decide whether to build a new instance.
     */
    private var previewPlayer: MediaPlayer? = null
    /**
     * Kept only so the Refresh button can restart the last chosen channel. releasePreview clears
     * it, so Refresh does nothing until a channel is tapped again.
     */
    private var previewChannel: Item? = null

    private lateinit var content: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no stored credentials the user is sent to LoginActivity and onCreate returns before
        // setContentView, so content is never set. onDestroy still works then because
        // releasePreview touches only the player fields.
        creds = Prefs.creds(this) ?: run {
            startActivity(Intent(this, LoginActivity::class.java)); finish(); return
        }
        // API 28 added display-cutout modes. SHORT_EDGES lets the window draw into the notch area
        // on the short edges; older versions skip this.
        if (Build.VERSION.SDK_INT >= 28) {
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
        setContentView(R.layout.activity_main)
        content = findViewById(R.id.content)

        // The stored expiry is read as seconds since the epoch and multiplied by 1000 for Date's
        // milliseconds; for example "86400" becomes 86400000 ms. A value that is not a number
        // throws in toLong, the catch swallows it, and the text view keeps its layout text.
        val exp = Prefs.expiry(this)
        val expiryText = findViewById<TextView>(R.id.expiryText)
        if (exp != null) {
            try {
                expiryText.text = "Account will expire on: " +
                        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(exp.toLong() * 1000))
            } catch (_: Exception) { }
        }

        findViewById<View>(R.id.menuLogo).setOnClickListener { showTab(Tab.HOME) }
        findViewById<View>(R.id.menuLive).setOnClickListener { showTab(Tab.LIVE) }
        findViewById<View>(R.id.menuMovies).setOnClickListener { showTab(Tab.MOVIES) }
        findViewById<View>(R.id.menuSeries).setOnClickListener { showTab(Tab.SERIES) }
        findViewById<View>(R.id.menuFav).setOnClickListener { showTab(Tab.FAVORITES) }
        findViewById<View>(R.id.menuSettings).setOnClickListener { showTab(Tab.SETTINGS) }

        // The first screen is always HOME, whatever tab was open before the activity was
        // recreated.
        showTab(Tab.HOME)
    }

    /**
     * Stops and frees the preview player before the activity goes away.
     */
    override fun onDestroy() { releasePreview(); super.onDestroy() }

    fun showTab(t: Tab) {
        tab = t
        // HOME has no menu entry of its own here, so for HOME every flag is false and all five
        // labels turn grey.
        tintMenu(
            t == Tab.LIVE,
            t == Tab.MOVIES,
            t == Tab.SERIES,
            t == Tab.FAVORITES,
            t == Tab.SETTINGS
        )
        // Release the preview player on every switch, Live to Live too: its views are rebuilt below
        releasePreview()
        // Every tab switch throws away the previous views and adapters. Only the caches outlive it.
        content.removeAllViews()
        when (t) {
            Tab.HOME -> showHome()
            Tab.LIVE -> showLive()
            Tab.MOVIES -> showList(Section.MOVIES)
            Tab.SERIES -> showList(Section.SERIES)
            Tab.FAVORITES -> showFavorites()
            Tab.SETTINGS -> showSettings()
        }
    }

    // ---------- HOME (vitrin) ----------
    private fun showHome() {
        // Inflated with attachToRoot false and then added by hand, so v is the home layout itself
        // and its findViewById calls search only that subtree.
        val v = layoutInflater.inflate(R.layout.view_home, content, false)
        content.addView(v)
        val rowMovies = v.findViewById<RecyclerView>(R.id.rowMovies)
        val rowSeries = v.findViewById<RecyclerView>(R.id.rowSeries)
        val bar = v.findViewById<ProgressBar>(R.id.homeProgress)
        val empty = v.findViewById<TextView>(R.id.emptyText)
        rowMovies.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rowSeries.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Both rows open items at position 0 and pass no adapter to toggleFav, so a poster's look
        // does not change after a long-press here; only the toast confirms it.
        val adM = PosterAdapter({ openItem(Section.MOVIES, it, 0) }, { toggleFav(Section.MOVIES, it, null) })
        val adS = PosterAdapter({ openItem(Section.SERIES, it, 0) }, { toggleFav(Section.SERIES, it, null) })
        rowMovies.adapter = adM; rowSeries.adapter = adS
        // sirayla yukle: once filmler, sonra diziler
        ensureSection(Section.MOVIES, bar, empty) {
            ensureSection(Section.SERIES, bar, empty) {
                bar.isVisible = false
                // Each row shows at most the first 14 items of the cached list, and an empty row
                // if the section somehow has no entry.
                adM.submit(itemsCache[Section.MOVIES]?.take(14) ?: emptyList())
                adS.submit(itemsCache[Section.SERIES]?.take(14) ?: emptyList())
            }
        }
    }

    // ---------- LIVE TV ----------
    private fun showLive() {
        val v = layoutInflater.inflate(R.layout.view_live, content, false)
        content.addView(v)
        val liveCats = v.findViewById<RecyclerView>(R.id.liveCats)
        val liveChannels = v.findViewById<RecyclerView>(R.id.liveChannels)
        val layout = v.findViewById<VLCVideoLayout>(R.id.previewLayout)
        val spinner = v.findViewById<ProgressBar>(R.id.previewSpinner)
        val hint = v.findViewById<TextView>(R.id.previewHint)
        val overlay = v.findViewById<View>(R.id.liveOverlay)
        liveCats.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        liveChannels.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Tapping a channel starts its preview and hides the overlay. A long-press toggles the
        // favorite with no adapter refresh.
        val chAdapter = ChannelAdapter({ item ->
            previewChannel = item
            playPreview(layout, spinner, hint, item)
            overlay.isVisible = false
        }, { toggleFav(Section.LIVE, it, null) })
        liveChannels.adapter = chAdapter
        // Declared lateinit first because the click lambda reads catAdapter.selected on the
        // adapter it is being passed to. The lambda runs only on a click, after the assignment is
        // done.
        lateinit var catAdapter: CatAdapter
        catAdapter = CatAdapter { i ->
            catAdapter.selected = i
            // An index with no cached category (out of range, or the cache missing) leaves the new
            // selection marked but loads nothing.
            val id = catsCache[Section.LIVE]?.getOrNull(i)?.id ?: return@CatAdapter
            // A reply that arrives after another category was chosen is dropped.
            loadCategoryItems(Section.LIVE, id) { list -> if (catAdapter.selected == i) chAdapter.submit(list) }
        }
        liveCats.adapter = catAdapter
        // Tapping the preview toggles the overlay
        v.findViewById<View>(R.id.liveTouchLayer).setOnClickListener(RouteClickListener(overlay, 0))
        v.findViewById<View>(R.id.btnRefresh).setOnClickListener {
            // Restarts the last channel by building a new Media on the same player, which can
            // bring back a stream that stopped with an error.
            previewChannel?.let { playPreview(layout, spinner, hint, it) }
        }
        hint.text = "Loading categories..."
        // bar is null, so load progress and errors show only through the hint text. A failure
        // leaves it at "Loading categories..." because ensureCats writes its error message into
        // the hint view passed as empty.
        ensureCats(Section.LIVE, null, hint) {
            hint.text = "Select a channel"
            val list = catsCache[Section.LIVE] ?: emptyList()
            catAdapter.submit(list.map { it.name })
            if (list.isNotEmpty()) {
                catAdapter.selected = 0
                // The first category is chosen for the user. The guard drops its reply if a
                // different category was picked before the reply came back.
                loadCategoryItems(Section.LIVE, list[0].id) { channels -> if (catAdapter.selected == 0) chAdapter.submit(channels) }
            }
        }
    }

    private fun playPreview(layout: VLCVideoLayout, spinner: ProgressBar, hint: TextView, item: Item) {
        // The first preview after a tab switch builds LibVLC and the player and attaches it to
        // this Live view's layout. Later channels only swap the media. The event listener holds
        // this view's spinner and hint, which stays consistent because releasePreview on every
        // switch forces a new player for each new Live view.
        if (previewVlc == null) {
            previewVlc = LibVLC(this, arrayListOf("--network-caching=400", "--no-video-title-show", "--http-reconnect", "--no-stats"))
            previewPlayer = MediaPlayer(previewVlc!!).apply { attachViews(layout, null, false, false) }
            previewPlayer!!.setEventListener(MediaPlayer.EventListener { event ->
                when (event.type) {
                    // Buffering reports a percentage. The spinner stays up below 100, for example
                    // at 42.5, and goes away at 100.
                    MediaPlayer.Event.Buffering -> spinner.isVisible = event.buffering < 100f
                    MediaPlayer.Event.Playing -> { spinner.isVisible = false; hint.isVisible = false }
                    MediaPlayer.Event.EncounteredError -> {
                        spinner.isVisible = false
                        hint.text = "Channel unavailable"
                        hint.isVisible = true
                    }
                }
            })
        }
        hint.isVisible = false
        spinner.isVisible = true
        // Hardware decoding is enabled but not forced, so decoding can fall back to software. The
        // caching and reconnect options are repeated per media on top of the LibVLC arguments.
        val media = Media(previewVlc!!, Uri.parse(Api.liveUrl(creds, item.id)))
        media.setHWDecoderEnabled(true, false)
        media.addOption(":network-caching=400")
        media.addOption(":http-reconnect")
        previewPlayer!!.setMedia(media)
        // Only this local reference is released after the media is handed to setMedia; the player
        // then plays it.
        media.release()
        previewPlayer!!.play()
    }

    private fun releasePreview() {
        // The order is stop, detach from the layout, release the player, then release the LibVLC
        // it was made from. Any exception is ignored so the fields below are still nulled.
        try {
            previewPlayer?.stop()
            previewPlayer?.detachViews()
            previewPlayer?.release()
            previewVlc?.release()
        } catch (_: Exception) { }
        previewPlayer = null
        previewVlc = null
        previewChannel = null
    }

    // ---------- FILMLER / DIZILER / KATEGORILI LISTE (lazy item load) ----------
    private fun showList(section: Section) {
        val v = layoutInflater.inflate(R.layout.view_list, content, false)
        content.addView(v)
        val cats = v.findViewById<RecyclerView>(R.id.cats)
        val grid = v.findViewById<RecyclerView>(R.id.grid)
        val bar = v.findViewById<ProgressBar>(R.id.progress)
        val empty = v.findViewById<TextView>(R.id.emptyText)

        cats.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // A GridLayoutManager with a span count of 1, so posters are laid out in a single column.
        grid.layoutManager = GridLayoutManager(this, 1)
        lateinit var posterAdapter: PosterAdapter
        // This is the only caller that passes its adapter to toggleFav, so a long-pressed poster
        // is redrawn in place with its new favorite state.
        posterAdapter = PosterAdapter({ openItem(section, it, 0) }, { toggleFav(section, it, posterAdapter) })
        grid.adapter = posterAdapter

        val searchInput = v.findViewById<EditText>(R.id.searchInput)
        // query and currentList are local to this built view and are captured by the nested
        // functions and the TextWatcher. A new showList starts them empty again.
        var query = ""
        var currentList: List<Item> = emptyList()
        lateinit var catAdapter: CatAdapter
        fun applyFilter() {
            // The match ignores case and looks for a substring: the query "star" matches "Lone
            // Star". A blank query shows the whole category. The query persists across category
            // changes, so each newly loaded list is filtered at once.
            val shown = if (query.isBlank()) currentList else currentList.filter { it.name.lowercase().contains(query.lowercase()) }
            posterAdapter.submit(shown)
            empty.text = "Nothing found."
            empty.isVisible = shown.isEmpty()
        }
        fun loadCat(index: Int) {
            val id = catsCache[section]?.getOrNull(index)?.id ?: return
            bar.isVisible = true
            // The bar stays visible if the reply is dropped, because the newer selection's own
            // load will hide it.
            loadCategoryItems(section, id) { list ->
                // A reply that arrives after another category was chosen is dropped.
                if (catAdapter.selected != index) return@loadCategoryItems
                bar.isVisible = false
                currentList = list
                applyFilter()
            }
        }
        catAdapter = CatAdapter {
            catAdapter.selected = it
            loadCat(it)
        }
        cats.adapter = catAdapter
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { query = s?.toString() ?: ""; applyFilter() }
            override fun afterTextChanged(s: Editable?) {}
        })

        // bar and empty handle the load state. On failure, tapping the empty text rebuilds the
        // whole tab.
        ensureCats(section, bar, empty) {
            val list = catsCache[section] ?: emptyList()
            catAdapter.submit(list.map { it.name })
            if (list.isNotEmpty()) {
                catAdapter.selected = 0
                loadCat(0)
            }
        }
    }

    // Kategori kartina tiklaninca o kategorinin kanallarini saklar
    private val categoryItems = mutableMapOf<Pair<Section, String>, List<Item>>()
    private fun loadCategoryItems(section: Section, catId: String, onReady: (List<Item>) -> Unit) {
        val key = section to catId
        // A cached list is delivered at once, in the same call, with no coroutine. Only successful
        // loads are cached, so a failed category is fetched again next time.
        categoryItems[key]?.let { onReady(it); return }
        lifecycleScope.launch {
            try {
                val p = Api.items(creds, section, catId)
                // The fav flag of each item is set from Prefs once, when the list is loaded. Later
                // toggles change only the object passed to toggleFav.
                p.forEach { it.fav = Prefs.isFav(this@MainActivity, section.name, it.id) }
                categoryItems[key] = p
                onReady(p)
            } catch (_: Exception) {
                Toast.makeText(this@MainActivity, "Could not load this category", Toast.LENGTH_SHORT).show()
                // After the error toast the callback still runs with an empty list, so the screen
                // clears the old category's items instead of keeping them.
                onReady(emptyList())
            }
        }
    }

    private fun ensureCats(section: Section, bar: ProgressBar?, empty: TextView?, onReady: () -> Unit) {
        if (catsCache.containsKey(section)) { onReady(); return }
        bar?.isVisible = true; empty?.isVisible = false
        lifecycleScope.launch {
            try {
                catsCache[section] = Api.categories(creds, section.catsAction)
                bar?.isVisible = false
                onReady()
            } catch (_: Exception) {
                bar?.isVisible = false
                empty?.text = "Connection error - tap to retry"
                empty?.isVisible = true
                // The retry rebuilds whatever tab is current, which repeats this load along with
                // the rest of that tab's setup.
                empty?.setOnClickListener { showTab(tab) }
            }
        }
    }

    // ---------- FAVORITES (3 alt sekme, Live preview YOK) ----------
    private fun showFavorites() {
        val v = layoutInflater.inflate(R.layout.view_list, content, false)
        content.addView(v)
        val cats = v.findViewById<RecyclerView>(R.id.cats)
        val grid = v.findViewById<RecyclerView>(R.id.grid)
        val empty = v.findViewById<TextView>(R.id.emptyText)
        val searchInput = v.findViewById<EditText>(R.id.searchInput)
        val bar = v.findViewById<ProgressBar>(R.id.progress)
        bar.isVisible = false
        cats.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        grid.layoutManager = GridLayoutManager(this, 1)
        // These strings must equal Section enum names. The open handler passes them to
        // Section.valueOf, and they are the same keys that toggleFav stores through section.name,
        // so a mismatch would throw or find no favorites.
        val tabs = listOf("LIVE", "MOVIES", "SERIES")
        var catIndex = 0
        var searchQ = ""
        lateinit var pAd: PosterAdapter
        // Both handlers read catIndex when they fire, not when they are made, so they follow the
        // sub-tab selected at that moment. The grid lists only favorites, so a long-press toggles
        // the item off and the list is reloaded from Prefs.
        pAd = PosterAdapter({ openItem(Section.valueOf(tabs[catIndex]), it, 0) }, {
            Prefs.toggleFav(this, tabs[catIndex], it)
            submitFavorites(tabs, catIndex, searchQ, pAd, empty)
            Toast.makeText(this, "Removed from favorites", Toast.LENGTH_SHORT).show()
        })
        grid.adapter = pAd
        lateinit var catAd: CatAdapter
        catAd = CatAdapter { i -> catAd.selected = i; catIndex = i; submitFavorites(tabs, catIndex, searchQ, pAd, empty) }
        cats.adapter = catAd
        // Turns each key into a label, for example "MOVIES" into "Movies favorites".
        val favLabels = tabs.map { it.lowercase().replaceFirstChar { c -> c.uppercase() } + " favorites" }
        catAd.submit(favLabels); catAd.selected = 0
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { searchQ = s?.toString() ?: ""; submitFavorites(tabs, catIndex, searchQ, pAd, empty) }
            override fun afterTextChanged(s: Editable?) {}
        })
        submitFavorites(tabs, catIndex, searchQ, pAd, empty)
    }
    private fun submitFavorites(tabs: List<String>, catIndex: Int, searchQ: String, adapter: PosterAdapter, empty: TextView) {
        val wanted = tabs[catIndex]
        // Read from Prefs again on every call, so a removal made just before shows up at once. The
        // search ignores case and matches substrings, as in showList.
        var favs = Prefs.favItems(this, wanted)
        if (searchQ.isNotBlank()) favs = favs.filter { it.name.lowercase().contains(searchQ.lowercase()) }
        adapter.submit(favs)
        empty.text = "No favorites yet.\nLong-press a poster or channel to add one."
        empty.isVisible = favs.isEmpty()
    }

    private fun ensureSection(section: Section, bar: ProgressBar?, empty: TextView?, onReady: () -> Unit) {
        // Needs both the category list and the whole-section item list. Only the missing parts are
        // fetched, so after a failure a retry skips whatever was already cached.
        if (catsCache.containsKey(section) && itemsCache.containsKey(section)) { onReady(); return }
        bar?.isVisible = true; empty?.isVisible = false
        lifecycleScope.launch {
            try {
                if (!catsCache.containsKey(section)) catsCache[section] = Api.categories(creds, section.catsAction)
                if (!itemsCache.containsKey(section)) {
                    // The whole section is fetched with an empty category id, unlike the
                    // per-category loads.
                    val list = Api.items(creds, section, "")
                    list.forEach { it.fav = Prefs.isFav(this@MainActivity, section.name, it.id) }
                    itemsCache[section] = list
                }
                bar?.isVisible = false
                onReady()
            } catch (_: Exception) {
                bar?.isVisible = false
                empty?.text = "Connection error - tap to retry"
                empty?.isVisible = true
                // Unlike ensureCats, the retry reruns only this load with the same onReady, so on
                // Home a Movies retry still goes on to load Series afterwards.
                empty?.setOnClickListener { ensureSection(section, bar, empty, onReady) }
            }
        }
    }

    // ---------- SETTINGS ----------
    private fun showSettings() {
        val v = layoutInflater.inflate(R.layout.view_settings, content, false)
        content.addView(v)
        v.findViewById<TextView>(R.id.stUser).text = "Username: ${creds.user}"
        v.findViewById<TextView>(R.id.stStatus).text = "Status: ${Prefs.accStatus(this)}" +
            (Prefs.accMaxConn(this).takeIf { it.isNotEmpty() }?.let { "  -  Max connections: $it" } ?: "")
        val exp = v.findViewById<TextView>(R.id.stExpiry)
        val expText = Prefs.expiry(this)
        // A missing expiry falls back to "0", so it formats as the epoch date. A value that is not
        // a number makes the text "Expires: -".
        exp.text = try {
            "Expires: " +
                SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date((expText ?: "0").toLong() * 1000))
        } catch (_: Exception) { "Expires: -" }
        v.findViewById<TextView>(R.id.stServer).text = "Server: " + Api.BASE.replace("http://", "")
        v.findViewById<TextView>(R.id.stVersion).text = "SPIDER 4K ULTRA v2.1"
        v.findViewById<View>(R.id.btnLogout).setOnClickListener {
            // Clears the stored data, then opens the login screen and finishes this activity, so
            // Back cannot return here.
            Prefs.clear(this)
            startActivity(Intent(this, LoginActivity::class.java)); finish()
        }
    }

    // ---------- HELPERS ----------
    private fun openItem(section: Section, item: Item, position: Int, extra: String = "") {
        val intent = when (section) {
            Section.LIVE -> PlayerActivity.intent(
                this, Api.liveUrl(creds, item.id), item.name, true,
                Api.liveTsUrl(creds, item.id), position, extra
            )
            Section.MOVIES -> PlayerActivity.intent(
                this, Api.movieUrl(creds, item.id, item.ext), item.name, false,
                null, 0, ""
            )
            Section.SERIES -> Intent(this, SeriesActivity::class.java)
                .putExtra("id", item.id)
                .putExtra("name", item.name)
            else -> return
        }
        startActivity(intent)
    }

    private fun toggleFav(section: Section, item: Item, adapter: PosterAdapter?) {
        // Prefs.toggleFav returns the new state. It is copied onto the item so the same object, in
        // any cached list that holds it, shows the change.
        val nowFav = Prefs.toggleFav(this, section.name, item)
        item.fav = nowFav
        adapter?.update(item)
        Toast.makeText(this, if (nowFav) "Added to favorites" else "Removed from favorites", Toast.LENGTH_SHORT).show()
    }

    private fun tintMenu(liveSel: Boolean, movSel: Boolean, serSel: Boolean, favSel: Boolean, setSel: Boolean) {
        val gold = Color.parseColor("#F28C1E"); val grey = Color.parseColor("#8A8E99")
        // Icons always have their color filter cleared, selected or not. Only the label color
        // tells the selected tab apart.
        fun t(sel: Boolean, id: Int, label: Int) { findViewById<ImageView>(id).clearColorFilter(); findViewById<TextView>(label).setTextColor(if (sel) gold else grey) }
        t(liveSel, R.id.menuLiveIcon, R.id.menuLiveText)
        t(movSel, R.id.menuMoviesIcon, R.id.menuMoviesText)
        t(serSel, R.id.menuSeriesIcon, R.id.menuSeriesText)
        t(favSel, R.id.menuFavIcon, R.id.menuFavText)
        t(setSel, R.id.menuSettingsIcon, R.id.menuSettingsText)
    }

    companion object {
        /** The Live tab's touch layer: shows or hides the overlay. */
        @JvmStatic
        fun toggleOverlay(overlay: View, v: View) {
            // Only VISIBLE counts as shown. INVISIBLE or GONE both switch to VISIBLE, and VISIBLE
            // switches to GONE.
            overlay.visibility = if (overlay.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    override fun onBackPressed() {
        // From any tab other than HOME, Back returns to HOME. From HOME, the default handling
        // runs.
        if (tab != Tab.HOME) showTab(Tab.HOME) else super.onBackPressed()
    }
}
