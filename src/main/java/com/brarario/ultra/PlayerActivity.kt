/*
 * Plays one stream URL full screen through LibVLC, taking the URL, title, live flag, optional
 * fallback URL, channel number and category from intent extras that the companion builder writes
 * under the same keys. onCreate wires the views and starts playback through play, and from then on
 * the player's event listener drives the spinner, the play/pause icon, the error path and, for
 * live streams, the resolution label. A main-looper handler runs the 500 ms seek and time refresh,
 * the live clock and the delayed hiding of overlays; onStop clears all of these and onRestart
 * posts them again. Live streams hide the seek controls and show a channel info bar instead.
 */
package com.brarario.ultra

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IMedia
import org.videolan.libvlc.util.VLCVideoLayout

/** Full-screen VLC player with a single fallback-URL retry and auto-hiding controls. */
class PlayerActivity : androidx.appcompat.app.AppCompatActivity() {
    private lateinit var libVlc: LibVLC
    private lateinit var player: MediaPlayer
    private lateinit var videoLayout: VLCVideoLayout
    private lateinit var spinner: ProgressBar
    private lateinit var controls: View
    private lateinit var titleView: TextView
    private lateinit var btnPlayPause: ImageView
    private lateinit var curTime: TextView
    private lateinit var durTime: TextView
    private lateinit var seek: SeekBar

    /**
     * One handler carries tick, clockTick and hideControls, so the single
     * removeCallbacksAndMessages(null) in onStop stops all three.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var url = ""
    private var fallbackUrl: String? = null
    /**
     * Set when the fallback is tried and never reset, so an error after that always ends in the
     * toast.
     */
    private var retried = false
    private var isLive = false
    private var mediaRef: Media? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        immersive()

        // Without a url the activity finishes before any view or the player is set up, which is
        // why onStop, onRestart and onDestroy check ::player.isInitialized.
        url = intent.getStringExtra("url") ?: run { finish(); return }
        val title = intent.getStringExtra("title") ?: ""
        isLive = intent.getBooleanExtra("live", false)
        fallbackUrl = intent.getStringExtra("fallback")
        val channelNumber = intent.getIntExtra("number", 0)
        val category = intent.getStringExtra("category") ?: ""

        videoLayout = findViewById(R.id.videoLayout)
        spinner = findViewById(R.id.spinner)
        controls = findViewById(R.id.controls)
        titleView = findViewById(R.id.title)
        btnPlayPause = findViewById(R.id.btnPlayPause)
        curTime = findViewById(R.id.curTime)
        durTime = findViewById(R.id.durTime)
        seek = findViewById(R.id.seek)
        titleView.text = title

        if (isLive) controls.visibility = View.GONE

        // TV-surface channel overlay for live streams
        val infoBar = findViewById<TextView>(R.id.infoBar)
        val clock = findViewById<TextView>(R.id.clock)
        val resolution = findViewById<TextView>(R.id.resolution)
        if (isLive) {
            infoBar.visibility = View.VISIBLE
            // Channel 7 becomes "007 | "; zero or a negative number drops the prefix.
            val num = if (channelNumber > 0) "%03d | ".format(channelNumber) else ""
            infoBar.text = "$num$title" + if (category.isNotEmpty()) "\n$category" else ""
            clock.visibility = View.VISIBLE
            resolution.visibility = View.VISIBLE
            // clockTick is a property, so it is built during construction and is ready here even
            // though it is declared further down.
            clockTick.run()
        }

        libVlc = LibVLC(
            this,
            arrayListOf(
                "--network-caching=400",
                "--no-video-title-show",
                "--http-reconnect",
                "--no-stats",
            )
        )
        player = MediaPlayer(libVlc).apply {
            attachViews(videoLayout, null, false, false)
        }
        player.setEventListener { event ->
            when (event.type) {
                // Playing is the point where the tracks can be read, so the live resolution label
                // is filled here.
                MediaPlayer.Event.Playing -> {
                    spinner.visibility = View.GONE
                    btnPlayPause.setImageResource(R.drawable.ic_pause)
                    if (isLive) fillResolution()
                }
                MediaPlayer.Event.Paused -> btnPlayPause.setImageResource(R.drawable.ic_play)
                MediaPlayer.Event.Buffering -> {
                    // Buffering reports a percentage: anything under 100 keeps the spinner up, and
                    // 100 hides it.
                    spinner.visibility = if (event.buffering < 100f) View.VISIBLE else View.GONE
                }
                MediaPlayer.Event.EncounteredError -> onError()
                // A finished on-demand stream closes the player, while EndReached on a live stream
                // is ignored.
                MediaPlayer.Event.EndReached -> { if (!isLive) finish() }
            }
        }

        findViewById<View>(R.id.tapZone).setOnClickListener { toggleOverlays() }
        btnPlayPause.setOnClickListener {
            if (player.isPlaying) player.pause() else player.play()
        }
        seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(s: SeekBar?, p: Int, fromUser: Boolean) {
                // The bar runs from 0 to 1000 (see tick), so progress 500 on a 60 000 ms stream
                // previews 30 000 ms, shown as "00:00:30", without seeking yet.
                if (fromUser && player.length > 0) {
                    curTime.text = fmt((p / 1000f * player.length).toLong())
                }
            }
            // While userSeeking is true, tick leaves the thumb and the time labels alone, so the
            // drag is not overwritten.
            override fun onStartTrackingTouch(s: SeekBar?) { userSeeking = true }
            override fun onStopTrackingTouch(s: SeekBar?) {
                // The actual seek happens only on release, on the same 0 to 1000 scale; when the
                // length is unknown (0 or less), nothing moves.
                if (player.length > 0) player.time = ((s?.progress ?: 0) / 1000f * player.length).toLong()
                userSeeking = false
            }
        })

        play(url)
        handler.post(tick)
        scheduleHide()
    }

    /**
     * Shows the first video track of the current media as width/height; with no media, no video
     * track, or any exception, the label keeps its old text.
     */
    private fun fillResolution() {
        try {
            val mc = mediaRef ?: return
            for (i in 0 until mc.trackCount) {
                val t = mc.getTrack(i)
                if (t is IMedia.VideoTrack) {
                    findViewById<TextView>(R.id.resolution).text = "${t.width}/${t.height}"
                    return
                }
            }
        } catch (_: Exception) {}
    }

    /**
     * Runs once at once from onCreate and onRestart, then reposts itself every 15 s until onStop
     * clears the handler.
     */
    private val clockTick = object : Runnable {
        override fun run() {
            findViewById<TextView>(R.id.clock).text =
                SimpleDateFormat("HH:mm", Locale.US)
                    .format(Date())
            handler.postDelayed(this, 15_000)
        }
    }

    private var userSeeking = false
    /**
     * Skipped for live streams or during a drag, but reposted every 500 ms in either case.
     */
    private val tick = object : Runnable {
        override fun run() {
            if (::player.isInitialized && !isLive && !userSeeking) {
                val len = player.length
                if (len > 0) {
                    val pos = player.time
                    seek.max = 1000
                    // The position is scaled to thousandths: 30 000 ms into 120 000 ms gives 250.
                    seek.progress = (pos.toFloat() / len * 1000).toInt()
                    curTime.text = fmt(pos)
                    durTime.text = fmt(len)
                }
            }
            handler.postDelayed(this, 500)
        }
    }

    /**
     * 3 725 000 ms is 3725 s; one hour leaves 125 s, and two minutes leave 5 s, giving "01:02:05".
     * The sub-second remainder is dropped.
     */
    private fun fmt(ms: Long): String {
        var s = ms / 1000
        val h = s / 3600; s -= h * 3600
        val m = s / 60; s -= m * 60
        return "%02d:%02d:%02d".format(Locale.US, h, m, s)
    }

    private fun immersive() {
        window.decorView.systemUiVisibility = (
            android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
            or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    private fun onError() {
        val fb = fallbackUrl
        // The first error switches to the fallback if there is one; any later error, or no
        // fallback at all, shows the toast and hides the spinner.
        if (!retried && fb != null) {
            retried = true
            play(fb)
        } else {
            Toast.makeText(this,
                if (isLive) "Channel unavailable right now" else "Playback failed",
                Toast.LENGTH_LONG).show()
            spinner.visibility = View.GONE
        }
    }

    private fun play(u: String) {
        spinner.visibility = View.VISIBLE
        val media = Media(libVlc, Uri.parse(u)).apply {
            setHWDecoderEnabled(true, false) // prefer HW, allow SW fallback
            addOption(":network-caching=400")
            addOption(":http-reconnect")
        }
        player.setMedia(media)
        // mediaRef is kept so fillResolution can read the tracks of the media now playing; the
        // one it replaces is released.
        mediaRef?.release()
        mediaRef = media
        player.play()
    }

    /**
     * Hides only the seek controls and the title; the live info bar, clock and resolution stay
     * visible.
     */
    private val hideControls = Runnable {
        controls.visibility = View.GONE
        titleView.visibility = View.GONE
    }

    private fun scheduleHide() {
        // Removing the pending hide first makes each call restart the 4 s countdown instead of
        // stacking hides.
        handler.removeCallbacks(hideControls)
        handler.postDelayed(hideControls, 4000)
    }

    private fun toggleOverlays() {
        // The title's visibility stands for the overlay state, since the controls stay hidden on
        // live streams.
        val shown = titleView.visibility == View.VISIBLE
        if (shown) hideControls.run()
        else {
            titleView.visibility = View.VISIBLE
            if (!isLive) controls.visibility = View.VISIBLE
            scheduleHide()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases in order: the last media, then the player, then the LibVLC instance that
        // created both.
        if (::player.isInitialized) { mediaRef?.release(); player.release(); libVlc.release() }
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacksAndMessages(null)
        // The views detached here are attached again in onRestart before play is called.
        if (::player.isInitialized) { player.stop(); player.detachViews() }
    }

    override fun onRestart() {
        super.onRestart()
        // Back from onStop: the views are attached again, the same media plays from the start, and
        // the loops that onStop cleared run again.
        if (::player.isInitialized) {
            player.attachViews(videoLayout, null, false, false)
            player.play()
            handler.post(tick)
            if (isLive) clockTick.run()
            scheduleHide()
        }
    }

    companion object {
        /**
         * These keys must match the getXxxExtra calls in onCreate; a null fallback reads back as
         * null, so an error goes straight to the toast.
         */
        fun intent(
            c: Context,
            url: String,
            title: String,
            live: Boolean,
            fallback: String?,
            channelNumber: Int = 0,
            category: String = "",
        ) =
            Intent(c, PlayerActivity::class.java)
                .putExtra("url", url).putExtra("title", title)
                .putExtra("live", live).putExtra("fallback", fallback)
                .putExtra("number", channelNumber).putExtra("category", category)
    }
}
