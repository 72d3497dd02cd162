package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

/**
 * Database object that represents an Audio test taken by a student.
 */
public class AudioTest implements Parcelable {
    // Table Name and other db columns 
    private static final String TABLE_NAME = "AudioTest";
    private static final String KEY_ID  = "_id";
    private static final String KEY_TEST_ID = "testId";
    private static final String KEY_PAYMENT_ID = "paymentId";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_TEST_STATE = "testState";
    private static final String KEY_SCORE = "score";
    private static final String KEY_STARTED_ON = "startedOn";
    private static final String KEY_COMPLETED_ON = "completedOn";
    private static final String KEY_SYNC_STATUS = "syncStatus"; // 0 is no sync, 2 is syncing in progress

    public String testId;
    public String paymentId;
    public String language;
    public String testState;
    public int score;
    public String startedOn;
    public String completedOn;
    public int syncStatus;

    /**
     * Fields are written in a fixed order, and the Parcel constructor reads them back in the same
     * order. Adding, removing or reordering a field must be done in both places, or values land in
     * the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.testId);
        out.writeString(this.paymentId);
        out.writeString(this.language);
        out.writeString(this.testState);
        out.writeInt(this.score);
        out.writeString(this.startedOn);
        out.writeString(this.completedOn);
        out.writeInt(this.syncStatus);
    }
    
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable so the platform can rebuild AudioTest objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<AudioTest> CREATOR
            = new Parcelable.Creator<AudioTest>() {
        public AudioTest createFromParcel(Parcel in) {
            return new AudioTest(in);
        }

        public AudioTest[] newArray(int size) {
            return new AudioTest[size];
        }
    };
    
    /**
     * Reads in exactly the order writeToParcel writes them: testId, paymentId, language,
     * testState, score, startedOn, completedOn, syncStatus.
     */
    public AudioTest(Parcel in) {
        this.testId = in.readString();
        this.paymentId = in.readString();
        this.language = in.readString();
        this.testState = in.readString();
        this.score = in.readInt();
        this.startedOn = in.readString();
        this.completedOn = in.readString();
        this.syncStatus = in.readInt();
    }


	/**
	 * Default constructor
	 */
	public AudioTest() {
		
	}
	
	/*
	 * Group of getters and setters.
	 */
	public final String getTestId() {
		return testId;
	}
    public final void setTestId(String testId) {
        this.testId = testId;
    }

    public final String getPaymentId() {
        return paymentId;
    }
    public final void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public final String getLanguage() {
        return language;
    }
    public final void setLanguage(String language) {
        this.language = language;
    }

    public final String getTestState() {
        return testState;
    }
    public final void setTestState(String testState) {
        this.testState = testState;
    }

    public final int getScore() {
        return score;
    }
    public final void setScore(int score) {
        this.score = score;
    }

    public final String getStartedOn() {
        return startedOn;
    }
    public final void setStartedOn(String startedOn) {
        this.startedOn = startedOn;
    }

    public final String getCompletedOn() {
        return completedOn;
    }
    public final void setCompletedOn(String completedOn) {
        this.completedOn = completedOn;
    }

 
	// 0 is no sync, 2 is syncing in progress
    public int getSyncStatus() {
    	return syncStatus;
    }
    // 0 is no sync, 2 is syncing in progress
    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * Updates the given AudioTest object in the database. If a test with same testId already exists then it is updated or a new one is inserted.
     * @param test AudioTest object to be updated in the database.
     */
    public static void update(AudioTest test) {
        CAApplication mApplication = CAApplication.getApplication();
		SQLiteDatabase database = new DatabaseInterface(mApplication).getReadableDatabase();
		
		// The lookup and the write share one transaction, so the check for an existing testId and
		// the insert or update are committed together.
		database.beginTransaction();
		
		try {
            // Matches on testId, not the _id row key, so every row with this testId gets updated.
            Cursor cursor = database.query(TABLE_NAME, null, "testId=?", new String [] {test.getTestId()}, null, null, null);
			if(cursor.moveToFirst()) {
				// The cursor is closed before writing, so it is not left open on either branch.
				cursor.close();
				database.update(TABLE_NAME, test.getValues(), "testId=?", new String [] {test.getTestId()});
			} else {
				cursor.close();
				// No row with this testId exists yet, so a new row is inserted. _id is not in
				// getValues, so SQLite assigns it.
				database.insertOrThrow(TABLE_NAME, null, test.getValues());
			}
			
			database.setTransactionSuccessful();
		} catch(Throwable t) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(t);
			}
		} finally {
			database.endTransaction();
		}
    }
    /**
     * 
     * @return ArrayList of all the tests that are not synced yet.
     */
    public static ArrayList<AudioTest> getUnsyncedTests() {
    	ArrayList<AudioTest> tests = new ArrayList<AudioTest>();
    	
		CAApplication mApplication = CAApplication.getApplication();
		SQLiteDatabase database = new DatabaseInterface(mApplication).getReadableDatabase();
		
		// Only rows with syncStatus 0 are returned. Rows already marked 2 by setSyncStatusSyncing
		// are not picked up a second time.
		Cursor cursor = database.query(TABLE_NAME, null, "syncStatus=?", new String [] {String.valueOf(0)}, null, null, null);
		if(cursor.moveToFirst()) {
			do {
				AudioTest audioTest = new AudioTest();
				audioTest.setTestId(cursor.getString(getTestIdIndex(cursor)));
				audioTest.setPaymentId(cursor.getString(getPaymentIdIndex(cursor)));
				audioTest.setLanguage(cursor.getString(getLanguageIndex(cursor)));
                audioTest.setTestState(cursor.getString(getTestStateIndex(cursor)));
				audioTest.setScore(cursor.getInt(getScoreIndex(cursor)));
				audioTest.setStartedOn(cursor.getString(getStartedOnIndex(cursor)));
                audioTest.setCompletedOn(cursor.getString(getCompletedOnIndex(cursor)));
                audioTest.setSyncStatus(cursor.getInt(getSyncStatusIndex(cursor)));
				tests.add(audioTest);
			} while (cursor.moveToNext());				
		}
        cursor.close();

		return tests;
    }
    public static void add(AudioTest audioTest) {
        CAApplication mApplication = CAApplication.getApplication();
		SQLiteDatabase database = new DatabaseInterface(mApplication).getWritableDatabase();
		// Unlike update, this neither checks for an existing testId nor catches errors.
		// insertOrThrow throws SQLException on failure, and a second row with the same testId can
		// be created.
		database.insertOrThrow(TABLE_NAME, null, audioTest.getValues());
    }

    /**
     * Sets the given audioTest sync status to 2, to avoid syncing again while request is in progress.
     * @param audioTests ArrayList of audioTests to be marked as syncing in progress.
     */
    public static void setSyncStatusSyncing(ArrayList<AudioTest> audioTests) {
        // The early return also guards args[0] below, which would throw on an empty list.
        if(audioTests == null || audioTests.size() == 0) {
            return;
        }

        CAApplication mApplication = CAApplication.getApplication();
        SQLiteDatabase database = new DatabaseInterface(mApplication).getReadableDatabase();

        database.beginTransaction();

        try {
            // One "?" is added per test, joined with "or". For three tests the statement is
            // "update AudioTest set syncStatus=2 where testId=? or testId=?or testId=?", and args
            // holds the three testIds in list order.
            String statement = "update " + TABLE_NAME + " set " + KEY_SYNC_STATUS + "=2 where " + KEY_TEST_ID + "=? ";
            String [] args = new String[audioTests.size()];
            args[0] = audioTests.get(0).getTestId();
            for(int i=1; i < audioTests.size(); i++) {
                statement += "or " + KEY_TEST_ID + "=?";
                args[i] = audioTests.get(i).getTestId();
            }
            database.execSQL(statement, args);
            database.setTransactionSuccessful();
        } catch(Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Fetches all the Audio tests taken by the student.
     * @return ArrayList of all the tests taken by the student.
     */
	public static ArrayList<AudioTest> get() {
		ArrayList<AudioTest> tests = new ArrayList<AudioTest>();
		
		CAApplication mApplication = CAApplication.getApplication();
		SQLiteDatabase database = new DatabaseInterface(mApplication).getReadableDatabase();
		
		// testId is a TEXT column, so DESC sorts it as strings: "9" comes before "10".
		Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, KEY_TEST_ID + " DESC");
		if(cursor.moveToFirst()) {
			do {
				AudioTest audioTest = new AudioTest();
				audioTest.setTestId(cursor.getString(getTestIdIndex(cursor)));
				audioTest.setPaymentId(cursor.getString(getPaymentIdIndex(cursor)));
                audioTest.setLanguage(cursor.getString(getLanguageIndex(cursor)));
                audioTest.setTestState(cursor.getString(getTestStateIndex(cursor)));
                audioTest.setScore(cursor.getInt(getScoreIndex(cursor)));
                audioTest.setStartedOn(cursor.getString(getStartedOnIndex(cursor)));
                audioTest.setCompletedOn(cursor.getString(getCompletedOnIndex(cursor)));
                audioTest.setSyncStatus(cursor.getInt(getSyncStatusIndex(cursor)));
				tests.add(audioTest);
			} while (cursor.moveToNext());				
		}
        cursor.close();

		return tests;
	}
	
	/**
	 * Get an Audio test by testId
	 * @param testId id of the test of interest.
	 * @return AudioTest object with the given Id, null if not found.
	 */
	public static AudioTest get(final String testId) {
		CAApplication mApplication = CAApplication.getApplication();
		SQLiteDatabase database = new DatabaseInterface(mApplication).getReadableDatabase();
		
		// If several rows share this testId, only the first row the query returns is used.
		Cursor cursor = database.query(TABLE_NAME, null, "testId=?", new String [] {testId}, null, null, null);
		AudioTest audioTest = null;
		if(cursor.moveToFirst()) {
			audioTest = new AudioTest();
			audioTest.setTestId(cursor.getString(getTestIdIndex(cursor)));
			audioTest.setPaymentId(cursor.getString(getPaymentIdIndex(cursor)));
			audioTest.setLanguage(cursor.getString(getLanguageIndex(cursor)));
			audioTest.setTestState(cursor.getString(getTestStateIndex(cursor)));
			// score is stored in a TEXT column, and getInt converts the stored value back to an
			// int.
			audioTest.setScore(cursor.getInt(getScoreIndex(cursor)));
            audioTest.setStartedOn(cursor.getString(getStartedOnIndex(cursor)));
            audioTest.setCompletedOn(cursor.getString(getCompletedOnIndex(cursor)));
            audioTest.setSyncStatus(cursor.getInt(getSyncStatusIndex(cursor)));
		} 
		cursor.close();
		return audioTest;
	}
	
	/**
	 * @param cursor Cursor object with valid row selected. Call this method before you get the object.
	 * @return Gets the testId column index in the table.
	 */
	public static final int getTestIdIndex(Cursor cursor) {
		return getColumnIndex(cursor, KEY_TEST_ID);
	}

	/**
	 * @param cursor Cursor object with valid row selected. Call this method before you get the object.
	 * @return Gets the paymentId column index in the table.
	 */
	public static final int getPaymentIdIndex(Cursor cursor) {
		return getColumnIndex(cursor, KEY_PAYMENT_ID);
	}

    /**
     * @param cursor Cursor object with valid row selected. Call this method before you get the object.
     * @return Gets the language column index in the table.
     */
    public static final int getLanguageIndex(Cursor cursor) {
        return getColumnIndex(cursor, KEY_LANGUAGE);
    }

    /**
     * @param cursor Cursor object with valid row selected. Call this method before you get the object.
     * @return Gets the testState column index in the table.
     */
    public static final int getTestStateIndex(Cursor cursor) {
        return getColumnIndex(cursor, KEY_TEST_STATE);
    }

    /**
     * @param cursor Cursor object with valid row selected. Call this method before you get the object.
     * @return Gets the score column index in the table.
     */
    public static final int getScoreIndex(Cursor cursor) {
        return getColumnIndex(cursor, KEY_SCORE);
    }

    /**
     * @param cursor Cursor object with valid row selected. Call this method before you get the object.
     * @return Gets the startedOn column index in the table.
     */
    public static final int getStartedOnIndex(Cursor cursor) {
        return getColumnIndex(cursor, KEY_STARTED_ON);
    }

    /**
     * @param cursor Cursor object with valid row selected. Call this method before you get the object.
     * @return Gets the completedOn column index in the table.
     */
    public static final int getCompletedOnIndex(Cursor cursor) {
        return getColumnIndex(cursor, KEY_COMPLETED_ON);
    }

    /**
     * @param cursor Cursor object with valid row selected. Call this method before you get the object.
     * @return Gets the syncStatus column index in the table.
     */
    public static final int getSyncStatusIndex(Cursor cursor) {
        return getColumnIndex(cursor, KEY_SYNC_STATUS);
    }

	/**
	 * @param cursor Cursor object with valid row selected. Call this method before you get the object.
	 * @param columnName Column name for which column index is needed.
	 * @return Gets the column index of the given column.
	 */
	public static final int getColumnIndex(Cursor cursor, String columnName) {
		// Returns -1 when the cursor has no such column, and reading a cursor at index -1 fails.
		return cursor.getColumnIndex(columnName);
	}
	
	/*
	 * Utility methods.
	 */
	public final ContentValues getValues() {
		// _id is never put, so inserts get a new row id and updates leave the existing one
		// unchanged. Null string fields are stored as SQL NULL.
		ContentValues values = new ContentValues();
		values.put(KEY_TEST_ID, testId);
		values.put(KEY_PAYMENT_ID, paymentId);
		values.put(KEY_LANGUAGE, language);
		values.put(KEY_TEST_STATE, testState);
		values.put(KEY_SCORE, score);
		values.put(KEY_STARTED_ON, startedOn);
        values.put(KEY_COMPLETED_ON, completedOn);
        // syncStatus is read through the getter. A new AudioTest has 0, so it counts as unsynced
        // until it is marked.
        values.put(KEY_SYNC_STATUS, getSyncStatus());
		return values;
	}
	
	@Override
	public String toString() {
		// score is not included in this text.
		return "testId = " + testId + " paymentId= " + paymentId + " language = " +  language
                + " teststate = " + testState + " startedon = " + startedOn + " completedOn = " + completedOn
                + " syncstatus = " + syncStatus;
	}

	/*
	 * Methods used by database.
	 */
	/** Creates the AudioTest table.
	 * @param db Database object to be used to create tables.
     */
	public static void onCreate(SQLiteDatabase db) {
		// Create audio test database table
        db.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_TEST_ID + " TEXT,"
                + KEY_PAYMENT_ID + " TEXT,"
                + KEY_LANGUAGE + " TEXT,"
                + KEY_TEST_STATE + " TEXT,"
                + KEY_SCORE + " TEXT,"
                + KEY_STARTED_ON + " TEXT,"
                + KEY_COMPLETED_ON + " TEXT,"
                + KEY_SYNC_STATUS + " INTEGER" + ")");
	}
	
	/**
	 * Upgrades the AudioTest table by creating it for old versions 1 to 36.
	 * @param db Database object to be used to update.
	 * @param oldVersion old version of the table that is being upgraded.
	 * @param newVersion new version of the table that is being upgraded to.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every old version from 1 to 36 falls through to the same onCreate call. Versions 37 and
		// above change nothing here.
		switch(oldVersion) {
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
		case 24:
		case 25:
		case 26:	
		case 27:	
		case 28:	
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
			try {
				// CREATE TABLE has no IF NOT EXISTS, so it throws when the table already exists.
				// That error is caught and only printed in debug mode.
				onCreate(db);
			} catch(Throwable t) {
				if(CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(t);
				}
			}
		}
	}
}
