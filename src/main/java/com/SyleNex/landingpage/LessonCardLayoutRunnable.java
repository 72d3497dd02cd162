/*
 * Passes LessonMoveRunnable to runOnUiThread, which runs it at once when already on the UI thread
 * and posts it otherwise.
 */
package com.SyleNex.landingpage;

public class LessonCardLayoutRunnable implements Runnable {
    public final LessonCardAnimationListener listener;

    public LessonCardLayoutRunnable(LessonCardAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.runOnUiThread(new LessonMoveRunnable(this));
    }
}
