/*
 * Second step of the answer feedback: when the width collapse ends, the moving answer copy loses
 * its text and its height shrinks to 5 dp over 300 ms, with FeedbackHeightUpdater applying each
 * frame and FeedbackColorListener taking over at the end.
 */
package com.SyleNex.practice.fastreading;

import android.animation.Animator;
import android.animation.ValueAnimator;

public class FeedbackCollapseListener implements Animator.AnimatorListener {
    public final FeedbackSlideRunnable slideRunnable;

    public FeedbackCollapseListener(FeedbackSlideRunnable slideRunnable) {
        this.slideRunnable = slideRunnable;
    }
    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Height
        slideRunnable.timerTask.game.optionAnimationText.setText("");
        ValueAnimator heightAnimator;
        // The target is 5 dp in pixels, so 10 px at density 2.
        heightAnimator = ValueAnimator.ofInt(slideRunnable.timerTask.game.optionAnimationText.getHeight(), (int)(slideRunnable.timerTask.game.density * 5));
        heightAnimator.setDuration(300);
        heightAnimator.setStartDelay(0);
        heightAnimator.addListener(new FeedbackColorListener(this));
        heightAnimator.addUpdateListener(new FeedbackHeightUpdater(this));
        heightAnimator.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
