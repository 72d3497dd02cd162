/*
 * Applies each height from OptionClearListener's animator to optionAnimationText's LinearLayout
 * params and calls requestLayout, since changing the params object in place does not relayout the
 * view.
 */
package com.SyleNex.practice.fastreading;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

public class OptionHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final OptionClearListener clear;

    public OptionHeightUpdater(OptionClearListener clear) {
        this.clear = clear;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int val = (Integer) animation.getAnimatedValue();
        LinearLayout.LayoutParams args = (LinearLayout.LayoutParams) clear.slide.task.broadcast.optionAnimationText.getLayoutParams();
        args.height = val;
        clear.slide.task.broadcast.optionAnimationText.requestLayout();
    }
}
