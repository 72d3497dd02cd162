package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.database.DatabaseInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One past teacher chat session of the user, stored as a row of TeacherSessionInfo; the server's
 * session history is kept here by FetchOldSessionsHistory.
 */
public class TeacherSessionInfo {

    public static final String TABLE_NAME = "TeacherSessionInfo";

    public int sessionId;
    public int topicId;
    public String sessionStartTime;
    public String teacherId;
    public String teacherEmail;
    public String teacherAvatar;
    public String teacherName;

    /**
     * Creates the table; safe to call on a database that already has it.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (session_id INTEGER PRIMARY KEY, data TEXT)");
    }

    /**
     * Reads a session from the server's form: sessionId, topicId, sessionStartTime (GMT,
     * yyyy-MM-dd HH:mm:ss), teacherId, teacherEmail, teacherAvatar, teacherName.
     */
    public static TeacherSessionInfo fromJSON(JSONObject json) throws JSONException {
        TeacherSessionInfo info = new TeacherSessionInfo();
        info.sessionId = json.getInt("sessionId");
        info.topicId = json.optInt("topicId");
        info.sessionStartTime = json.getString("sessionStartTime");
        info.teacherId = json.optString("teacherId");
        info.teacherEmail = json.optString("teacherEmail");
        info.teacherAvatar = json.optString("teacherAvatar");
        info.teacherName = json.optString("teacherName");
        return info;
    }

    /**
     * Stores the session's server form, replacing a stored session with the same id.
     */
    public static void store(SQLiteDatabase database, JSONObject json) throws JSONException {
        if (database == null) {
            database = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }
        ContentValues values = new ContentValues();
        values.put("session_id", json.getInt("sessionId"));
        values.put("data", json.toString());
        database.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the stored sessions, the latest first.
     */
    public static ArrayList<TeacherSessionInfo> get(SQLiteDatabase database) throws JSONException {
        if (database == null) {
            database = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
        }
        ArrayList<TeacherSessionInfo> sessions = new ArrayList<>();
        Cursor cursor = database.query(TABLE_NAME, new String[]{"data"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                sessions.add(fromJSON(new JSONObject(cursor.getString(0))));
            }
        } finally {
            cursor.close();
        }
        sessions.sort((a, b) -> b.sessionStartTime.compareTo(a.sessionStartTime));
        return sessions;
    }

    @Override
    public String toString() {
        return "session " + sessionId + " topic " + topicId + " at " + sessionStartTime + " with " + teacherName;
    }
}
