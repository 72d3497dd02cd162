package com.SyleNex.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.course.CAAdvancedCourses;

import java.util.ArrayList;

/**
 * Entity class for the "LevelTasks" table: the tasks of a level of an organization's course, in
 * their order.
 */
public class LevelTask {

    public static final String TABLE_NAME = "LevelTasks";

    /**
     * The task's kind, e.g. "lesson", "sangria", "jumblebee", "video".
     */
    public String type;
    public int org;
    public int level;

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (organization INTEGER, level INTEGER, position INTEGER, type TEXT)");
    }

    /**
     * Returns the level's tasks in their order; db may be null, then one is opened.
     */
    public static ArrayList<LevelTask> get(SQLiteDatabase db, int organization, int level) {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
        }
        ArrayList<LevelTask> tasks = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, null, "organization=? and level=?", new String[]{String.valueOf(organization), String.valueOf(level)}, null, null, "position");
        while (cursor.moveToNext()) {
            LevelTask task = new LevelTask();
            task.org = cursor.getInt(cursor.getColumnIndex("organization"));
            task.level = cursor.getInt(cursor.getColumnIndex("level"));
            task.type = cursor.getString(cursor.getColumnIndex("type"));
            tasks.add(task);
        }
        cursor.close();
        return tasks;
    }

    /**
     * Returns the task type that the task launcher opens for the kind of task, as DailyTask
     * numbers them; -1 for an unknown kind.
     */
    public static int getTaskType(String type, int organization) {
        boolean advanced = CAAdvancedCourses.isAdvanceCourse(organization);
        switch (type.trim()) {
            case "lesson": return 0;
            case "sangria": return 1;
            case "jumblebee": return 2;
            case "conversation": return advanced ? 3 : 12;
            case "article": return advanced ? 20 : 4;
            case "video": return 8;
            case "audio": return 9;
            case "flip": return 10;
            case "succint": return 13;
            case "pronunciation": return 14;
            case "ebook": return 32;
            case "jumbleWithImage": return 33;
            case "pdf": return 34;
            case "chatbot": return 43;
            default: return -1;
        }
    }

    /**
     * Returns the task type of the first task of the next level, which follows the given game;
     * -1 when the next level has no tasks.
     */
    public static int getNextTaskType(String game, ArrayList<LevelTask> nextLevelTasks) {
        if (nextLevelTasks.isEmpty()) {
            return -1;
        }
        return getTaskType(nextLevelTasks.get(0).type, nextLevelTasks.get(0).org);
    }

    @Override
    public String toString() {
        return "LevelTask{org=" + org + ", level=" + level + ", type=" + type + "}";
    }
}
