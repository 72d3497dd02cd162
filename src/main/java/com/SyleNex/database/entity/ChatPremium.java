package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.database.DatabaseInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One question the user asked the premium chat's teacher: its data (question_id, the question,
 * the teacher's reply, the user's feedback), its status (0 asked, 1 answered), the time of its
 * latest change and whether the reply is unread.
 */
public class ChatPremium implements Parcelable {

    public static final String TABLE_NAME = "ChatPremium";

    public long questionId;
    public int status;
    public JSONObject data;
    public long time;
    public boolean unread;

    public ChatPremium() {
    }

    protected ChatPremium(Parcel in) {
        questionId = in.readLong();
        status = in.readInt();
        try {
            data = new JSONObject(in.readString());
        } catch (JSONException e) {
            data = new JSONObject();
        }
        time = in.readLong();
        unread = in.readInt() == 1;
    }

    public static final Creator<ChatPremium> CREATOR = new Creator<ChatPremium>() {
        @Override
        public ChatPremium createFromParcel(Parcel in) {
            return new ChatPremium(in);
        }

        @Override
        public ChatPremium[] newArray(int size) {
            return new ChatPremium[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(questionId);
        dest.writeInt(status);
        dest.writeString(data.toString());
        dest.writeLong(time);
        dest.writeInt(unread ? 1 : 0);
    }

    /**
     * Creates the table; safe to call on a database that already has it.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (question_id INTEGER PRIMARY KEY, status INTEGER, data TEXT, time INTEGER, unread INTEGER)");
    }

    /**
     * Returns the stored questions, the latest first.
     */
    public static ArrayList<ChatPremium> get(SQLiteDatabase database) throws JSONException {
        if (database == null) {
            database = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
        }
        ArrayList<ChatPremium> questions = new ArrayList<>();
        Cursor cursor = database.query(TABLE_NAME, new String[]{"question_id", "status", "data", "time", "unread"}, null, null, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                ChatPremium question = new ChatPremium();
                question.questionId = cursor.getLong(0);
                question.status = cursor.getInt(1);
                question.data = new JSONObject(cursor.getString(2));
                question.time = cursor.getLong(3);
                question.unread = cursor.getInt(4) == 1;
                questions.add(question);
            }
        } finally {
            cursor.close();
        }
        return questions;
    }

    /**
     * Stores the question's data, status, time and unread flag over the stored question.
     */
    public static void update(SQLiteDatabase database, ChatPremium question) {
        if (database == null) {
            database = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }
        ContentValues values = new ContentValues();
        values.put("status", question.status);
        values.put("data", question.data.toString());
        values.put("time", question.time);
        values.put("unread", question.unread ? 1 : 0);
        database.update(TABLE_NAME, values, "question_id = ?", new String[]{String.valueOf(question.questionId)});
    }

    /**
     * Stores the server's news of a stored question: its new status, the keys of the data added
     * to the stored data, the time and the unread flag. Returns true when the question is stored
     * and was not already of that status (a repeated push changes nothing).
     */
    public static boolean update(SQLiteDatabase database, long questionId, int status, JSONObject data, long time, boolean unread) throws JSONException {
        if (database == null) {
            database = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }
        Cursor cursor = database.query(TABLE_NAME, new String[]{"status", "data"}, "question_id = ?", new String[]{String.valueOf(questionId)}, null, null, null);
        ChatPremium question = new ChatPremium();
        try {
            if (!cursor.moveToFirst() || cursor.getInt(0) == status) {
                return false;
            }
            question.data = new JSONObject(cursor.getString(1));
        } finally {
            cursor.close();
        }
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            question.data.put(key, data.get(key));
        }
        question.questionId = questionId;
        question.status = status;
        question.time = time;
        question.unread = unread;
        update(database, question);
        return true;
    }
}
