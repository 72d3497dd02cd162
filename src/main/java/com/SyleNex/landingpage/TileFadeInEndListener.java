/*
 * When the lock overlay's fade-in ends, clears that animation and sets the layout's own alpha to
 * 1. The overlay then stays opaque without depending on fillAfter.
 */
package com.SyleNex.landingpage;

import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

public class TileFadeInEndListener extends CAAnimationListener {
    public final TilePopupEndListener popupListener;

    public TileFadeInEndListener(TilePopupEndListener listener) {
        this.popupListener = listener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        popupListener.moveRunnable.layoutRunnable.listener.lockLayout.clearAnimation();
        popupListener.moveRunnable.layoutRunnable.listener.lockLayout.setAlpha(1.0f);
    }
}
