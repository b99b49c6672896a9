/*
 * Stand-in for LibVLC's VLCVideoLayout (stubs/libvlc, see README): the view a player is attached
 * to. Nothing is drawn in it.
 */
package org.videolan.libvlc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {
    public VLCVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
