/*
 * Stores two-option questions attached to a video in the VideoQuestions SQLite table and reads
 * them back as counts, a single status, or a JSON array. Each static helper takes an optional
 * database handle and, when given null, opens a writable one through DatabaseInterface from the
 * application object. saveQuestions inserts rows parsed from a JSON array with one shared status.
 * updateQuestionStatus later changes one row's status, and the count helpers and getQuestionStatus
 * read those status values back. The instance fields mirror the table columns and can be flattened
 * to and restored from a Parcel in one fixed order.
 */
package com.SyleNex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoQuestion implements Parcelable {

    public static final String COLUMN_VIDEO_ID = "videoId";
    public static final String COLUMN_VIDEO_QUESTION_ID = "questionId";
    public static final String COLUMN_VIDEO_QUESTION_TEXT = "text";
    public static final String COLUMN_VIDEO_QUESTION_OPTION1 = "option1";
    public static final String COLUMN_VIDEO_QUESTION_OPTION2 = "option2";
    public static final String COLUMN_VIDEO_QUESTION_ANSWER = "answer";
    public static final String COLUMN_VIDEO_QUESTION_STATUS = "status";
    /**
     * The showTime field and the "showTime" JSON key used by getQuestions and saveQuestions both
     * map to this column, whose stored name differs from both.
     */
    public static final String COLUMN_VIDEO_QUESTION_TIME = "question_time";
    public String videoId;
    public int questionId;
    public String text;
    public String option1;
    public String option2;
    public String answer;
    public int status;
    public int showTime;

    public VideoQuestion() {
    }

    // Returns 1 when exactly three questions of the video have a non-zero status, else 0.
    public static int checkQuestionsForVideoId(String videoId, SQLiteDatabase writabledb) {
        // Stays 0 unless the count below comes out at exactly 3.
        int isQuestionAttempted = 0;
        SQLiteDatabase db = null;
        // A null handle means a writable database is opened here; the same fallback is repeated in
        // every helper of this class.
        if (writabledb == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(application);
            db = databaseInterface.getWritableDatabase();
        } else {
            db = writabledb;
        }
        Cursor cursor = null;
        int count = 0;
        try {
            // The read runs inside a transaction. If the query throws SQLException,
            // setTransactionSuccessful is skipped, endTransaction rolls back, and count keeps
            // whatever it had reached.
            db.beginTransaction();
            // Distinct query over all columns; rows whose status is 0 are excluded, and the rows
            // left are counted by stepping the cursor.
            cursor = db.query(true, "VideoQuestions", null, COLUMN_VIDEO_ID + "=? and " + COLUMN_VIDEO_QUESTION_STATUS + "!=?", new String[]{videoId, String.valueOf(0)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    ++count;
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // Only an exact match counts. Four rows with non-zero status give count 4 and a result of
        // 0, just like zero rows do.
        if (count == 3) {
            isQuestionAttempted = 1;
        }
        return isQuestionAttempted;
    }

    // Returns -1 when no question of the video has status 1 or 2.
    public static int getAttemptedQuestionsCount(SQLiteDatabase writabledb, String videoId) {
        SQLiteDatabase db = null;
        if (writabledb == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(application);
            db = databaseInterface.getWritableDatabase();
        } else {
            db = writabledb;
        }
        Cursor cursor = null;
        // Set to 0 only once a row exists and then incremented, so the result is either -1 or at
        // least 1, never 0. For example, statuses 1, 2 and 3 on one video give 2, and a video
        // whose only status is 3 gives -1.
        int count = -1;
        try {
            db.beginTransaction();
            cursor = db.query(true, "VideoQuestions", null, COLUMN_VIDEO_ID + "=? and (" + COLUMN_VIDEO_QUESTION_STATUS + "=? or " + COLUMN_VIDEO_QUESTION_STATUS + "=?)", new String[]{videoId, String.valueOf(1), String.valueOf(2)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                count = 0;
                do {
                    ++count;
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * The parameter is named readabledb, yet a null handle opens a writable database here. No
     * transaction is used. If no row matches, the result is 0.
     */
    public static int getQuestionStatus(String videoId, String questionId, SQLiteDatabase readabledb) {
        int questionStatus = 0;
        SQLiteDatabase db = null;
        if (readabledb == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(application);
            db = databaseInterface.getWritableDatabase();
        } else {
            db = readabledb;
        }
        Cursor cursor = db.query(true, "VideoQuestions", null, COLUMN_VIDEO_ID + "=? and " + COLUMN_VIDEO_QUESTION_ID + "=? ", new String[]{videoId, questionId}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // Each pass overwrites the value, so the last matching row wins. Because
                // questionId is the primary key, at most one row can match.
                questionStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_VIDEO_QUESTION_STATUS));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return questionStatus;
    }

    /**
     * Builds one JSON object per row of the video. The keys are id, questionId, question, option1,
     * option2, answer, status and showTime, so they differ from the column names.
     */
    public static JSONArray getQuestions(String videoId, SQLiteDatabase writabledb) {
        SQLiteDatabase db = null;
        if (writabledb == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(application);
            db = databaseInterface.getWritableDatabase();
        } else {
            db = writabledb;
        }
        JSONArray json = new JSONArray();
        try {
            db.beginTransaction();
            Cursor cursor = db.query(true, "VideoQuestions", null, COLUMN_VIDEO_ID + "=?", new String[]{videoId}, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject questionObject = new JSONObject();
                    try {
                        // The TEXT video id is read with getInt, so "id" carries the integer form
                        // SQLite converts that text to.
                        questionObject.put("id", cursor.getInt(cursor.getColumnIndex(COLUMN_VIDEO_ID)));
                        questionObject.put("questionId", cursor.getInt(cursor.getColumnIndex(COLUMN_VIDEO_QUESTION_ID)));
                        questionObject.put("question", cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_QUESTION_TEXT)));
                        questionObject.put("option1", cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_QUESTION_OPTION1)));
                        questionObject.put("option2", cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_QUESTION_OPTION2)));
                        questionObject.put("answer", cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_QUESTION_ANSWER)));
                        questionObject.put("status", cursor.getInt(cursor.getColumnIndex(COLUMN_VIDEO_QUESTION_STATUS)));
                        questionObject.put("showTime", cursor.getInt(cursor.getColumnIndex(COLUMN_VIDEO_QUESTION_TIME)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    json.put(questionObject);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return json;
    }

    public static void onCreate(SQLiteDatabase database) {
        // questionId is INTEGER PRIMARY KEY, so question ids are unique across all videos, not per
        // video. question_time falls back to 0 when no value is given.
        database.execSQL("CREATE TABLE " + "VideoQuestions" + "(" +
                COLUMN_VIDEO_QUESTION_ID + " INTEGER PRIMARY KEY," +
                COLUMN_VIDEO_ID + " TEXT," +
                COLUMN_VIDEO_QUESTION_TEXT + " TEXT," +
                COLUMN_VIDEO_QUESTION_OPTION1 + " TEXT," +
                COLUMN_VIDEO_QUESTION_OPTION2 + " TEXT," +
                COLUMN_VIDEO_QUESTION_ANSWER + " TEXT," +
                COLUMN_VIDEO_QUESTION_STATUS + " INTEGER," +
                COLUMN_VIDEO_QUESTION_TIME + " INTEGER DEFAULT 0)");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any old version from 1 to 23 falls through to the one case that creates the table.
        // Version 24 and above do nothing, and newVersion is not read. Errors from onCreate are
        // swallowed and printed only in debug mode.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                try {
                    onCreate(database);
                } catch (Throwable t) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(t);
                    }
                }
                break;
        }
    }

    /**
     * Inserts every element of the array with the given status in one transaction. questionId,
     * question, answer, option1 and option2 are required, and showTime defaults to 0. Any
     * exception before setTransactionSuccessful makes endTransaction roll back every row inserted
     * so far. For example, three questions where the second lacks "answer" store none of them. A
     * JSONException propagates without logging, while an SQLException is logged and rethrown.
     */
    public static void saveQuestions(String videoId, JSONArray questions, int status, SQLiteDatabase writabledb) throws Exception {
        SQLiteDatabase db = null;
        if (writabledb == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(application);
            db = databaseInterface.getWritableDatabase();
        } else {
            db = writabledb;
        }
        try {
            db.beginTransactionNonExclusive();
            for (int i = 0; i < questions.length(); i++) {
                JSONObject questionObject = questions.getJSONObject(i);
                int questionId = questionObject.getInt("questionId");
                String questionText = questionObject.getString("question");
                String answerNumber = questionObject.getString("answer");
                String option1 = questionObject.getString("option1");
                String option2 = questionObject.getString("option2");
                int showTime = questionObject.optInt("showTime", 0);
                ContentValues values = new ContentValues();
                values.put(COLUMN_VIDEO_ID, videoId);
                values.put(COLUMN_VIDEO_QUESTION_ID, questionId);
                values.put(COLUMN_VIDEO_QUESTION_TEXT, questionText);
                values.put(COLUMN_VIDEO_QUESTION_OPTION1, option1);
                values.put(COLUMN_VIDEO_QUESTION_OPTION2, option2);
                values.put(COLUMN_VIDEO_QUESTION_ANSWER, answerNumber);
                values.put(COLUMN_VIDEO_QUESTION_STATUS, status);
                values.put(COLUMN_VIDEO_QUESTION_TIME, showTime);
                // insertOrThrow throws on a constraint violation, such as a questionId that is
                // already stored, which aborts the whole batch.
                db.insertOrThrow("VideoQuestions", null, values);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            CAUtility.printStackTrace(e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * If no row matches the video and question id, nothing changes and no error is raised. Only
     * SecurityException is caught, so an SQLException from update reaches the caller after
     * endTransaction rolls back.
     */
    public static void updateQuestionStatus(String videoId, String questionId, int status, SQLiteDatabase writabledb) {
        SQLiteDatabase db = null;
        if (writabledb == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(application);
            db = databaseInterface.getWritableDatabase();
        } else {
            db = writabledb;
        }
        try {
            db.beginTransactionNonExclusive();
            String whereClause = COLUMN_VIDEO_ID + "=? and " + COLUMN_VIDEO_QUESTION_ID + "=? ";
            String[] whereClauseArgs = {videoId, questionId};
            ContentValues values = new ContentValues();
            values.put(COLUMN_VIDEO_QUESTION_STATUS, status);
            db.update("VideoQuestions", values, whereClause, whereClauseArgs);
            db.setTransactionSuccessful();
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(videoId);
        parcel.writeInt(questionId);
        parcel.writeString(text);
        parcel.writeString(option1);
        parcel.writeString(option2);
        parcel.writeString(answer);
        parcel.writeInt(status);
        parcel.writeInt(showTime);
    }

    public VideoQuestion(Parcel in) {
        videoId = in.readString();
        questionId = in.readInt();
        text = in.readString();
        option1 = in.readString();
        option2 = in.readString();
        answer = in.readString();
        status = in.readInt();
        showTime = in.readInt();
    }

    /**
     * The Parcelable framework uses this static CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<VideoQuestion> CREATOR = new Creator<VideoQuestion>() {
        @Override
        public VideoQuestion createFromParcel(Parcel parcel) {
            return new VideoQuestion(parcel);
        }

        @Override
        public VideoQuestion[] newArray(int i) {
            return new VideoQuestion[i];
        }
    };
}
