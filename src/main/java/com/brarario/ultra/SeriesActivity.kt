/*
 * Shows one series as a season list and an episode list, both empty until a coroutine loads the
 * seasons through Api.seriesInfo. When the load finishes, the season names fill the first list,
 * the first season is selected and its episodes fill the second. Tapping a season swaps the
 * episode list using the shared seasons field. Tapping an episode opens PlayerActivity with a
 * non-live series URL built from the saved credentials.
 */
package com.brarario.ultra

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch

class SeriesActivity : AppCompatActivity() {

    /**
     * Season name paired with its episodes, in the order the load returned them.
     */
    private var seasons: List<Pair<String, List<Episode>>> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series)
        // With no saved credentials or no id extra, the screen closes before any views are wired.
        val creds = Prefs.creds(this) ?: return finish()
        val seriesId = intent.getStringExtra("id") ?: return finish()
        val seriesName = intent.getStringExtra("name") ?: ""

        findViewById<TextView>(R.id.title).text = seriesName
        findViewById<View>(R.id.btnBack).setOnClickListener(RouteClickListener(this, 1))

        val seasonList = findViewById<RecyclerView>(R.id.seasons)
        val episodeList = findViewById<RecyclerView>(R.id.episodes)
        val progress = findViewById<ProgressBar>(R.id.progress)

        seasonList.layoutManager = LinearLayoutManager(this)
        episodeList.layoutManager = LinearLayoutManager(this)

        // The player title joins series name and episode number, e.g. "Show - E3".
        val episodeAdapter = EpisodeAdapter { ep ->
            startActivity(
                PlayerActivity.intent(
                    this,
                    Api.seriesUrl(creds, ep.id, ep.ext),
                    "$seriesName - E${ep.num}",
                    live = false,
                    fallback = null,
                    channelNumber = 0,
                    category = ""
                )
            )
        }
        episodeList.adapter = episodeAdapter

        // lateinit lets the click lambda call the adapter it is being passed to.
        lateinit var seasonAdapter: CatAdapter
        seasonAdapter = CatAdapter { idx ->
            seasonAdapter.setSelected(idx)
            // getOrNull turns an out-of-range index, or a tap before loading ends, into an empty
            // episode list.
            episodeAdapter.submit(seasons.getOrNull(idx)?.second ?: emptyList())
        }
        seasonList.adapter = seasonAdapter

        progress.visibility = View.VISIBLE
        // lifecycleScope cancels this load if the activity is destroyed first.
        lifecycleScope.launch {
            try {
                seasons = Api.seriesInfo(creds, seriesId)
                progress.visibility = View.GONE
                // An empty result leaves both lists blank and only shows a short notice.
                if (seasons.isEmpty()) {
                    Toast.makeText(this@SeriesActivity, "No episodes found", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                seasonAdapter.submit(seasons.map { it.first })
                // Selecting index 0 keeps the highlighted row matched to the episodes shown next.
                seasonAdapter.setSelected(0)
                episodeAdapter.submit(seasons[0].second)
            } catch (e: Exception) {
                // Any failure hides the spinner and leaves both lists empty.
                progress.visibility = View.GONE
                Toast.makeText(this@SeriesActivity, "Could not load episodes", Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        /** The Back button: closes the series screen. */
        @JvmStatic
        fun close(activity: SeriesActivity, v: View) = activity.finish()
    }
}
