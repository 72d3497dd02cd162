/*
 * Stores one test record per row in the SQLite table Test and converts it between database rows,
 * ContentValues and Parcels. Each static database method opens a fresh DatabaseInterface from the
 * application object, so callers pass no connection. Rows are read back through the index helpers,
 * which look columns up by name. Rows are written through getValues, which keeps the column names
 * in one place. The syncStatus column drives the sync step: getUnsyncedTests picks rows at 0, and
 * setSyncStatusSyncing marks a batch of them as 2.
 */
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

public class EnglishTest implements Parcelable {
	public String	testId;
	public String	paymentId;
	public String	language;
	public String	testState;	//	this string will define the current state of the test.
	/**
	 * Starts at -1, so a record built with the no-argument constructor carries -1 until a score is
	 * set or read from a row.
	 */
	public int	score = -1;
	public String	startedOn;
	public String	completedOn;
	/**
	 * Read by getUnsyncedTests, which selects rows holding 0, and set to 2 in bulk by
	 * setSyncStatusSyncing.
	 */
	public int		syncStatus;
	
	public EnglishTest() {
	}
	
	/**
	 * @return the testId
	 */
	public final String getTestId() {
		return testId;
	}
	
	/**
	 * @param testId the testId to set
	 */
	public final void setTestId(String testId) {
		this.testId = testId;
	}
	
	/**
	 * @return the paymentId
	 */
	public final String getPaymentId() {
		return paymentId;
	}
	
	/**
	 * @param paymentId the paymentId to set
	 */
	public final void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}
	
	/**
	 * @return the testState
	 */
	public final String getTestState() {
		return testState;
	}

	/**
	 * @param testState the testState to set
	 */
	public final void setTestState(String testState) {
		this.testState = testState;
	}

	/**
	 * @return the score
	 */
	public final int getScore() {
		return score;
	}
	
	/**
	 * @param score the score to set
	 */
	public final void setScore(int score) {
		this.score = score;
	}
	
	/**
	 * @return the startedOn
	 */
	public final String getStartedOn() {
		return startedOn;
	}
	
	
	/**
	 * @return the language
	 */
	public final String getLanguage() {
		return language;
	}

	/**
	 * @param language the language to set
	 */
	public final void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @param startedOn the startedOn to set
	 */
	public final void setStartedOn(String startedOn) {
		this.startedOn = startedOn;
	}
	
	/**
	 * @return the completedOn
	 */
	public final String getCompletedOn() {
		return completedOn;
	}
	
	/**
	 * @param completedOn the completedOn to set
	 */
	public final void setCompletedOn(String completedOn) {
		this.completedOn = completedOn;
	}
	
	/**
	 * @return the syncStatus
	 */
	public int getSyncStatus() {
		return syncStatus;
	}
	
	/**
	 * Sync status for this table is :
	 * 0 : Not synced.
	 * 2 : Syncing.
	 * @param syncStatus the syncStatus to set
	 */
	public void setSyncStatus(int syncStatus) {
		this.syncStatus = syncStatus;
	}
	
	/**
	 * Inserts a new row with every field from getValues. insertOrThrow throws on failure instead
	 * of returning -1, and nothing here catches it, so the caller sees the error. Two rows can
	 * share a testId, since the table is keyed by _id.
	 */
	public static void add(EnglishTest test) {
		CAApplication context     			= CAApplication.getApplication();
		DatabaseInterface databaseHelper 	= new DatabaseInterface(context);
		SQLiteDatabase	db              	= databaseHelper.getWritableDatabase();
		
		db.insertOrThrow("Test", null, test.getValues());
	}
	
	/**
	 * Overwrites every column of each row whose testId matches, inside a transaction that is
	 * marked successful only after the update returns. A RuntimeException is logged in debug mode
	 * and rethrown, and endTransaction in finally then rolls back. Zero matching rows is not an
	 * error.
	 */
	public static void update(EnglishTest test) {
		CAApplication context     			= CAApplication.getApplication();
		DatabaseInterface databaseHelper 	= new DatabaseInterface(context);
		SQLiteDatabase	db              	= databaseHelper.getReadableDatabase();
		
		db.beginTransaction();
		try {
			String	selectionArgs[]	= {test.getTestId()};
			db.update("Test", test.getValues(), "testId=?", selectionArgs);
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
			throw e;
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Returns the first row with the given testId, or null if none matches. If several rows share
	 * the id, only the first one the query yields is used. Columns are found by name, so their
	 * order in the table does not matter.
	 */
	public static EnglishTest get(String testId) {
		EnglishTest test = null;
		CAApplication context     	= CAApplication.getApplication();

		DatabaseInterface databaseHelper 	= new DatabaseInterface(context);

		SQLiteDatabase	db   	= databaseHelper.getReadableDatabase();
		String selection = "testId=?";
		String[] selectionArgs = { testId };
		Cursor cursor = db.query("Test", null, selection, selectionArgs,
				null, null, null);
		if (cursor.moveToFirst()) {
			test = new EnglishTest();
			test.setTestId(cursor.getString(getTestIdIndex(cursor)));
			test.setPaymentId(cursor.getString(getPaymentIdIndex(cursor)));
			test.setLanguage(cursor.getString(getLanguageIndex(cursor)));
			test.setTestState(cursor.getString(getTestStateIndex(cursor)));
			test.setScore(cursor.getInt(getScoreIndex(cursor)));
			test.setStartedOn(cursor.getString(getStartedOnIndex(cursor)));
			test.setCompletedOn(cursor.getString(getCompletedOnIndex(cursor)));
			test.setSyncStatus(cursor.getInt(getSyncStatusIndex(cursor)));
		}
		cursor.close();

		return test;
	}
	
	/**
	 * Returns every row, largest completedOn first. The column is TEXT, so the order is string
	 * order, and rows with NULL completedOn come last. An empty table gives an empty list, never
	 * null.
	 */
	public static ArrayList<EnglishTest> get() {
		ArrayList<EnglishTest> englishTestArray = new ArrayList<EnglishTest>();
		CAApplication context 	= CAApplication.getApplication();
		
		DatabaseInterface databaseHelper 	= new DatabaseInterface(context);
		
		SQLiteDatabase	db	= databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("Test", null, null, null, null, null, "completedOn DESC");
		if(cursor.moveToFirst()) {
			do {
				EnglishTest test = new EnglishTest();
				test.setTestId(cursor.getString(getTestIdIndex(cursor)));
				test.setPaymentId(cursor.getString(getPaymentIdIndex(cursor)));
				test.setLanguage(cursor.getString(getLanguageIndex(cursor)));
				test.setTestState(cursor.getString(getTestStateIndex(cursor)));
				test.setScore(cursor.getInt(getScoreIndex(cursor)));
				test.setStartedOn(cursor.getString(getStartedOnIndex(cursor)));
				test.setCompletedOn(cursor.getString(getCompletedOnIndex(cursor)));
				test.setSyncStatus(cursor.getInt(getSyncStatusIndex(cursor)));
				englishTestArray.add(test);
			} while(cursor.moveToNext());
		}
		cursor.close();
		
		return englishTestArray;
	}
	
	
	/**
	 * Returns rows whose syncStatus is 0. The argument is bound as the string "0", which SQLite
	 * converts for the comparison through the column's INTEGER affinity. Rows at 2 are skipped, so
	 * a test marked by setSyncStatusSyncing is not returned again until its status is set back to
	 * 0.
	 */
	public static ArrayList<EnglishTest> getUnsyncedTests() {
		ArrayList<EnglishTest> englishTestArray = new ArrayList<EnglishTest>();
		CAApplication context 	= CAApplication.getApplication();
		
		DatabaseInterface databaseHelper 	= new DatabaseInterface(context);
		
		SQLiteDatabase	db	= databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("Test", null, "syncStatus=?", new String[] {String.valueOf(0)}, null, null, null);
		if(cursor.moveToFirst()) {
			do {
				EnglishTest test = new EnglishTest();
				test.setTestId(cursor.getString(getTestIdIndex(cursor)));
				test.setPaymentId(cursor.getString(getPaymentIdIndex(cursor)));
				test.setLanguage(cursor.getString(getLanguageIndex(cursor)));
				test.setTestState(cursor.getString(getTestStateIndex(cursor)));
				test.setScore(cursor.getInt(getScoreIndex(cursor)));
				test.setStartedOn(cursor.getString(getStartedOnIndex(cursor)));
				test.setCompletedOn(cursor.getString(getCompletedOnIndex(cursor)));
				test.setSyncStatus(cursor.getInt(getSyncStatusIndex(cursor)));
				englishTestArray.add(test);
			} while(cursor.moveToNext());
		}
		cursor.close();
		
		return englishTestArray;
	}
	
	/**
	 * Marks all given tests as syncing (2) with one UPDATE inside a transaction. A null or empty
	 * list returns at once, which also keeps args[0] below in range. Any error is logged in debug
	 * mode and swallowed; endTransaction then rolls back, and the caller gets no signal either
	 * way.
	 */
	public static void setSyncStatusSyncing(ArrayList<EnglishTest> englishTestArray) {
		if(englishTestArray == null || englishTestArray.size() == 0) {
			return;
		}
		Cursor cursor        				= null;
		CAApplication context     			= CAApplication.getApplication();
		DatabaseInterface databaseHelper 	= new DatabaseInterface(context);
		SQLiteDatabase	db              	= databaseHelper.getReadableDatabase();
		
		db.beginTransaction();
		try {
			String query = "update Test set syncStatus=2 "
					+ "where testId=? ";
			// One placeholder per test: the first comes with the where clause, and each later test
			// appends an or-clause. For tests a, b and c, args is [a, b, c] and three placeholders
			// are bound in that order.
			String[] args = new String[englishTestArray.size()];
				args[0] = englishTestArray.get(0).getTestId();
			for(int i = 1 ; i<englishTestArray.size(); ++i) {
				query += "or testId=?";
				args[i] = englishTestArray.get(i).getTestId();
			}
			db.execSQL(query, args);
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		} finally {
			db.endTransaction();
		}
		return;
	}

	/**
	 * Each index helper maps one column name to its cursor position. Cursor.getColumnIndex returns
	 * -1 when the cursor has no such column.
	 */
	public static final int getTestIdIndex(Cursor cursor) {
		return getColumnIndex(cursor, "testId");
	}

	public static final int getPaymentIdIndex(Cursor cursor) {
		return getColumnIndex(cursor, "paymentId");
	}

	public static final int getLanguageIndex(Cursor cursor) {
		return getColumnIndex(cursor, "language");
	}

	public static final int getTestStateIndex(Cursor cursor) {
		return getColumnIndex(cursor, "testState");
	}
	public static final int getScoreIndex(Cursor cursor) {
		return getColumnIndex(cursor, "score");
	}
	
	public static final int getStartedOnIndex(Cursor cursor) {
		return getColumnIndex(cursor, "startedOn");
	}
	
	public static final int getCompletedOnIndex(Cursor cursor) {
		return getColumnIndex(cursor, "completedOn");
	}
	
	public static final int getSyncStatusIndex(Cursor cursor) {
		return getColumnIndex(cursor, "syncStatus");
	}
	
	public static final int getColumnIndex(Cursor cursor, String columnName) {
		return cursor.getColumnIndex(columnName);
	}

	/**
	 * Creates the Test table keyed by _id, which is the rowid alias. testId has no uniqueness
	 * rule, so duplicates are only avoided by how callers use add.
	 */
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Test("
				+ "_id INTEGER PRIMARY KEY,"
				+ "testId TEXT,"
				+ "paymentId TEXT,"
				+ "language TEXT,"
				+ "testState TEXT,"
				+ "score TEXT,"
				+ "startedOn TEXT,"
				+ "completedOn TEXT,"
				+ "syncStatus INTEGER"
				+ ")");
	}

	/**
	 * Any oldVersion from 1 to 29 falls through to a single onCreate call, while 30 and above do
	 * nothing. For example, upgrading from 12 runs CREATE TABLE; if Test already exists, SQLite
	 * raises an error that is caught and only logged in debug mode, so the existing rows are kept.
	 * newVersion is not read.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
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
			try {
				onCreate(db);
			} catch (Throwable e) {
				if(CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(e);
				}
			}
		}
	}

	/**
	 * Maps every field to its column and serves both add and update, so update also replaces
	 * syncStatus with the object's value. A null field is stored as NULL.
	 */
	public final ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("testId", this.testId);
		values.put("paymentId", this.paymentId);
		values.put("language", this.language);
		values.put("testState", this.testState);
		values.put("score", this.score);
		values.put("startedOn", this.startedOn);
		values.put("completedOn", this.completedOn);
		values.put("syncStatus", this.getSyncStatus());
		return values;
	}
	
	
	/**
	 * Flattens this object in to a Parcel
	 * 
	 * @param dest
	 *            The Parcel in which the object should be written.
	 * @param flags
	 *            Additional flags about how the object should be written. May
	 *            be 0 or PARCELABLE_WRITE_RETURN_VALUE.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the fields in a fixed order that the Parcel constructor reads back in the same
		// order. Adding a field means changing both together, or later fields are read into the
		// wrong members.
		dest.writeString(testId);
		dest.writeString(paymentId);
		dest.writeString(language);
		dest.writeString(testState);
		dest.writeInt(score);
		dest.writeString(startedOn);
		dest.writeString(completedOn);
		dest.writeInt(syncStatus);
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This field is needed for Android to be able to create new objects,
	 * individually or as arrays.
	 */
	public static final Parcelable.Creator<EnglishTest> CREATOR = new Parcelable.Creator<EnglishTest>() {
		public EnglishTest createFromParcel(Parcel in) {
			return new EnglishTest(in);
		}

		public EnglishTest[] newArray(int size) {
			return new EnglishTest[size];
		}
	};

	/**
	 * Constructor to use when re-constructing object from a parcel
	 * 
	 * @param in
	 *            a Parcel containing the data
	 */
	public EnglishTest(Parcel in) {
		// Reads the values in exactly the order writeToParcel writes them, with score and
		// syncStatus read as ints in their positions.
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
	  * Lists every field except score.
	  */
	 @Override
	 public String toString(){
		 return "testId = "+testId+" paymentId= "+paymentId+" language = "+language+" teststate = "+testState
				 	+" startedon = "+startedOn+" completedOn = "+completedOn+" syncstatus = "+syncStatus;
		 
	 }
}
