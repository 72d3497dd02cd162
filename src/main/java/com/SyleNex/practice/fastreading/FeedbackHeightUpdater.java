/*
 * Applies each frame of the 5 dp height collapse to the answer copy by writing the animated value
 * into its layout params and requesting layout.
 */
package com.SyleNex.practice.fastreading;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public class FeedbackHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final FeedbackCollapseListener collapseListener;

    public FeedbackHeightUpdater(FeedbackCollapseListener collapseListener) {
        this.collapseListener = collapseListener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int val = (Integer) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = collapseListener.slideRunnable.timerTask.game.optionAnimationText.getLayoutParams();
        // The value is in pixels and counts down from the copy's height.
        layoutParams.height = val;
        collapseListener.slideRunnable.timerTask.game.optionAnimationText.requestLayout();
    }
}
