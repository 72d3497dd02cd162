/*
 * Keeps one forum record per row in forum_table, keyed by logId, and converts records between that
 * table, ContentValues, JSON text and Parcels. Each static method opens a fresh DatabaseInterface
 * from the application object and catches its own exceptions, logging them only in debug mode. On
 * failure it returns a sentinel: -1 from add, update and deleteLog, null from get, and an empty or
 * partial list from getAll. Column names are repeated in onCreate, getValues and both readers. The
 * field helloCode maps to the column hellCode in all of them, so a rename must touch each place.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will store all the forum data
 * 
 */
public class ForumLogDB implements Parcelable {
	/**
	 * Primary key of forum_table. add ignores a record whose logId already exists, and get, update
	 * and deleteLog all select by it.
	 */
	public	String logId;
	public	String	questionId;
	public	String	answerId;
	public	String	questionText;
	public	String	description;
	public	String	type;
	public	String	date;
	public	String	language;
	public	String	org;
	public	String	userEmail;
	public	String	imagePath;
	public	String	helloCode;
	public	String	userName;

	/**
	 * Inserts with CONFLICT_IGNORE, so a record whose logId already exists leaves the stored row
	 * untouched and the call returns -1 instead of a row id. -1 is also returned when an exception
	 * is caught. Use update to change an existing record.
	 */
	public static long add(ForumLogDB logInfo) {
		long rowId = -1;		
		try{
			CAApplication context     			= CAApplication.getApplication();
			DatabaseInterface databaseHelper 	= new DatabaseInterface(context);
			SQLiteDatabase	db              	= databaseHelper.getWritableDatabase();

			rowId = db.insertWithOnConflict("forum_table", null, logInfo.getValues(), SQLiteDatabase.CONFLICT_IGNORE);		
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}
		return rowId;
	}

	/*
	 * @param logId
	 * @returns ForumLogDB
	 */
	public static ForumLogDB get(String logId) {
		// Returns the row with this logId, or null when none matches or an exception is caught.
		// Because logId is the primary key, at most one row can match.
		ForumLogDB logInfo  = null;		
		Cursor cursor 		= null;
		SQLiteDatabase	db   	= null;

		try{
			CAApplication context     	= CAApplication.getApplication();
			DatabaseInterface databaseHelper 	= new DatabaseInterface(context);
			db              = databaseHelper.getReadableDatabase();
			String selection = "logId=?";
			String[] selectionArgs = { logId };
			cursor = db.query("forum_table", null, selection, selectionArgs,
					null, null, null);
			if (cursor.moveToFirst()) {
				logInfo = new ForumLogDB();
				logInfo.logId = cursor.getString(cursor.getColumnIndex("logId"));
				logInfo.questionId = cursor.getString(cursor.getColumnIndex("questionId"));
				logInfo.answerId = cursor.getString(cursor.getColumnIndex("answerId"));
				logInfo.questionText = cursor.getString(cursor.getColumnIndex("questionText"));
				logInfo.description = cursor.getString(cursor.getColumnIndex("description"));
				logInfo.type = cursor.getString(cursor.getColumnIndex("type"));
				logInfo.date = cursor.getString(cursor.getColumnIndex("date"));
				logInfo.language = cursor.getString(cursor.getColumnIndex("language"));
				logInfo.org = cursor.getString(cursor.getColumnIndex("org"));
				// The column is spelled useremail in lower case, the same as in onCreate and
				// getValues.
				logInfo.userEmail = cursor.getString(cursor.getColumnIndex("useremail"));
				logInfo.imagePath = cursor.getString(cursor.getColumnIndex("imagePath"));
				logInfo.helloCode = cursor.getString(cursor.getColumnIndex("hellCode"));
				logInfo.userName = cursor.getString(cursor.getColumnIndex("userName"));
					
			}
			cursor.close();
		}catch (Exception e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}

		}


		return logInfo;
	}

	public static ArrayList<ForumLogDB> getAll() {
		// Returns every row ordered by the date text, descending, so the order follows string
		// comparison of the stored dates. An empty table, or an exception before the first row,
		// gives an empty list; an exception partway through keeps the rows already added.
		ArrayList<ForumLogDB> logInfoList = new ArrayList<ForumLogDB>();		
		try{
			CAApplication context     			= CAApplication.getApplication();
			DatabaseInterface databaseHelper 	= new DatabaseInterface(context);
			SQLiteDatabase	db              	= databaseHelper.getReadableDatabase();
			ForumLogDB logInfo;
			Cursor cursor = db.query("forum_table", null, null, null, null, null, "date DESC");
			if (cursor.moveToFirst()) {
				do {
					logInfo = new ForumLogDB();
					logInfo = new ForumLogDB();
					logInfo.logId = cursor.getString(cursor.getColumnIndex("logId"));
					logInfo.questionId = cursor.getString(cursor.getColumnIndex("questionId"));
					logInfo.answerId = cursor.getString(cursor.getColumnIndex("answerId"));
					logInfo.questionText = cursor.getString(cursor.getColumnIndex("questionText"));
					logInfo.description = cursor.getString(cursor.getColumnIndex("description"));
					logInfo.type = cursor.getString(cursor.getColumnIndex("type"));
					logInfo.date = cursor.getString(cursor.getColumnIndex("date"));
					logInfo.language = cursor.getString(cursor.getColumnIndex("language"));
					logInfo.org = cursor.getString(cursor.getColumnIndex("org"));
					logInfo.userEmail = cursor.getString(cursor.getColumnIndex("useremail"));
					logInfo.imagePath = cursor.getString(cursor.getColumnIndex("imagePath"));
					logInfo.helloCode = cursor.getString(cursor.getColumnIndex("hellCode"));
					logInfo.userName = cursor.getString(cursor.getColumnIndex("userName"));
					logInfoList.add(logInfo);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		return logInfoList;
	}

	/*
	 * For Deleting forum table entries
	 */
	public static void clearAllLog() {
		
		// Deletes every row but keeps the table. Errors are logged in debug mode and otherwise
		// ignored.
		try {
			CAApplication context     			= CAApplication.getApplication();
			DatabaseInterface databaseHelper 	= new DatabaseInterface(context);
			SQLiteDatabase	db              	= databaseHelper.getWritableDatabase();

			db.delete("forum_table", null, null);
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

	}
	
	/**
	 * This will delete the log with particular logId
	 * @param logId
	 * @return number of deleted rows
	 */
	public static int deleteLog(String logId) {
		// Starts at -1 so a failed delete can be told apart from 0, which means no row had this
		// logId. The count is at most 1 because logId is the primary key.
		int deletedRows = -1;
		try {
			CAApplication context     			= CAApplication.getApplication();
			DatabaseInterface databaseHelper 	= new DatabaseInterface(context);
			SQLiteDatabase	db              	= databaseHelper.getWritableDatabase();
			String selection = "logId=?";
			String[] selectionArgs = { logId };
			deletedRows = db.delete("forum_table", selection, selectionArgs);
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		
		return deletedRows;
	}
	
	/**
	 * Replaces all columns of the row with this logId and returns the number of rows changed: 1 on
	 * a match, 0 when no such row exists (nothing is inserted), and -1 on a caught exception.
	 */
	public static int update(ForumLogDB logInfo) {
		try {
			CAApplication context     			= CAApplication.getApplication();
			DatabaseInterface databaseHelper 	= new DatabaseInterface(context);
			SQLiteDatabase	db              	= databaseHelper.getReadableDatabase();
			String[] selectionArgs = { logInfo.logId };
			return db.update("forum_table", logInfo.getValues(), "logId=?", selectionArgs);
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
			return -1;
		}
	}
	
	/**
	 * logId is the primary key and may not be NULL. _id is a plain INTEGER column that getValues
	 * never fills, so it stays NULL.
	 */
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE forum_table("
			    + "_id INTEGER,"
				+ "logId TEXT PRIMARY KEY NOT NULL,"
				+ "questionId TEXT,"
				+ "answerId TEXT,"
				+ "questionText TEXT,"
				+ "description TEXT,"
				+ "type TEXT,"
				+ "date TEXT,"
				+ "language TEXT,"
				+ "org TEXT,"
				+ "useremail TEXT,"
				+ "imagePath TEXT,"
				+ "hellCode TEXT,"
				+ "userName TEXT"
				+ ")");
	}

	/**
	 * An oldVersion from 1 to 49 falls through to a single onCreate call, while 50 and above do
	 * nothing. If forum_table already exists, CREATE TABLE fails and the exception is swallowed,
	 * so existing rows survive the upgrade.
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
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
			try {
				onCreate(db);
			} catch (Exception e) {
				if(CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(e);
				}
			}
		}
	}

	/**
	 * Provides the same column set for add and update. Null fields are stored as NULL, except that
	 * a null logId cannot be stored because of the NOT NULL primary key.
	 */
	public final ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("logId", this.logId);
		values.put("questionId", this.questionId);
		values.put("answerId", this.answerId);
		values.put("questionText", this.questionText);
		values.put("description", this.description);
		values.put("type", this.type);
		values.put("date", this.date);
		values.put("language", this.language);
		values.put("org", this.org);
		values.put("useremail", this.userEmail);
		values.put("imagePath", this.imagePath);
		values.put("hellCode", this.helloCode);
		values.put("userName", this.userName);
		return values;
	}
	
	public ForumLogDB() {
	}
	
	@Override
	public String toString(){
		// Builds JSON from only the non-null fields, using the column spellings useremail and
		// hellCode as keys. If a JSONException is caught, the string holds the fields added before
		// it.
		JSONObject obj = new JSONObject();
		try {
			if(this.logId != null)
				obj.put("logId", this.logId);
			if(this.questionId != null)
				obj.put("questionId", this.questionId);
			if(this.answerId != null)
				obj.put("answerId", this.answerId);
			if(this.questionText != null)
				obj.put("questionText", this.questionText);
			if(this.description != null)
				obj.put("description", this.description);
			if(this.type != null)
				obj.put("type", this.type);
			if(this.date != null)
				obj.put("date", this.date);
			if(this.language != null)
				obj.put("language", this.language);
			if(this.org != null)
				obj.put("org", this.org);
			if(this.userEmail != null)
				obj.put("useremail", this.userEmail);
			if(this.imagePath != null)
				obj.put("imagePath", this.imagePath);
			if(this.helloCode != null)
				obj.put("hellCode", this.helloCode);
			if(this.userName != null)
				obj.put("userName", this.userName);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return obj.toString();
	}
	/**
	 * Flattens this object in to a Parcel
	 * 
	 * @param dest
	 *            The Parcel in which the object should be written.
	 * @param flags
	 *            Additional flags about how the object should be written. May be
	 *            0 or PARCELABLE_WRITE_RETURN_VALUE.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor exactly. All thirteen fields are strings, so
		// a mismatch shifts values into the wrong fields without any error.
		dest.writeString(logId);
		dest.writeString(questionId);
		dest.writeString(answerId);
		dest.writeString(questionText);
		dest.writeString(description);
		dest.writeString(type);
		dest.writeString(date);
		dest.writeString(language);
		dest.writeString(org);
		dest.writeString(userEmail);
		dest.writeString(imagePath);
		dest.writeString(helloCode);
		dest.writeString(userName);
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
	public static final Parcelable.Creator<ForumLogDB> CREATOR = new Parcelable.Creator<ForumLogDB>() {
		public ForumLogDB createFromParcel(Parcel in) {
			return new ForumLogDB(in);
		}

		public ForumLogDB[] newArray(int size) {
			return new ForumLogDB[size];
		}
	};

	/**
	 * Constructor to use when re-constructing object from a parcel
	 * 
	 * @param in a Parcel containing the data
	 */
	public ForumLogDB(Parcel in) {
		// Reads the thirteen strings in the same order that writeToParcel writes them.
		this.logId = in.readString();
		this.questionId = in.readString();
		this.answerId = in.readString();
		this.questionText = in.readString();
		this.description = in.readString();
		this.type = in.readString();
		this.date = in.readString();
		this.language = in.readString();
		this.org = in.readString();
		this.userEmail = in.readString();
		this.imagePath = in.readString();
		this.helloCode = in.readString();
		this.userName = in.readString();
	}
}
