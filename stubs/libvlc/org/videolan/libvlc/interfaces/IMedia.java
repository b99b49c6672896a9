/*
 * Stand-in for LibVLC's IMedia (stubs/libvlc, see README): the track types that Media reports.
 */
package org.videolan.libvlc.interfaces;

public interface IMedia {
    class Track {
    }

    class VideoTrack extends Track {
        public final int width;
        public final int height;

        public VideoTrack(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
