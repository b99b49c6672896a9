/*
 * Stand-in for LibVLC's Media (stubs/libvlc, see README): a URL and its options. The tracks are
 * those that MediaPlayer finds in what the server sent for it (one per RESOLUTION of a playlist).
 */
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.IMedia;

import java.util.ArrayList;
import java.util.List;

public class Media {
    final Uri uri;
    final List<IMedia.Track> tracks = new ArrayList<>();
    private final List<String> options = new ArrayList<>();
    private boolean hwDecoder;

    public Media(LibVLC libVlc, Uri uri) {
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoder = enabled;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public int getTrackCount() {
        return tracks.size();
    }

    public IMedia.Track getTrack(int index) {
        return tracks.get(index);
    }

    /** The player keeps its own reference, so only the options are dropped. */
    public void release() {
        options.clear();
    }
}
