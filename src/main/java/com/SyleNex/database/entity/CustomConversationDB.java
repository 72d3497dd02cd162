package com.SyleNex.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity class for the "CustomConversation" table: the conversations made for the user, each
 * with its conversation data.
 */
public class CustomConversationDB {

    public static final String TABLE_NAME = "CustomConversation";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY, converData TEXT)");
    }

    /**
     * Returns the conversation of the id as {"id", "converData"}; an empty object when there is
     * none. db may be null, then one is opened.
     */
    public static JSONObject getCustomConversationCompleteDataOfIdFromTable(int id, SQLiteDatabase db) {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
        }
        JSONObject conversation = new JSONObject();
        Cursor cursor = db.query(TABLE_NAME, null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                conversation.put("id", id);
                conversation.put("converData", cursor.getString(cursor.getColumnIndex("converData")));
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            cursor.close();
        }
        return conversation;
    }
}
