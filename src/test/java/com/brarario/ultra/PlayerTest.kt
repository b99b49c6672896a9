/*
 * Exercises PlayerActivity against the panel through a MediaPlayer that fetches the URL instead of
 * decoding it, and whose playback clock runs on the main looper. The live test checks the info
 * bar, a resolution read from an HLS playlist, and giving up on a dead channel. The VOD test
 * advances the looper clock with idle to check the time labels, pausing, seeking and the close at
 * the end of the movie. Two more tests check that playback resumes after the background and that a
 * missing URL closes the screen.
 */
package com.brarario.ultra

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class PlayerTest : AppTest() {
    private val creds = Prefs.Creds("demo", "demo1234")

    private fun play(url: String, live: Boolean, fallback: String? = null) =
        start(PlayerActivity::class.java, PlayerActivity.intent(app, url, "News Two", live, fallback, 2, "News"))

    private fun PlayerActivity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun PlayerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun PlayerActivity.icon() = shadowOf(findViewById<ImageView>(R.id.btnPlayPause).drawable).createdFromResId
    /**
     * idleFor advances the paused main looper's clock, which drives both the player's current time
     * and its scheduled end.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun liveRetriesTheFallbackOnceThenGivesUp() {
        val p = play(Api.liveUrl(creds, "102"), true, Api.liveTsUrl(creds, "102"))
        // The channel number 2 is shown padded to three digits, followed by the name, with the
        // category on a second line.
        assertEquals("002 | News Two\nNews", p.text(R.id.infoBar))
        assertTrue(p.shows(R.id.clock) && !p.shows(R.id.controls))
        waitFor { p.icon() == R.drawable.ic_pause }
        // The pause icon means playback started, and no error toast has been raised.
        assertNull(ShadowToast.getTextOfLatestToast())

        val hls = play(Api.liveUrl(creds, "101"), true, Api.liveTsUrl(creds, "101"))
        // The label shows the width and height of a video track parsed from the playlist's
        // RESOLUTION entry, joined by a slash.
        waitFor { hls.text(R.id.resolution) == "1280/720" }

        // Here the playlist and its fallback both fail. The player gives up with a toast and hides
        // the spinner.
        val dead = play(Api.liveUrl(creds, "103"), true, Api.liveTsUrl(creds, "103"))
        waitFor { ShadowToast.getTextOfLatestToast() == "Channel unavailable right now" }
        assertTrue(!dead.shows(R.id.spinner))
    }

    @Test
    fun vodFollowsThePlayerAndClosesAtTheEnd() {
        val p = play(Api.movieUrl(creds, "1001", "mp4"), false)
        waitFor { p.icon() == R.drawable.ic_pause }
        // After five seconds of playback, the controls and title have hidden themselves. The
        // duration comes from the length MediaPlayer read from the reply's X-Content-Duration
        // header.
        idle(5)
        assertEquals("00:02:00", p.text(R.id.durTime))
        assertTrue(!p.shows(R.id.controls) && !p.shows(R.id.title))
        p.findViewById<View>(R.id.tapZone).performClick()
        assertTrue(p.shows(R.id.controls) && p.shows(R.id.title))

        p.findViewById<View>(R.id.btnPlayPause).performClick()
        assertEquals(R.drawable.ic_play, p.icon())
        val seek = p.findViewById<SeekBar>(R.id.seek)
        // The test mimics a drag by calling the listener's start, setting the progress and calling
        // stop.
        val listener = shadowOf(seek).onSeekBarChangeListener
        listener.onStartTrackingTouch(seek)
        seek.progress = 250
        listener.onStopTrackingTouch(seek)
        idle(1)
        // Progress 250 becomes a quarter of the 00:02:00 movie, which is 00:00:30. The time stays
        // there while paused, even after idle(1).
        assertEquals("00:00:30", p.text(R.id.curTime))
        assertEquals(250, seek.progress)
        p.findViewById<View>(R.id.btnPlayPause).performClick()
        assertEquals(R.drawable.ic_pause, p.icon())
        // Playback resumes from 30 s. After 89 s it is at 119 s, just short of 120 s, and 2 s more
        // pass the end, which closes the screen.
        idle(89)
        assertTrue(!p.isFinishing)
        idle(2)
        assertTrue(p.isFinishing)
    }

    @Test
    fun comingBackFromTheBackgroundPlaysAgain() {
        // The controller is kept so the lifecycle can be driven through pause, stop, restart and
        // resume. Each waitFor round then idles one second until the current time moves again.
        val screen = Robolectric.buildActivity(PlayerActivity::class.java,
            PlayerActivity.intent(app, Api.movieUrl(creds, "1001", "mp4"), "Alpha Run", false, null)).setup()
        val p = screen.get()
        waitFor { p.icon() == R.drawable.ic_pause }
        screen.pause().stop().restart().resume()
        waitFor { idle(1); p.text(R.id.curTime) != "00:00:00" }
    }

    @Test
    fun noUrlClosesThePlayer() {
        // With no url extra, the activity finishes during setup.
        assertTrue(start(PlayerActivity::class.java, Intent(app, PlayerActivity::class.java)).isFinishing)
    }
}
