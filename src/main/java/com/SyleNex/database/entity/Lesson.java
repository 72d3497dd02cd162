/*
 * Keeps the Lessons table of the SQLite database reached through DatabaseInterface. It defines the
 * schema and reads either one lesson or a course's lesson count. It also has two writers. The JSON
 * writer replaces each lesson row and, when the entry carries tasks, rewrites that lesson's
 * LevelTasks rows, all in one transaction. The folder writer later sets downloaded to 1 for the
 * lessons whose folder exists on disk.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.database.DatabaseInterface;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entity class for the "Lessons" table: one lesson (day) of a course of an organization.
 */
public class Lesson {

    public static final String TABLE_NAME = "Lessons";

    private String lessonTitle;
    private boolean downloaded;
    /**
     * Filled from each lesson entry's "coins" value by the JSON form of updateLessons.
     */
    private int perQuestionCoins;

    public static void onCreate(SQLiteDatabase db) {
        // The composite primary key lets insertWithOnConflict with CONFLICT_REPLACE overwrite one
        // lesson of one course without touching any other; downloaded holds 1 or 0.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (lesson_number INTEGER, course_id INTEGER, organization INTEGER, title TEXT,"
                + " downloaded INTEGER, per_question_coins INTEGER, PRIMARY KEY (lesson_number, course_id, organization))");
    }

    /**
     * Returns the lesson of the course, or null when the course has no such lesson.
     */
    public static Lesson get(int lessonNumber, int courseId, int organization) {
        SQLiteDatabase db = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "lesson_number=? and course_id=? and organization=?",
                new String[]{String.valueOf(lessonNumber), String.valueOf(courseId), String.valueOf(organization)}, null, null, null);
        Lesson lesson = null;
        // moveToFirst is false when no row matches, so lesson stays null; the primary key allows
        // at most one matching row.
        if (cursor.moveToFirst()) {
            lesson = new Lesson();
            lesson.lessonTitle = cursor.getString(cursor.getColumnIndex("title"));
            // Any stored value other than 1 reads as not downloaded.
            lesson.downloaded = cursor.getInt(cursor.getColumnIndex("downloaded")) == 1;
            lesson.perQuestionCoins = cursor.getInt(cursor.getColumnIndex("per_question_coins"));
        }
        cursor.close();
        return lesson;
    }

    /**
     * Returns how many lessons the course has.
     */
    public static int getNumberOfLessons(int courseId, int organization) {
        SQLiteDatabase db = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE course_id=? and organization=?",
                new String[]{String.valueOf(courseId), String.valueOf(organization)});
        // COUNT(*) always yields exactly one row, so moveToFirst needs no check; a course with no
        // rows gives 0.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public String getLessonTitle() {
        return lessonTitle;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public int getPerQuestionCoins() {
        return perQuestionCoins;
    }

    /**
     * Stores the lessons of a course's lesson details ("data": one entry per lesson, numbered from
     * 1 in their order, with its "title", "coins" per question and its "tasks"), in place of
     * what was stored for them; each lesson's tasks go to the LevelTasks of the organization.
     * downloaded tells whether the lessons' own files are on the device.
     */
    public static void updateLessons(int courseId, int organization, JSONArray data, boolean downloaded) {
        SQLiteDatabase db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        // All rows of the call commit together: an exception skips setTransactionSuccessful, and
        // endTransaction in finally then rolls everything back.
        db.beginTransaction();
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                // Non-object entries are skipped but still use up their index, so numbering stays
                // by position: with data [obj, "x", obj] and no lesson_number keys, the lessons
                // get numbers 1 and 3.
                if (item == null) {
                    continue;
                }
                int lessonNumber = item.optInt("lesson_number", i + 1);
                ContentValues values = new ContentValues();
                values.put("lesson_number", lessonNumber);
                values.put("course_id", courseId);
                values.put("organization", organization);
                values.put("title", item.optString("title"));
                values.put("downloaded", downloaded ? 1 : 0);
                values.put("per_question_coins", item.optInt("coins"));
                // Replaces the row with the same lesson, course and organization, so the title and
                // coins follow the latest data.
                db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

                // Without a tasks array, the lesson's stored LevelTasks rows are kept as they are.
                JSONArray tasks = item.optJSONArray("tasks");
                if (tasks != null) {
                    // The level's old tasks are removed first so that repeated calls don't pile up
                    // rows; the delete matches on organization and level only.
                    db.delete(LevelTask.TABLE_NAME, "organization=? and level=?",
                            new String[]{String.valueOf(organization), String.valueOf(lessonNumber)});
                    for (int j = 0; j < tasks.length(); j++) {
                        ContentValues task = new ContentValues();
                        task.put("organization", organization);
                        task.put("level", lessonNumber);
                        // position j keeps the array order, which LevelTask.get restores by
                        // sorting on position.
                        task.put("position", j);
                        // A task entry may be a plain string or an object whose "task" field names
                        // it.
                        task.put("type", tasks.optJSONObject(j) == null ? tasks.optString(j) : tasks.optJSONObject(j).optString("task"));
                        db.insert(LevelTask.TABLE_NAME, null, task);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Marks the course's lessons downloaded whose folder ("<lesson number>") the lessons zip put
     * under the course's folder (files/Downloadable Lessons/<courseId>/).
     */
    public static void updateLessons(int courseId, int organization) {
        // For courseId 7 this is files/Downloadable Lessons/7, and lesson 3 counts as downloaded
        // when files/Downloadable Lessons/7/3 is a directory.
        File courseFolder = new File(CAApplication.getApplication().getFilesDir(), "Downloadable Lessons/" + courseId);
        SQLiteDatabase db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{"lesson_number"}, "course_id=? and organization=?",
                new String[]{String.valueOf(courseId), String.valueOf(organization)}, null, null, null);
        while (cursor.moveToNext()) {
            int lessonNumber = cursor.getInt(0);
            // This only ever sets downloaded to 1; a lesson whose folder is missing keeps its
            // stored value.
            if (new File(courseFolder, String.valueOf(lessonNumber)).isDirectory()) {
                ContentValues values = new ContentValues();
                values.put("downloaded", 1);
                db.update(TABLE_NAME, values, "lesson_number=? and course_id=? and organization=?",
                        new String[]{String.valueOf(lessonNumber), String.valueOf(courseId), String.valueOf(organization)});
            }
        }
        cursor.close();
    }
}
