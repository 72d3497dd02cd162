/*
 * On the UI thread, opens the homework named by the task's four ids, then schedules
 * HideViewRunnable to hide the task's layout two seconds later.
 */
package com.SyleNex.landingpage;

public class HomeworkOpenRunnable implements Runnable {
    public final HomeworkOpenTimerTask task;

    public HomeworkOpenRunnable(HomeworkOpenTimerTask timerTask) {
        this.task = timerTask;
    }

    @Override
    public void run() {
        HomeworkNew.openHomeWorkTask(task.homeworkId, task.lessonId, task.unitId, task.sectionId);
        task.layout.postDelayed(new HideViewRunnable(this), 2000);
    }
}
