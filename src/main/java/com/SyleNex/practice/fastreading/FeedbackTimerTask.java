package com.SyleNex.practice.fastreading;

import java.util.TimerTask;

/**
 * Runs on a Timer thread, so it only posts the slide step to the activity's UI thread.
 */
public class FeedbackTimerTask extends TimerTask {
    public final FastReadingGameOld outer;

    public final boolean correct;

    public FeedbackTimerTask(final FastReadingGameOld outer, boolean correct) {
        this.outer = outer;
        this.correct = correct;
    }
    @Override
    public void run() {
        outer.runOnUiThread(new FeedbackSlideRunnable(this));
    }
}
