/*
 * Stand-in for LibVLC's MediaPlayer (stubs/libvlc, see README). It decodes nothing: play() fetches
 * the media's URL on a worker thread, and on the main thread a 2xx answer is reported as Buffering
 * at 100 then Playing, any other answer or an IO error as EncounteredError. An HLS playlist gives
 * the media one VideoTrack per RESOLUTION=WxH; an X-Content-Duration header (seconds) gives the
 * length, else it is unknown (-1). While playing, the time runs on the main looper's clock, and
 * EndReached comes when it reaches a known length.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.util.VLCVideoLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaPlayer {
    public static class Event {
        public static final int Buffering = 1;
        public static final int Playing = 2;
        public static final int Paused = 3;
        public static final int EndReached = 4;
        public static final int EncounteredError = 5;

        public final int type;
        public final float buffering;

        Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable end = this::endReached;
    private EventListener listener;
    private VLCVideoLayout layout;
    private Media media;
    private Media loaded;
    // Bumped by every play and stop, so that the answer of an older fetch is dropped.
    private int generation;
    private boolean playing;
    private long length = -1;
    private long time;
    private long since;

    public MediaPlayer(LibVLC libVlc) {
    }

    public void attachViews(VLCVideoLayout layout, Object displayManager, boolean subtitles, boolean textureView) {
        this.layout = layout;
    }

    public void detachViews() {
        layout = null;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** A new media stops the one playing. */
    public void setMedia(Media media) {
        stop();
        this.media = media;
    }

    public void play() {
        if (media == null || playing) return;
        if (media == loaded) {
            if (length > 0 && time >= length) time = 0;
            start();
            return;
        }
        Media m = media;
        int gen = ++generation;
        new Thread(() -> {
            int code;
            String body = "";
            String duration = null;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(m.uri.toString()).openConnection();
                code = c.getResponseCode();
                duration = c.getHeaderField("X-Content-Duration");
                if (code / 100 == 2) {
                    try (InputStream in = c.getInputStream()) {
                        body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
                c.disconnect();
            } catch (Exception e) {
                code = -1;
            }
            int answer = code;
            String text = body;
            String seconds = duration;
            main.post(() -> { if (gen == generation) opened(m, answer, text, seconds); });
        }).start();
    }

    private void opened(Media m, int code, String body, String seconds) {
        if (code / 100 != 2) {
            emit(Event.EncounteredError, 0f);
            return;
        }
        m.tracks.clear();
        if (body.startsWith("#EXTM3U")) {
            Matcher r = RESOLUTION.matcher(body);
            while (r.find()) m.tracks.add(new IMedia.VideoTrack(Integer.parseInt(r.group(1)), Integer.parseInt(r.group(2))));
        }
        length = seconds == null ? -1 : (long) (Double.parseDouble(seconds.trim()) * 1000);
        time = 0;
        loaded = m;
        emit(Event.Buffering, 100f);
        start();
    }

    private void start() {
        playing = true;
        since = SystemClock.uptimeMillis();
        scheduleEnd();
        emit(Event.Playing, 0f);
    }

    private void scheduleEnd() {
        main.removeCallbacks(end);
        if (playing && length > 0) main.postDelayed(end, Math.max(0, length - getTime()));
    }

    private void endReached() {
        time = length;
        playing = false;
        emit(Event.EndReached, 0f);
    }

    private void emit(int type, float buffering) {
        if (listener != null) listener.onEvent(new Event(type, buffering));
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        if (!playing) return;
        time = getTime();
        playing = false;
        main.removeCallbacks(end);
        emit(Event.Paused, 0f);
    }

    public long getLength() {
        return length;
    }

    public long getTime() {
        if (!playing) return time;
        long t = time + SystemClock.uptimeMillis() - since;
        return length > 0 ? Math.min(t, length) : t;
    }

    public void setTime(long ms) {
        time = ms;
        since = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    public void stop() {
        generation++;
        playing = false;
        loaded = null;
        time = 0;
        main.removeCallbacks(end);
    }

    public void release() {
        stop();
        listener = null;
        media = null;
        layout = null;
    }
}
