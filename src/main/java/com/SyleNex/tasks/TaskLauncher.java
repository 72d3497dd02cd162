package com.SyleNex.tasks;

import android.content.Intent;
import android.os.Bundle;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.practice.sangria.SangriaGameNative;
import com.SyleNex.practice.taco.JumbleBeeNative;

/**
 * Opens the screen of a level's task, as DailyTask numbers the task types: the lesson (0), the
 * two-choice quiz (1) or the spelling bee (2). It hands on the extras TASK_NUMBER and
 * organization and finishes; for any other TASK_TYPE it opens nothing.
 */
public class TaskLauncher extends CAActivity {

    private static final String TAG = "TaskLauncher";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        int taskType = extras == null ? -1 : extras.getInt("TASK_TYPE", -1);
        Class<?> screen = null;
        if (taskType == 0) {
            screen = CALesson.class;
        } else if (taskType == 1) {
            screen = SangriaGameNative.class;
        } else if (taskType == 2) {
            screen = JumbleBeeNative.class;
        }
        if (screen != null) {
            Intent intent = new Intent(this, screen);
            intent.putExtra("TASK_NUMBER", extras.getInt("TASK_NUMBER"));
            intent.putExtra("organization", extras.getInt("organization", 0));
            startActivity(intent);
        } else {
            CALogUtility.d(TAG, "No screen for task type " + taskType);
        }
        finish();
    }
}
