package com.SyleNex.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.database.DatabaseInterface;

/**
 * Entity class for the "Lessons" table: one lesson (day) of a course of an organization.
 */
public class Lesson {

    public static final String TABLE_NAME = "Lessons";

    private String lessonTitle;
    private boolean downloaded;
    private int perQuestionCoins;

    public static void onCreate(SQLiteDatabase db) {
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
        if (cursor.moveToFirst()) {
            lesson = new Lesson();
            lesson.lessonTitle = cursor.getString(cursor.getColumnIndex("title"));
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
}
