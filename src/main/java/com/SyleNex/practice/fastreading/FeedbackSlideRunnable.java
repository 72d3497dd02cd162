/*
 * First animated step of the answer feedback, run on the UI thread: the answer copy slides
 * sideways to its progress slot while its width shrinks to a third of the screen over 300 ms, and
 * FeedbackCollapseListener starts the height step when that ends.
 */
package com.SyleNex.practice.fastreading;

import android.animation.ValueAnimator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class FeedbackSlideRunnable implements Runnable {
    public final FeedbackTimerTask timerTask;
    public FeedbackSlideRunnable (FeedbackTimerTask timerTask) {
        this.timerTask = timerTask;
    }
    @Override
    public void run() {
        //Text moves to the target.
        int initialWidth = timerTask.game.optionAnimationText.getWidth();
        // The slot's left edge is questionIndex - 1 thirds of the screen width in pixels; 360 dp
        // at density 2 with questionIndex 2 gives 240 px, less the copy's current left.
        float toMove = (timerTask.game.questionIndex - 1) * timerTask.game.screenWidth * timerTask.game.density / 3 - timerTask.game.optionAnimationText.getLeft();
        Animation collapseAnim = new TranslateAnimation(0, toMove, 0, 0);
        collapseAnim.setDuration(300);
        collapseAnim.setFillAfter(true);
        timerTask.game.optionAnimationText.startAnimation(collapseAnim);
        //Collapse the box
        ValueAnimator widthAnimator = null;
        timerTask.game.optionAnimationText.measure(0,0);
        int targetWidth = (int) (timerTask.game.screenWidth * timerTask.game.density / 3);
        widthAnimator = ValueAnimator.ofInt(initialWidth, targetWidth);
        widthAnimator.setDuration(300);
        widthAnimator.setStartDelay(0);
        widthAnimator.addListener(new FeedbackCollapseListener(this));
        widthAnimator.addUpdateListener(new FeedbackWidthUpdater(this));
        widthAnimator.start();
    }
}
