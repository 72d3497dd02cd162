/*
 * Applies each frame of the width collapse by writing the animated pixel value into the answer
 * copy's layout params and requesting layout, so the box visibly narrows.
 */
package com.SyleNex.practice.fastreading;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public class FeedbackWidthUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final FeedbackSlideRunnable slideRunnable;
    public FeedbackWidthUpdater(FeedbackSlideRunnable slideRunnable) {
        this.slideRunnable = slideRunnable;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int val = (Integer) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = slideRunnable.timerTask.game.optionAnimationText.getLayoutParams();
        // Only the width changes here; FeedbackHeightUpdater shrinks the height afterwards.
        layoutParams.width = val;
        slideRunnable.timerTask.game.optionAnimationText.requestLayout();
    }
}
