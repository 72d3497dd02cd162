/*
 * After the answer chip has slid and narrowed, empties its text and shrinks its height to 5 dp
 * over 300 ms. OptionHeightUpdater applies each height, and OptionRestoreListener continues the
 * game when the shrink ends. The activity is reached through the slide runnable and its task.
 */
package com.SyleNex.practice.fastreading;

import android.animation.Animator;
import android.animation.ValueAnimator;

public class OptionClearListener implements Animator.AnimatorListener {
    public final OptionSlideRunnable slide;

    public OptionClearListener(OptionSlideRunnable slide) {
        this.slide = slide;
    }
    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        slide.task.broadcast.optionAnimationText.setText("");
        // The end height is 5 dp in pixels, for example 10 px at density 2.
        final ValueAnimator heightAnimator = ValueAnimator.ofInt(slide.task.broadcast.optionAnimationText.getHeight(), (int) (5 * slide.task.broadcast.density));
        heightAnimator.setDuration(300);
        heightAnimator.setStartDelay(0);

        heightAnimator.addListener(new OptionRestoreListener(this));

        heightAnimator.addUpdateListener(new OptionHeightUpdater(this));

        heightAnimator.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
