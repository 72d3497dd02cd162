/*
 * Applies each width from OptionSlideRunnable's narrowing animator to optionAnimationText's
 * LinearLayout params; requestLayout is needed because the params are changed in place.
 */
package com.SyleNex.practice.fastreading;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

public class OptionWidthUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final OptionSlideRunnable slide;

    public OptionWidthUpdater(OptionSlideRunnable slide) {
        this.slide = slide;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int val = (Integer) animation.getAnimatedValue();
        LinearLayout.LayoutParams args = (LinearLayout.LayoutParams) slide.task.broadcast.optionAnimationText.getLayoutParams();
        args.width = val;
        slide.task.broadcast.optionAnimationText.requestLayout();
    }
}
