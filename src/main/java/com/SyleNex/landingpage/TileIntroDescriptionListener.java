/*
 * Makes the description view reached through the TileIntroRunnable's layoutRunnable.listener
 * visible when the animation it is attached to starts.
 */
package com.SyleNex.landingpage;

import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

public class TileIntroDescriptionListener extends CAAnimationListener {
    public final TileIntroRunnable tileRunnable;

    public TileIntroDescriptionListener(TileIntroRunnable tileIntroRunnable) {
        this.tileRunnable = tileIntroRunnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        tileRunnable.layoutRunnable.listener.descriptionView.setVisibility(View.VISIBLE);
    }
}
