/*
 * Checks that TaskLauncher opens the screen for a task type, passes the task number and
 * organization on, and finishes itself for every type tried. Types 0, 1 and 2 open the lesson,
 * Sangria and JumbleBee screens, and type 8 starts nothing.
 */
package com.SyleNex.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.SyleNex.CATestCase;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.practice.sangria.SangriaGameNative;
import com.SyleNex.practice.taco.JumbleBeeNative;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TaskLauncherTest extends CATestCase {

    private TaskLauncher launch(int type) {
        Intent intent = new Intent(context, TaskLauncher.class).putExtra("TASK_TYPE", type).putExtra("TASK_NUMBER", 4)
                .putExtra("organization", ORGANIZATION_ID);
        TaskLauncher launcher = Robolectric.buildActivity(TaskLauncher.class, intent).setup().get();
        // Checked for every type, including one that opens no screen.
        assertTrue(launcher.isFinishing());
        return launcher;
    }

    @Test
    public void eachTaskTypeOpensItsScreenWithTheTask() {
        Class<?>[] screens = {CALesson.class, SangriaGameNative.class, JumbleBeeNative.class};
        for (int type = 0; type < screens.length; type++) {
            Intent started = shadowOf(launch(type)).getNextStartedActivity();
            assertEquals(screens[type].getName(), started.getComponent().getClassName());
            assertEquals(4, started.getIntExtra("TASK_NUMBER", -1));
            assertEquals(ORGANIZATION_ID, started.getIntExtra("organization", -1));
        }
        assertNull("a video task has no screen here", shadowOf(launch(8)).getNextStartedActivity());
    }
}
