/*
 * Runnable that fades the map helper's hint view to full transparency over 500 ms with a
 * decelerating curve. The view becomes INVISIBLE only in the end action, so it stays laid out
 * while the fade plays.
 */
package app.azimuth;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Fades the hint view out to transparent, then sets its visibility to INVISIBLE.
 */
public class FadeOutRunnable implements Runnable {
    public final MapHelper mapHelper;

    public FadeOutRunnable(MapHelper mapHelper) {
        this.mapHelper = mapHelper;
    }

    @Override
    public void run() {
        // The helper's hintView starts null, so it must be assigned before this runnable runs.
        mapHelper.hintView.animate().alpha(0.0f).setDuration(500).setInterpolator(new DecelerateInterpolator())
                .withEndAction(new Runnable() {
            @Override
            public void run() {
                mapHelper.hintView.setVisibility(View.INVISIBLE);
            }
        }).start();
    }
}
