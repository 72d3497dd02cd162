/*
 * Makes the frame layout of the wrapped HomeworkOpenRunnable's timer task invisible, while the
 * layout keeps its space.
 */
package com.SyleNex.landingpage;

import android.view.View;

public class HideViewRunnable implements Runnable {
    public final HomeworkOpenRunnable openRunnable;

    public HideViewRunnable(HomeworkOpenRunnable runnable) {
        openRunnable = runnable;
    }

    @Override
    public void run() {
        openRunnable.task.layout.setVisibility(View.INVISIBLE);
    }
}
