/*
 * Stand-in for LibVLC's LibVLC (stubs/libvlc, see README): the real library decodes video in native
 * code that can't run here. It only keeps the options it is built with.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.options = new ArrayList<>(options);
    }

    public void release() {
        options.clear();
    }
}
