/*
 * Timer task that hops back onto the UI thread to start the answer-chip slide, carrying the
 * activity and whether the answer was right.
 */
package com.SyleNex.practice.fastreading;

import java.util.TimerTask;

public class AnswerFeedbackTask extends TimerTask {
    public final FastReadingGameBroadcast broadcast;
    public final boolean showCorrect;

    public AnswerFeedbackTask(FastReadingGameBroadcast broadcast, boolean showCorrect) {
        this.broadcast = broadcast;
        this.showCorrect = showCorrect;
    }

    @Override
    public void run() {
        broadcast.runOnUiThread(new OptionSlideRunnable(this));
    }
}
