/*
 * Timer task that carries the game and the answer result and posts FeedbackSlideRunnable to the UI
 * thread, because Timer runs on its own thread.
 */
package com.SyleNex.practice.fastreading;

import java.util.TimerTask;

public class FeedbackTimerTask extends TimerTask {
    public final FastReadingGameOld game;

    public final boolean correct;

    public FeedbackTimerTask(final FastReadingGameOld game, boolean correct) {
        this.game = game;
        this.correct = correct;
    }
    @Override
    public void run() {
        game.runOnUiThread(new FeedbackSlideRunnable(this));
    }
}
