package com.SyleNex.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.database.DatabaseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A topic of the teacher chat sessions, stored as a row of ChatTeacherTopics (its id and its
 * server data, which holds the topic's name).
 */
public class ChatTeacherTopicsDB {

    public static final String TABLE_NAME = "ChatTeacherTopics";

    public int topicId;
    public String topicName;

    /**
     * Creates the table; safe to call on a database that already has it.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (topic_id INTEGER PRIMARY KEY, data TEXT)");
    }

    /**
     * Returns the stored topic with this id, or null.
     */
    public static ChatTeacherTopicsDB get(SQLiteDatabase database, int topicId) throws JSONException {
        if (database == null) {
            database = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
        }
        ChatTeacherTopicsDB topic = null;
        Cursor cursor = database.query(TABLE_NAME, new String[]{"data"}, "topic_id=?", new String[]{String.valueOf(topicId)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                JSONObject data = new JSONObject(cursor.getString(0));
                topic = new ChatTeacherTopicsDB();
                topic.topicId = topicId;
                topic.topicName = data.getString("topicName");
            }
        } finally {
            cursor.close();
        }
        return topic;
    }
}
