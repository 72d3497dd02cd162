package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helpline chat messages of the users, each kept as the JSON form of its CAChatMessage with its
 * id, category, read status and time beside it.
 */
public class HelplineData {

    public static final String TABLE_NAME = "HelplineData";

    /**
     * Creates the table; safe to call on a database that already has it.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id TEXT,"
                + " user_id TEXT, message_category TEXT, is_read INTEGER, time INTEGER, message TEXT)");
    }

    private static SQLiteDatabase database() {
        return new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
    }

    private static ContentValues values(JSONObject message, String userId) {
        ContentValues values = new ContentValues();
        values.put("message_id", message.optString("id"));
        values.put("user_id", userId);
        values.put("message_category", message.optString("message_category", "regular"));
        values.put("is_read", message.optBoolean("is_read") ? 1 : 0);
        values.put("time", message.optLong("time"));
        values.put("message", message.toString());
        return values;
    }

    /**
     * Returns true when the user has a stored message of the id.
     */
    public static boolean isIdExists(String id, String userId) {
        if (id == null) {
            return false;
        }
        Cursor cursor = database().query(TABLE_NAME, new String[]{"_id"}, "message_id = ? AND user_id = ?", new String[]{id, userId}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores a new message (the JSON form of a CAChatMessage) of the user.
     */
    public static void storeChatMessage(JSONObject message, String userId) {
        database().insert(TABLE_NAME, null, values(message, userId));
    }

    /**
     * Stores the message over the user's stored message of the same id.
     */
    public static void updateChatMessage(JSONObject message, String userId) {
        database().update(TABLE_NAME, values(message, userId), "message_id = ? AND user_id = ?", new String[]{message.optString("id"), userId});
    }

    /**
     * Returns the user's messages of the category, oldest first.
     */
    public static JSONArray getChatMessages(String category, String userId) {
        return messages("message_category = ? AND user_id = ?", new String[]{category, userId});
    }

    /**
     * Marks all the user's messages of the category read.
     */
    public static void setAllMessagesRead(String category, String userId) {
        SQLiteDatabase database = database();
        JSONArray messages = getChatMessages(category, userId);
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            try {
                message.put("is_read", true);
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
        database.beginTransaction();
        try {
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.optJSONObject(i);
                database.update(TABLE_NAME, values(message, userId), "message_id = ? AND user_id = ? AND message_category = ?",
                        new String[]{message.optString("id"), userId, category});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the user's unread messages of the grouped categories (all but regular, word of the
     * day and tip of the day), oldest first.
     */
    public static JSONArray getUnReadMessagesByType(String userId) {
        return messages("is_read = 0 AND user_id = ? AND message_category NOT IN ('regular', 'question_choose_4', 'thematic')", new String[]{userId});
    }

    private static JSONArray messages(String selection, String[] arguments) {
        JSONArray messages = new JSONArray();
        Cursor cursor = database().query(TABLE_NAME, new String[]{"message"}, selection, arguments, null, null, "time, _id");
        try {
            while (cursor.moveToNext()) {
                try {
                    messages.put(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return messages;
    }
}
