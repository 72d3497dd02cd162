/*
 * Persists app-usage session records in the ActivitySession table and tracks whether each has been
 * synced, storing SYNC_STATUS as its enum name. addSession and updateSession write every column
 * except _id through getContentValues. getSessionsToBeSynced reads back only NOT_SYNCED rows,
 * oldest first, and deleteSession removes a row by _id. Each helper opens its own database through
 * DatabaseInterface and swallows SQLite errors, printing them only in debug mode.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySession {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SESSION_ID = "sessionId";
    public static final String COLUMN_APP_START = "appStart";
    public static final String COLUMN_APP_CLOSE = "appClose";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_CREATED_AT = "createdAt";
    public static final String COLUMN_SYNC_STATUS = "syncStatus";
    public static final String COLUMN_SYNC_ACTIVITY_TYPE = "activityType";
    public static final String COLUMN_SYNC_ACTIVITY_ID = "activityId";
    public static final String COLUMN_SYNC_ORG = "org";

    public static final String TABLE_NAME = "ActivitySession";

    /**
     * Holds the _id row key. getContentValues does not write it and addSession does not copy the
     * new id back, so only rows loaded by getSessionsToBeSynced carry a real value for
     * updateSession.
     */
    public int mId;
    public long mSessionId;
    public String mAppStartTime;
    public String mAppCloseTime;
    public long mSessionDuration;
    public String mCreatedAt;
    /**
     * Must be non-null before getContentValues is called, since its toString() is called there.
     */
    public SYNC_STATUS mSyncStatus;
    public String activityType;
    public String activityId;
    public String org;

    public static enum SYNC_STATUS {
        SYNCED,
        NOT_SYNCED,
        SYNCING;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static SYNC_STATUS[] getAllStatuses() {
            return new SYNC_STATUS[]{SYNCED, NOT_SYNCED, SYNCING};
        }
    }

    public static void onCreate(SQLiteDatabase db) {
        // Columns declared LONG get NUMERIC affinity in SQLite, so start, close and createdAt
        // strings that look numeric are stored as numbers and read back through getString.
        db.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + COLUMN_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_SESSION_ID + " LONG,"
                + COLUMN_APP_START + " LONG,"
                + COLUMN_APP_CLOSE + " LONG,"
                + COLUMN_DURATION + " LONG,"
                + COLUMN_CREATED_AT + " LONG,"
                + COLUMN_SYNC_ACTIVITY_TYPE + " TEXT,"
                + COLUMN_SYNC_ACTIVITY_ID + " TEXT,"
                + COLUMN_SYNC_ORG + " TEXT,"
                + COLUMN_SYNC_STATUS + " TEXT)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creates the table for any version below 107 and does nothing from 107 on. No exception
        // handling is done here, so an error from onCreate reaches the caller.
        if (oldVersion < 107) {
            onCreate(db);
        }
    }

    public static void addSession(ActivitySession activitySession) {
        CAApplication application = CAApplication.getApplication();
        SQLiteDatabase db = new DatabaseInterface(application).getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            // insert reports failure by returning -1 rather than throwing. That result is ignored,
            // so the transaction still commits.
            db.insert(TABLE_NAME, null, activitySession.getContentValues());
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            db.endTransaction();
        }
    }

    public static ArrayList<ActivitySession> getSessionsToBeSynced() {
        ArrayList<ActivitySession> sessentList = new ArrayList<ActivitySession>();
        try {
            CAApplication application = CAApplication.getApplication();
            SQLiteDatabase db = new DatabaseInterface(application).getReadableDatabase();
            String whereClause = COLUMN_SYNC_STATUS + "=?";
            String[] whereClauseArgs = {SYNC_STATUS.NOT_SYNCED.toString()};

            Cursor cursor = null;
            // Only the query runs inside the transaction; the rows are read from the cursor after
            // endTransaction. If the query fails, cursor stays null and the close below throws
            // into the outer catch, which returns an empty list.
            db.beginTransaction();
            try {
                cursor = db.query(TABLE_NAME, null, whereClause, whereClauseArgs, null, null, COLUMN_CREATED_AT + " ASC");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ActivitySession activitySession = new ActivitySession();
                    activitySession.mId = cursor.getInt(cursor.getColumnIndex(ActivitySession.COLUMN_ID));
                    activitySession.mSessionId = cursor.getLong(cursor.getColumnIndex(ActivitySession.COLUMN_SESSION_ID));
                    activitySession.mAppStartTime = cursor.getString(cursor.getColumnIndex(ActivitySession.COLUMN_APP_START));
                    activitySession.mAppCloseTime = cursor.getString(cursor.getColumnIndex(ActivitySession.COLUMN_APP_CLOSE));
                    activitySession.mSessionDuration = cursor.getLong(cursor.getColumnIndex(ActivitySession.COLUMN_DURATION));
                    activitySession.mCreatedAt = cursor.getString(cursor.getColumnIndex(ActivitySession.COLUMN_CREATED_AT));
                    // valueOf throws for null or unknown text. The outer catch then returns the
                    // sessions already added to the list.
                    activitySession.mSyncStatus = SYNC_STATUS.valueOf(cursor.getString(cursor.getColumnIndex(ActivitySession.COLUMN_SYNC_STATUS)));
                    activitySession.activityType = cursor.getString(cursor.getColumnIndex(ActivitySession.COLUMN_SYNC_ACTIVITY_TYPE));
                    activitySession.activityId = cursor.getString(cursor.getColumnIndex(ActivitySession.COLUMN_SYNC_ACTIVITY_ID));
                    activitySession.org = cursor.getString(cursor.getColumnIndex(ActivitySession.COLUMN_SYNC_ORG));
                    sessentList.add(activitySession);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        return sessentList;
    }

    public static void deleteSession(String id) {
        CAApplication application = CAApplication.getApplication();
        SQLiteDatabase db = new DatabaseInterface(application).getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            // The id is bound as text against _id; an id with no row deletes nothing.
            db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            db.endTransaction();
        }
    }

    public static void updateSession(ActivitySession activitySession) {
        CAApplication application = CAApplication.getApplication();
        SQLiteDatabase db = new DatabaseInterface(application).getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            // Overwrites every non-key column from the object's fields, including syncStatus, on
            // the row whose _id equals mId.
            db.update(TABLE_NAME, activitySession.getContentValues(), ActivitySession.COLUMN_ID + "=?", new String[]{String.valueOf(activitySession.mId)});
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Leaves out _id so that on insert SQLite assigns the row key itself.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SESSION_ID, mSessionId);
        values.put(COLUMN_APP_START, mAppStartTime);
        values.put(COLUMN_APP_CLOSE, mAppCloseTime);
        values.put(COLUMN_DURATION, mSessionDuration);
        values.put(COLUMN_CREATED_AT, mCreatedAt);
        values.put(COLUMN_SYNC_STATUS, mSyncStatus.toString());
        values.put(COLUMN_SYNC_ACTIVITY_TYPE, activityType);
        values.put(COLUMN_SYNC_ACTIVITY_ID, activityId);
        values.put(COLUMN_SYNC_ORG, org);
        return values;
    }

    public String toString() {
        // The JSON key for mCreatedAt is "createAt", not the column name. If any put throws, the
        // method falls back to Object's default string.
        JSONObject object = new JSONObject();
        try {
            object.put("id", mId);
            object.put("sessionId", mSessionId);
            object.put("appStartTime", mAppStartTime);
            object.put("appCloseTime", mAppCloseTime);
            object.put("sessionDuration", mSessionDuration);
            object.put("createAt", mCreatedAt);
            object.put("syncStatus", mSyncStatus);
            object.put("activityType", activityType);
            object.put("activityId", activityId);
            object.put("org", org);
            return object.toString();
        } catch (JSONException e) {
        }
        return super.toString();
    }
}
