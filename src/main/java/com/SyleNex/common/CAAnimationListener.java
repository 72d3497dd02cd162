package com.SyleNex.common;

import android.view.animation.Animation;

/**
 * An animation listener whose methods do nothing; users override the ones they need.
 */
public class CAAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
