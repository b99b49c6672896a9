/*
 * Routes a click either to MainActivity.toggleOverlay, with target cast to a View, when kind is 0,
 * or to SeriesActivity.close, with target cast to SeriesActivity, for any other kind.
 */
package com.brarario.ultra;

import android.view.KeyEvent;
import android.view.View;

// Shared click handler: 0 = main screen view, otherwise series screen
public final class RouteClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Typed as KeyEvent.Callback, which both View and Activity implement; the cast in onClick
     * throws ClassCastException if it does not match kind.
     */
    public final KeyEvent.Callback target;

    public RouteClickListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                MainActivity.toggleOverlay((View) target, view);
                return;
            default:
                SeriesActivity.close((SeriesActivity) target, view);
                return;
        }
    }
}
