/*
 * Carries a homework's four ids and a frame layout for a Timer. When the timer fires, the task
 * moves to the activity's UI thread through HomeworkOpenRunnable, which opens the homework and
 * later hides the layout.
 */
package com.SyleNex.landingpage;

import android.widget.FrameLayout;

import java.util.TimerTask;

public class HomeworkOpenTimerTask extends TimerTask {
    public final NewMainActivity activity;
    public final int homeworkId;
    public final int lessonId;
    public final int unitId;
    public final int sectionId;
    public final FrameLayout layout;

    public HomeworkOpenTimerTask(NewMainActivity _activity, int _homeworkId, int _lessonId, int _unitId, int _sectionId, FrameLayout _layout) {
        activity = _activity;
        homeworkId = _homeworkId;
        lessonId = _lessonId;
        unitId = _unitId;
        sectionId = _sectionId;
        layout = _layout;
    }

    @Override
    public void run() {
        // TimerTask.run executes on the Timer's own thread, so all view work is posted to the UI
        // thread.
        activity.runOnUiThread(new HomeworkOpenRunnable(this));
    }
}
