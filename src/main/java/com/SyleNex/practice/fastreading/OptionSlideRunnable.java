/*
 * On the UI thread, moves the answer chip sideways to its progress slot while narrowing it to one
 * third of the screen width, both over 300 ms. OptionWidthUpdater applies the width, and
 * OptionClearListener takes over when the narrowing ends.
 */
package com.SyleNex.practice.fastreading;

import android.animation.ValueAnimator;
import android.view.animation.TranslateAnimation;

public class OptionSlideRunnable implements Runnable {
    public final AnswerFeedbackTask task;

    public OptionSlideRunnable(AnswerFeedbackTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        int fromWidth = task.broadcast.optionAnimationText.getWidth();
        // The target x is (questionIndex - 1) thirds of the screen; for question 2 on a 720 px
        // screen, the chip moves by 240 minus its left edge.
        float widthChange = (task.broadcast.questionIndex-1)*task.broadcast.screenWidthDp*task.broadcast.density/3 - task.broadcast.optionAnimationText.getLeft();


        TranslateAnimation answerAnimation = new TranslateAnimation(0, widthChange, 0,0);
        answerAnimation.setDuration(300);
        answerAnimation.setFillAfter(true);
        task.broadcast.optionAnimationText.startAnimation(answerAnimation);

        task.broadcast.optionAnimationText.measure(0, 0);

        // Shrink the option to the width of one progress segment
        ValueAnimator answerOptionAnimator = ValueAnimator.ofInt(fromWidth, (int) (task.broadcast.screenWidthDp*task.broadcast.density/3));
        answerOptionAnimator.setDuration(300);
        answerOptionAnimator.setStartDelay(0);

        answerOptionAnimator.addListener(new OptionClearListener(this));

        answerOptionAnimator.addUpdateListener(new OptionWidthUpdater(this));

        answerOptionAnimator.start();
    }
}
