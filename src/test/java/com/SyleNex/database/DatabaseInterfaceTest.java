/*
 * Tests the local SQLite store through DatabaseInterface and the entity classes. They cover coin
 * scores per user, game, challenge and organization, the user id fallback, and purchased and
 * completed lessons. They also cover lesson rows, level tasks with their task-type numbers, and
 * app events. insert() writes rows straight into a freshly opened writable database, so each read
 * is checked against rows the test itself put there.
 */
package com.SyleNex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.UserEarning.EarnedVia;
import com.SyleNex.settings.course.CAAdvancedCourses;

import org.junit.Test;

import java.util.ArrayList;

public class DatabaseInterfaceTest extends CATestCase {

    private SQLiteDatabase db() {
        return new DatabaseInterface(context).getWritableDatabase();
    }

    /**
     * Arguments alternate a column name and a value, and each value is stored as text through
     * String.valueOf, so 5 becomes "5". An odd count throws on the missing last value, and
     * insertOrThrow turns a failed insert into an exception instead of a -1 row id.
     */
    private void insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        db().insertOrThrow(table, null, values);
    }

    @Test
    public void userEarningsKeepTheScorePerGameLevelAndOrganization() {
        DatabaseInterface di = new DatabaseInterface(context);
        String user = UserEarning.getUserId(context);
        assertEquals("member@acme.example", user);
        // A result of -1 means no row is stored for that key.
        assertEquals(-1, di.getUserEarningCoins(user, EarnedVia.PRACTICE_SANGRIA, 3));

        // Saving again for the same user, game and challenge replaces the score rather than adding
        // to it, so 20 then 35 reads back as 35. Challenge 4 and the organization-keyed B2B call
        // each get a row of their own.
        di.updateUserCoins(user, EarnedVia.PRACTICE_SANGRIA, 3, 20);
        di.updateUserCoins(user, EarnedVia.PRACTICE_SANGRIA, 3, 35);
        di.updateUserCoins(user, EarnedVia.PRACTICE_SANGRIA, 4, 10);
        di.updateUserCoins(user, EarnedVia.PRACTICE_SANGRIA_B2B, 3, 50, "7");
        assertEquals(35, di.getUserEarningCoins(user, EarnedVia.PRACTICE_SANGRIA, 3));
        assertEquals(10, di.getUserEarningCoins(user, EarnedVia.PRACTICE_SANGRIA, 4));
        assertEquals(50, di.getUserEarningCoins(user, EarnedVia.PRACTICE_SANGRIA_B2B, 3, "7"));
        // The B2B row is found only under organization "7", and another user finds nothing.
        assertEquals(-1, di.getUserEarningCoins(user, EarnedVia.PRACTICE_SANGRIA_B2B, 3, "8"));
        assertEquals(-1, di.getUserEarningCoins("other@acme.example", EarnedVia.PRACTICE_SANGRIA, 3));

        // Only the two rows of this game come back, in challenge order 3 then 4.
        ArrayList<UserEarning> earnings = di.getUserEarnings(user, EarnedVia.PRACTICE_SANGRIA);
        assertEquals(2, earnings.size());
        assertEquals(3, earnings.get(0).getChallengeNumber());
        assertEquals(4, earnings.get(1).getChallengeNumber());
    }

    @Test
    public void userIdFallsBackToTheDeviceIdThenToTheUnknownUser() {
        // This removes the e-mail from the default shared preferences file (package name plus
        // "_preferences", private mode). The id then falls back to UNKNOWN_USER_ID until a device
        // registration id is stored.
        context.getSharedPreferences(context.getPackageName() + "_preferences", 0).edit().remove("USER_EMAIL").commit();
        assertEquals(UserEarning.UNKNOWN_USER_ID, UserEarning.getUserId(context));
        Preferences.put(context, "GCM_REG_ID", "device-1");
        assertEquals("device-1", UserEarning.getUserId(context));
    }

    @Test
    public void purchasedAndCompletedLessonsAreReadPerUserAndCourseType() {
        insert("UserLessons", "user_id", "member@acme.example", "lesson_number", 5, "course_type", 0, "status", "purchased");
        insert("UserLessons", "user_id", "someone@acme.example", "lesson_number", 6, "course_type", 0, "status", "purchased");
        insert("UserLessons", "user_id", "member@acme.example", "lesson_number", 2, "course_type", 0, "status", "completed");
        insert("UserLessons", "user_id", "member@acme.example", "lesson_number", 3, "course_type", 7, "status", "completed");
        DatabaseInterface di = new DatabaseInterface(context);
        // Purchased lessons are filtered by user and course type, so lesson 6 of the other user is
        // left out. Completed lessons are filtered by course type alone.
        assertEquals("[5]", di.getPuchasedLesson("member@acme.example", 0).toString());
        assertEquals("[2]", di.getCompletedLessons(0).toString());
        assertEquals("[3]", di.getCompletedLessons(7).toString());

        // A reload closes the handle; the next read opens the database again.
        di.forceReloadDatabaseHandler();
        assertEquals("[5]", di.getPuchasedLesson("member@acme.example", 0).toString());
    }

    @Test
    public void lessonsOfACourse() {
        insert(Lesson.TABLE_NAME, "lesson_number", 1, "course_id", 4, "organization", 7, "title", "Greetings", "downloaded", 1, "per_question_coins", 2);
        insert(Lesson.TABLE_NAME, "lesson_number", 2, "course_id", 4, "organization", 7, "title", "Numbers", "downloaded", 0, "per_question_coins", 3);
        insert(Lesson.TABLE_NAME, "lesson_number", 1, "course_id", 5, "organization", 7, "title", "Other", "downloaded", 0, "per_question_coins", 1);
        // Rows are found by lesson number, course id and organization. The stored "0" reads as not
        // downloaded, and a missing lesson gives null.
        Lesson lesson = Lesson.get(2, 4, 7);
        assertEquals("Numbers", lesson.getLessonTitle());
        assertFalse(lesson.isDownloaded());
        assertEquals(3, lesson.getPerQuestionCoins());
        assertTrue(Lesson.get(1, 4, 7).isDownloaded());
        assertNull(Lesson.get(3, 4, 7));
        // The count covers only course 4 of organization 7, so the course 5 row is left out and
        // organization 8 counts none.
        assertEquals(2, Lesson.getNumberOfLessons(4, 7));
        assertEquals(0, Lesson.getNumberOfLessons(4, 8));
    }

    @Test
    public void levelTasksInOrderAndTheirTaskTypes() {
        insert(LevelTask.TABLE_NAME, "organization", 7, "level", 1, "position", 2, "type", "sangria");
        insert(LevelTask.TABLE_NAME, "organization", 7, "level", 1, "position", 1, "type", "lesson");
        insert(LevelTask.TABLE_NAME, "organization", 7, "level", 2, "position", 1, "type", " video ");
        // Tasks come back in position order, so "lesson" at position 1 comes before "sangria" even
        // though it was inserted later. A null database argument and an open one are both
        // accepted.
        ArrayList<LevelTask> tasks = LevelTask.get(null, 7, 1);
        assertEquals(2, tasks.size());
        assertEquals("lesson", tasks.get(0).type);
        assertEquals("sangria", tasks.get(1).type);
        assertEquals(7, tasks.get(1).org);
        assertEquals(1, LevelTask.getTaskType(tasks.get(1).type, tasks.get(1).org));
        // Level 2's only task is stored as " video " with spaces and still yields 8. Level 3 has
        // no tasks and gives -1.
        assertEquals(8, LevelTask.getNextTaskType("sangria", LevelTask.get(db(), 7, 2)));
        assertEquals(-1, LevelTask.getNextTaskType("sangria", LevelTask.get(null, 7, 3)));
        assertEquals(-1, LevelTask.getTaskType("unknown", 7));

        // An advanced course (a premium course of the organization) numbers its conversation and
        // article tasks apart.
        assertEquals(12, LevelTask.getTaskType("conversation", 9));
        assertEquals(4, LevelTask.getTaskType("article", 9));
        // Registering a PremiumCourse with organization 9 and course 31 makes CAAdvancedCourses
        // report organization 9 as advanced. After that, the same two names switch from 12 and 4
        // to 3 and 20.
        PremiumCourse course = new PremiumCourse();
        course.organisationId = 9;
        course.courseId = 31;
        PremiumCourse.add(course);
        assertTrue(CAAdvancedCourses.isAdvanceCourse(9));
        assertEquals(31, CAAdvancedCourses.getCourseId(9));
        assertEquals(3, LevelTask.getTaskType("conversation", 9));
        assertEquals(20, LevelTask.getTaskType("article", 9));
    }

    @Test
    public void appEventsAreStored() {
        // The category enum is stored by its name, and the last argument lands in the time column.
        new DatabaseInterface(context).addAppEvent(AppEvent.Category.ADVANCED_CHAT, "received", "{\"id\":1}", 0, 1234L);
        Cursor cursor = db().query(AppEvent.TABLE_NAME, null, null, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("ADVANCED_CHAT", cursor.getString(cursor.getColumnIndex("category")));
        assertEquals("received", cursor.getString(cursor.getColumnIndex("action")));
        assertEquals(1234L, cursor.getLong(cursor.getColumnIndex("time")));
        cursor.close();
    }
}
