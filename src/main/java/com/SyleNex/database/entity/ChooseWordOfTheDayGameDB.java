/*
 * Stores word-of-the-day game groups in the SQLite table choosewordodtheday_table, one row per
 * groupid, and passes them between Android components as Parcelables. Each static data method
 * builds a new DatabaseInterface on the application context, runs a single insert, update, query
 * or delete, and returns the outcome. Exceptions are caught and printed only when debug mode is
 * on, so callers get -1, null or an empty array instead of an error. getValues supplies the column
 * map that add and update share, and onCreate and onUpgrade define the schema these methods rely
 * on.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseWordOfTheDayGameDB implements Parcelable{
	
	public String title;
    /**
     * Holds the table's primary key, so add, update, get and deleteBookmark all select rows by
     * this value.
     */
    public String groupid;
    public int     no_of_words;
    public String difficulty;
    public int offset;
    
    /**
     * This constructor is used by CREATOR
     * @param in For copy into this Object
     */
    public ChooseWordOfTheDayGameDB(Parcel in) {
    	// Fields are read in the same order writeToParcel writes them; changing the order on
    	// either side shifts values into the wrong fields.
    	title       = in.readString();
    	groupid     = in.readString();
    	no_of_words = in.readInt();
    	difficulty  = in.readString();
    	offset      = in.readInt() ;
    }
    
    /**
     * Used by get to build an empty object that is then filled from a cursor row; until then the
     * strings are null and the ints are 0.
     */
    public ChooseWordOfTheDayGameDB(){
        
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: title, groupid, no_of_words,
        // difficulty, offset.
        dest.writeString(title);
        dest.writeString(groupid);
        dest.writeInt(no_of_words);
        dest.writeString(difficulty);
        dest.writeInt(offset);
    }
    
    public static final Parcelable.Creator<ChooseWordOfTheDayGameDB> CREATOR = new Parcelable.Creator<ChooseWordOfTheDayGameDB>() {
        public ChooseWordOfTheDayGameDB createFromParcel(Parcel in) {
            return new ChooseWordOfTheDayGameDB(in);
        }

        public ChooseWordOfTheDayGameDB[] newArray(int size) {
            return new ChooseWordOfTheDayGameDB[size];
        }
    };
    
    /**
     * This function creates ContentValues for ChooseWordOfTheDayGameDB(Table row)
     * @return ContentValues for ChooseWordOfTheDayGameDB object
     */
    public final ContentValues getValues() {
        ContentValues values = new ContentValues();
        // Keys must equal the column names in onCreate, since insert and update map each key
        // directly to a column.
        values.put("title", title);
        values.put("groupid", groupid);
        values.put("no_of_words", no_of_words);
        values.put("difficulty", difficulty);
        values.put("offset", offset);
        return values;
    }
    
    /**
     * This function returns string representation of ChooseWordOfTheDayGameDB object
     */
    public String toString() {
        // Uses the same keys as getValues; if a JSONException occurs, it is printed in debug mode
        // and the fields added so far are still returned.
        JSONObject object = new JSONObject();
        try {
            object.put("title", title);
            object.put("groupid", groupid);
            object.put("no_of_words", no_of_words);
            object.put("difficulty", difficulty);
            object.put("offset", offset);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                 CAUtility.printStackTrace(e);
            }
        }
        
        return object.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public static void onCreate(SQLiteDatabase db) {
        // Because groupid is the PRIMARY KEY, the table holds at most one row per group, which the
        // conflict handling in add depends on.
        db.execSQL("CREATE TABLE choosewordodtheday_table(title TEXT,groupid TEXT PRIMARY KEY,no_of_words INTEGER,difficulty TEXT,offset INTEGER)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions 1 through 47 all fall through to one onCreate call. For example, upgrading from
        // 30 creates the table, while an oldVersion of 48 or higher runs nothing. An exception
        // from onCreate, such as the table already existing, is swallowed.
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
            // Create the table
            try {
                onCreate(db);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            break;
    }
    }
    
    /**
     * This function adds new ChooseWordOfTheDayGameDB into the local database.
     * @param wordOfTheDay ChooseWordOfTheDayGameDB object to be stored
     */
    public static long add(final ChooseWordOfTheDayGameDB wordOfTheDay) {
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = wordOfTheDay.getValues();
            // With CONFLICT_IGNORE, inserting a groupid that is already stored leaves the existing
            // row unchanged and returns -1. A result of -1 can therefore mean either a conflict or
            // a caught exception, and callers that want to overwrite a row must use update.
            return db.insertWithOnConflict("choosewordodtheday_table", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            return -1;
        }
    }

    /**
     * This function updates the given ChooseWordOfTheDayGameDB into the local database.
     * @param wordOfTheDay ChooseWordOfTheDayGameDB object to be updated
     */
    public static int update(final ChooseWordOfTheDayGameDB wordOfTheDay) {
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] whereArgs = new String[] {wordOfTheDay.groupid};
            // Returns the number of rows changed: 0 when the groupid is not stored (no row is
            // inserted), at most 1 because of the primary key, and -1 if an exception was caught.
            int count = db.update("choosewordodtheday_table", wordOfTheDay.getValues(), "groupid=?", whereArgs);
            return count;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        return -1;
    }

    public static ChooseWordOfTheDayGameDB get(String id) {
        ChooseWordOfTheDayGameDB chooseWordOfTheDay = null;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] whereArgs = new String[] {id};
            Cursor cursor = db.query("choosewordodtheday_table", null, "groupid=?", whereArgs, null, null, null);
            // Only the first row is read; since groupid is unique there is at most one, and null
            // is returned when it is absent or the query fails.
            if (cursor.moveToFirst()) {
                chooseWordOfTheDay = new ChooseWordOfTheDayGameDB();
                chooseWordOfTheDay.title = cursor.getString(cursor.getColumnIndex("title"));
                chooseWordOfTheDay.groupid = cursor.getString(cursor.getColumnIndex("groupid"));
                chooseWordOfTheDay.no_of_words = cursor.getInt(cursor.getColumnIndex("no_of_words"));
                chooseWordOfTheDay.difficulty = cursor.getString(cursor.getColumnIndex("difficulty"));
                chooseWordOfTheDay.offset = cursor.getInt(cursor.getColumnIndex("offset"));
            }
            cursor.close();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        return chooseWordOfTheDay;
    }

    /**
     * Returns one JSON object per row, in the order the unsorted query yields them, or an empty
     * array when the table is empty or the query fails before the first row.
     */
    public static JSONArray getAll() {
        JSONArray moreChoosewordArray = new JSONArray();

        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("choosewordodtheday_table", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject chooseWordOfTheDay = new JSONObject();
                    chooseWordOfTheDay.put("title", cursor.getString(cursor.getColumnIndex("title")));
                    chooseWordOfTheDay.put("groupid", cursor.getString(cursor.getColumnIndex("groupid")));
                    // no_of_words and offset are read with getString, so they appear in the JSON
                    // as strings, for example "5" rather than 5, and consumers must parse them.
                    chooseWordOfTheDay.put("no_of_words", cursor.getString(cursor.getColumnIndex("no_of_words")));
                    chooseWordOfTheDay.put("difficulty", cursor.getString(cursor.getColumnIndex("difficulty")));
                    chooseWordOfTheDay.put("offset", cursor.getString(cursor.getColumnIndex("offset")));
                    moreChoosewordArray.put(chooseWordOfTheDay);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        
        return moreChoosewordArray;
    }

    public static void clearAllBookmark() {
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null where-clause makes delete remove every row in the table.
            db.delete("choosewordodtheday_table",null,null);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

    }

    public static int deleteBookmark(String text, int idFingerPrint) {
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String[] whereArgs = new String[] {text};
            // Removes the row whose groupid equals text and returns how many rows were deleted,
            // either 0 or 1; -1 means an exception was caught.
            return db.delete("choosewordodtheday_table", "groupid=?",whereArgs);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        return -1;
    }
}
