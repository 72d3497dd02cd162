/*
 * Tests DailyTask against task completions kept in preferences. COMPLETED_TASK holds a JSON object
 * whose completed_task string is itself JSON listing ids per course key. COMPLETED_TASK_UNSYNCED
 * queues ids per language pair, here 1_to_2, until they are sent to the server. Completing a
 * lesson moves USER_CURRENTDAY, or USER_CURRENTDAY_B2B for an id with a number before the letter,
 * to that lesson plus one, never back to an earlier day, and sends it to the server when USER_ID
 * is set. Levels are checked for their three tasks and for the settings that unlock them.
 */
package com.SyleNex.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.tasks.entity.Level;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class DailyTaskTest extends CATestCase {

    /**
     * Replaces the whole completed list: the map under english_to_hindi is serialized to a string,
     * and that string is stored as the value of completed_task.
     */
    private void completed(String... ids) throws Exception {
        JSONObject map = new JSONObject().put("english_to_hindi", new JSONArray(ids));
        Preferences.put(context, "COMPLETED_TASK", new JSONObject().put("completed_task", map.toString()).toString());
    }

    private String unsynced() {
        // Empty string when nothing has been queued yet.
        return Preferences.get(context, "COMPLETED_TASK_UNSYNCED", "");
    }

    @Test
    public void levelHasItsTasksAndIsLockedUntilAnUnlockRuleOpensIt() throws Exception {
        // Lesson 2 of course 0 is stored as downloaded, so level 2 of course 0 has a lesson row
        // behind it.
        ContentValues lesson = new ContentValues();
        lesson.put("lesson_number", 2);
        lesson.put("course_id", 0);
        lesson.put("organization", 0);
        lesson.put("title", "Greetings");
        lesson.put("downloaded", 1);
        new DatabaseInterface(context).getWritableDatabase().insert(Lesson.TABLE_NAME, null, lesson);
        completed("L-2");
        DailyTask dailyTask = new DailyTask(context);

        // A completed lesson alone doesn't unlock its level; the level still lists three tasks
        // with types 0, 1 and 2 in that order.
        Level level = dailyTask.getLevel(2, 0);
        assertTrue(level.isLocked());
        assertEquals(3, level.getTasks().length);
        assertEquals(0, level.getTasks()[0].getTaskType());
        assertEquals(1, level.getTasks()[1].getTaskType());
        assertEquals(2, level.getTasks()[2].getTaskType());

        // FREE_LESSONS is a JSON array string: [2] unlocks level 2 and leaves 3 locked until
        // TESTOUT_LEVEL reaches 3.
        Preferences.put(context, "FREE_LESSONS", "[2]");
        assertFalse(dailyTask.getLevel(2, 0).isLocked());
        assertTrue(dailyTask.getLevel(3, 0).isLocked());
        Preferences.put(context, "TESTOUT_LEVEL", 3);
        assertFalse(dailyTask.getLevel(3, 0).isLocked());
        // UNLOCKED_LESSON opens level 1 but not level 4 of the same course.
        Preferences.put(context, "UNLOCKED_LESSON", true);
        assertFalse(dailyTask.getLevel(1, 0).isLocked());
        assertTrue("only the course's lessons", dailyTask.getLevel(4, 0).isLocked());
    }

    @Test
    public void completedTaskIsQueuedWithoutAUserAndMovesTheDay() throws Exception {
        Preferences.put(context, "USER_CURRENTDAY", 5);
        DailyTask dailyTask = new DailyTask(context);
        // Without USER_ID nothing is sent, so the id stays queued; day 5 moves to 6 because lesson
        // 5 is done.
        assertTrue(dailyTask.updateCompletedTask("L-5"));
        assertTrue(dailyTask.isTaskCompleted("L-5"));
        assertFalse(dailyTask.isTaskCompleted("L-6"));
        assertEquals("{\"1_to_2\":[\"L-5\"]}", unsynced());
        assertEquals(6, Preferences.get(context, "USER_CURRENTDAY", 0));
        assertEquals(6, dailyTask.getCurrentDay());

        // An earlier lesson leaves the day; a repeated id is not queued again.
        dailyTask.updateCompletedTask("L-3");
        dailyTask.updateCompletedTask("L-3");
        assertEquals(6, dailyTask.getCurrentDay());
        assertEquals("{\"1_to_2\":[\"L-5\",\"L-3\"]}", unsynced());
    }

    @Test
    public void completedTaskIsSentToTheServerForAUser() throws Exception {
        Preferences.put(context, "USER_ID", 42);
        Preferences.put(context, "USER_CURRENTDAY", 3);
        DailyTask dailyTask = new DailyTask(context);
        // With USER_ID 42, the id and the new day, 3 + 1 = 4, are stored on the server under 42,
        // and the pair then stays in the queue with an empty list.
        dailyTask.updateCompletedTask("L-3");
        assertTrue(idleUntil(() -> server.stored("completedTasks").has("42") && server.stored("dayProgress").has("42")));
        assertEquals("[\"L-3\"]", server.stored("completedTasks").getJSONObject("42").getJSONArray("1_to_2").toString());
        assertEquals(4, server.stored("dayProgress").getInt("42"));
        assertTrue(idleUntil(() -> unsynced().equals("{\"1_to_2\":[]}")));
    }

    @Test
    public void organizationTasksMoveTheB2BDay() throws Exception {
        DailyTask dailyTask = new DailyTask(context);
        // An id written as 7L-4 moves the B2B day to 5, which is lesson 4 plus one.
        dailyTask.updateCompletedTask("7L-4");
        assertEquals(5, Preferences.get(context, "USER_CURRENTDAY_B2B", 0));
        assertEquals(5, dailyTask.getCurrentDayForB2B(7));

        Preferences.put(context, "USER_CURRENTDAY_B2B", 0);
        // The result is still 5 with the preference zeroed, so the B2B day for 7 isn't read from
        // that preference alone.
        assertEquals(5, dailyTask.getCurrentDayForB2B(7));
        completed("L-2", "7S-6", "8L-9");
        // Recounting from L-2, 7S-6 and 8L-9 gives day 3 and B2B day 7; the 8L-9 id doesn't raise
        // the B2B day to 10.
        dailyTask.recalculateCurrentDay();
        assertEquals(3, Preferences.get(context, "USER_CURRENTDAY", 0));
        assertEquals(7, Preferences.get(context, "USER_CURRENTDAY_B2B", 0));
    }

    @Test
    public void currentDayOfAnAdvancedCourse() throws Exception {
        PremiumCourse course = new PremiumCourse();
        course.organisationId = 9;
        course.courseId = 31;
        course.courseFromLanguage = "English";
        course.courseToLanguage = "Hindi";
        PremiumCourse.add(course);
        completed("L-2", "AR-4", "S-9");
        // Only organization 9 has a registered course, so organization 10 gets day 0.
        assertEquals(5, new DailyTask(context).getCurrentDayForAdvancedLessons(9));
        assertEquals(0, new DailyTask(context).getCurrentDayForAdvancedLessons(10));
    }

    @Test
    public void progressIsSyncedWithTheServerBothWays() throws Exception {
        Preferences.put(context, "USER_ID", 42);
        Preferences.put(context, "COMPLETED_TASK_UNSYNCED", "{\"1_to_2\":[\"L-5\",\"7S-4\"],\"3_to_2\":[\"L-6\"]}");
        DailyTask dailyTask = new DailyTask(context);
        // Each pair's queued list is sent under the user, the queue is left as {}, and the sent
        // ids count as completed locally.
        dailyTask.syncCompletedTasks();
        assertEquals("{}", unsynced());
        assertEquals("[\"L-5\",\"7S-4\"]", server.stored("completedTasks").getJSONObject("42").getJSONArray("1_to_2").toString());
        assertEquals("[\"L-6\"]", server.stored("completedTasks").getJSONObject("42").getJSONArray("3_to_2").toString());
        assertTrue(dailyTask.isTaskCompleted("7S-4"));

        server.stored("completedTasks").getJSONObject("42").getJSONArray("1_to_2").put("7L-8");
        completed("L-1");
        // Ids added on the server and the local L-1 are both kept after the refresh, and 7L-8
        // raises the B2B day to 9.
        dailyTask.updateCompletedTasksFromCA(true);
        assertTrue(dailyTask.isTaskCompleted("L-1"));
        assertTrue(dailyTask.isTaskCompleted("7L-8"));
        assertEquals(9, Preferences.get(context, "USER_CURRENTDAY_B2B", 0));
    }

    @Test
    public void adFreeStatusComesFromTheUsersPurchases() throws Exception {
        DailyTask dailyTask = new DailyTask(context);
        // With no email set, the user is treated as ad free and the check is marked done; an email
        // without purchases clears the flag.
        dailyTask.checkForAdFreeUser();
        assertTrue(Preferences.get(context, "AD_FREE_USER", false));
        assertTrue(Preferences.get(context, "CHECK_FOR_AD_FREE_USER", false));

        Preferences.put(context, "USER_EMAIL", "nobody@acme.example");
        dailyTask.checkForAdFreeUser();
        assertFalse(Preferences.get(context, "AD_FREE_USER", true));

        Preferences.put(context, "USER_EMAIL", "member@acme.example");
        // The purchase refresh is asynchronous, so the flag is waited for.
        dailyTask.updatePurchaseDetailsFromCA();
        assertTrue(idleUntil(() -> Preferences.get(context, "AD_FREE_USER", false)));
    }
}
