/*
 * Stores and reads saved bookmarks in the SQLite table bookmark_table, one row per (bookmark_id,
 * type) pair. Each static method opens its own database through DatabaseInterface on the
 * application context. All of them share one column mapping: getValues turns the public fields
 * into column values for add and update, and get, getAll and getAllByFolder copy each cursor row
 * back into a new instance by column name. onCreate and onUpgrade act on a database passed in
 * rather than opening one. Failures are caught inside each method and come back as -1, null or an
 * empty list, with the stack trace printed only when CAUtility.isDebugModeOn is set.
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public and mutable with no checks. A row is identified by bookmarkId together
 * with bookmarkType, matching the table's composite primary key.
 */
public class Bookmark implements Parcelable {
    public String bookmarkId;
    public String bookmarkHeading;
    public String bookmarkTitle;
    public String bookmarkNote;
    /**
     * Stored in the integer type column and part of the key, so the same bookmarkId can exist once
     * for each type.
     */
    public int bookmarkType;
    /**
     * Compared by exact text equality in getAllByFolder and deleteBookmarkFolder, so names
     * differing only in case or spacing are different folders.
     */
    public String bookmarkFolder;
    /**
     * Kept as text, and the list queries sort on it as a string in descending order. The
     * newest-first order therefore holds only when the stored text sorts chronologically.
     */
    public String bookmarkDate;
    public String bookmarkLanguage;
    public String bookmarkImageName;
    public String org;

    /**
     * Any additional field that wants to be stored should be stored in dataX
     */
    public String bookmarkData1;
    /**
     * Each bookmarkDataN field maps to column data(N+1): bookmarkData1 goes to data2, and so on
     * through bookmarkData4 to data5. The readers, getValues and toString all use this shift.
     */
    public String bookmarkData2;
    public String bookmarkData3;
    public String bookmarkData4;

    /**
     * Leaves every String field null and bookmarkType 0, so callers fill the public fields before
     * add or update.
     */
    public Bookmark() {

    }

    /**
     * Inserts one row built by getValues and returns the new row ID, or -1 when an exception is
     * caught. Because the mode is CONFLICT_IGNORE, adding a bookmark whose bookmarkId and
     * bookmarkType already exist leaves the stored row unchanged; update is the way to change it.
     */
    public static long add(Bookmark bookmark) {
        try {
            long id = -1;
            Context context = CAApplication.getApplication();
            SQLiteDatabase database = new DatabaseInterface(context).getWritableDatabase();
            id = database.insertWithOnConflict("bookmark_table", null, bookmark.getValues(), SQLiteDatabase.CONFLICT_IGNORE);

            return id;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        return -1;
    }

    /**
     * Deletes every row of bookmark_table; folder rows in bookmark_folder are left as they are.
     */
    public static void clearAllBookmark(){
        try {
            Context context = CAApplication.getApplication();
            SQLiteDatabase database = new DatabaseInterface(context).getWritableDatabase();
            database.delete("bookmark_table", null, null);

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Removes the row matching both key parts and returns the number deleted, which the composite
     * key limits to 0 or 1, or -1 on a caught exception. The type is bound as its decimal string,
     * so type 3 is passed as "3".
     */
    public static int deleteBookmark(String bookmarkId, int type) {
        try {
            Context context = CAApplication.getApplication();
            SQLiteDatabase database = new DatabaseInterface(context).getWritableDatabase();
            int rowsAffected = database.delete("bookmark_table", "bookmark_id=? and type=?", new String[]{bookmarkId, String.valueOf(type)});

            return rowsAffected;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        return -1;
    }

    /**
     * Deletes all bookmarks whose folder column equals folderName. The folder's own row in
     * bookmark_folder remains until BookmarkFolder.deleteBookmarkFolder removes it.
     */
    public static void deleteBookmarkFolder(String folderName) {
        try {
            Context context = CAApplication.getApplication();
            SQLiteDatabase database = new DatabaseInterface(context).getWritableDatabase();
            database.delete("bookmark_table", "folder=?", new String[]{folderName});

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Looks up one bookmark by its composite key and returns null when no row matches or an
     * exception is caught.
     */
    public static Bookmark get(String id, int type) {
        Bookmark bookmark = null;
        try {
            Context context = CAApplication.getApplication();
            SQLiteDatabase database = new DatabaseInterface(context).getReadableDatabase();

            Cursor cursor = database.query("bookmark_table", null, "bookmark_id=? and type=?", new String[]{id, String.valueOf(type)}, null, null, null);
            // Only the first row is read, and the primary key allows at most one.
            if (cursor.moveToFirst()) {
                bookmark = new Bookmark();
                bookmark.bookmarkId = cursor.getString(cursor.getColumnIndex("bookmark_id"));
                bookmark.bookmarkHeading = cursor.getString(cursor.getColumnIndex("heading"));
                bookmark.bookmarkTitle = cursor.getString(cursor.getColumnIndex("title"));
                bookmark.bookmarkNote = cursor.getString(cursor.getColumnIndex("note"));
                bookmark.bookmarkType = cursor.getInt(cursor.getColumnIndex("type"));
                bookmark.bookmarkDate = cursor.getString(cursor.getColumnIndex("date"));
                bookmark.bookmarkFolder = cursor.getString(cursor.getColumnIndex("folder"));
                bookmark.bookmarkLanguage = cursor.getString(cursor.getColumnIndex("language"));
                bookmark.bookmarkImageName = cursor.getString(cursor.getColumnIndex("imagename"));
                bookmark.org = cursor.getString(cursor.getColumnIndex("org"));
                bookmark.bookmarkData1 = cursor.getString(cursor.getColumnIndex("data2"));
                bookmark.bookmarkData2 = cursor.getString(cursor.getColumnIndex("data3"));
                bookmark.bookmarkData3 = cursor.getString(cursor.getColumnIndex("data4"));
                bookmark.bookmarkData4 = cursor.getString(cursor.getColumnIndex("data5"));
            }
            cursor.close();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        return bookmark;
    }

    /**
     * Returns every bookmark, sorted by the date text in descending order. An empty table or a
     * failed query gives an empty list, and a failure partway through returns the rows copied so
     * far.
     */
    public static ArrayList<Bookmark> getAll() {
        ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
        try {
            Context context = CAApplication.getApplication();
            SQLiteDatabase database = new DatabaseInterface(context).getReadableDatabase();

            Cursor cursor = database.query("bookmark_table", null, null, null, null, null, "date DESC");
            // The moveToFirst check before the do-while keeps an empty cursor from reading a row
            // that does not exist.
            if (cursor.moveToFirst()) {
                do {
                    Bookmark bookmark = new Bookmark();
                    bookmark = new Bookmark();
                    bookmark.bookmarkId = cursor.getString(cursor.getColumnIndex("bookmark_id"));
                    bookmark.bookmarkHeading = cursor.getString(cursor.getColumnIndex("heading"));
                    bookmark.bookmarkTitle = cursor.getString(cursor.getColumnIndex("title"));
                    bookmark.bookmarkNote = cursor.getString(cursor.getColumnIndex("note"));
                    bookmark.bookmarkType = cursor.getInt(cursor.getColumnIndex("type"));
                    bookmark.bookmarkDate = cursor.getString(cursor.getColumnIndex("date"));
                    bookmark.bookmarkFolder = cursor.getString(cursor.getColumnIndex("folder"));
                    bookmark.bookmarkLanguage = cursor.getString(cursor.getColumnIndex("language"));
                    bookmark.bookmarkImageName = cursor.getString(cursor.getColumnIndex("imagename"));
                    bookmark.org = cursor.getString(cursor.getColumnIndex("org"));
                    bookmark.bookmarkData1 = cursor.getString(cursor.getColumnIndex("data2"));
                    bookmark.bookmarkData2 = cursor.getString(cursor.getColumnIndex("data3"));
                    bookmark.bookmarkData3 = cursor.getString(cursor.getColumnIndex("data4"));
                    bookmark.bookmarkData4 = cursor.getString(cursor.getColumnIndex("data5"));
                    bookmarks.add(bookmark);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        return bookmarks;
    }

    /**
     * Copies rows the same way as getAll, limited to rows whose folder text equals folderName
     * exactly, still newest date text first.
     */
    public static ArrayList<Bookmark> getAllByFolder(String folderName) {
        ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
        try {
            Context context = CAApplication.getApplication();
            SQLiteDatabase database = new DatabaseInterface(context).getReadableDatabase();

            Cursor cursor = database.query("bookmark_table", null, "folder=?", new String[]{folderName}, null, null, "date DESC");
            if (cursor.moveToFirst()) {
                do {
                    Bookmark bookmark = new Bookmark();
                    bookmark = new Bookmark();
                    bookmark.bookmarkId = cursor.getString(cursor.getColumnIndex("bookmark_id"));
                    bookmark.bookmarkHeading = cursor.getString(cursor.getColumnIndex("heading"));
                    bookmark.bookmarkTitle = cursor.getString(cursor.getColumnIndex("title"));
                    bookmark.bookmarkNote = cursor.getString(cursor.getColumnIndex("note"));
                    bookmark.bookmarkType = cursor.getInt(cursor.getColumnIndex("type"));
                    bookmark.bookmarkDate = cursor.getString(cursor.getColumnIndex("date"));
                    bookmark.bookmarkFolder = cursor.getString(cursor.getColumnIndex("folder"));
                    bookmark.bookmarkLanguage = cursor.getString(cursor.getColumnIndex("language"));
                    bookmark.bookmarkImageName = cursor.getString(cursor.getColumnIndex("imagename"));
                    bookmark.org = cursor.getString(cursor.getColumnIndex("org"));
                    bookmark.bookmarkData1 = cursor.getString(cursor.getColumnIndex("data2"));
                    bookmark.bookmarkData2 = cursor.getString(cursor.getColumnIndex("data3"));
                    bookmark.bookmarkData3 = cursor.getString(cursor.getColumnIndex("data4"));
                    bookmark.bookmarkData4 = cursor.getString(cursor.getColumnIndex("data5"));
                    bookmarks.add(bookmark);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        return bookmarks;
    }

    /**
     * Creates bookmark_table with the composite primary key (bookmark_id, type). _id is a plain
     * INTEGER outside the key, and getValues never sets it, so it stays null in rows written here.
     */
    public static void onCreate(SQLiteDatabase database) {
        String TABLE_BOOKMARK = "CREATE TABLE bookmark_table(_id INTEGER,bookmark_id TEXT,heading TEXT,title TEXT,note TEXT,folder TEXT,type INTEGER,date TEXT,language TEXT,imagename TEXT,org TEXT,data2 TEXT,data3 TEXT,data4 TEXT,data5 TEXT,PRIMARY KEY(bookmark_id,type))";

        database.execSQL(TABLE_BOOKMARK);
    }

    /**
     * Every oldVersion from 1 through 45 falls through to the single block that drops and
     * recreates the table, discarding saved bookmarks; for example, oldVersion 12 ends with an
     * empty bookmark_table. Any other oldVersion leaves the table as it is, and newVersion is not
     * read.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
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
                // A failure in the drop or the create is caught here and printed only in debug
                // mode, so the caller's upgrade goes on.
                try {
                    String TABLE_BOOKMARK = "DROP TABLE IF EXISTS bookmark_table";

                    db.execSQL(TABLE_BOOKMARK);
                    onCreate(db);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                }

        }
    }

    /**
     * Overwrites the row whose key matches bookmarkNew's bookmarkId and bookmarkType with all of
     * its fields, nulls included. Returns the rows changed: 0 when no row matches, because nothing
     * is inserted, or -1 on a caught exception. The key columns are rewritten with the same
     * values, so this cannot move a bookmark to a new id or type.
     */
    public static int update(Bookmark bookmarkNew) {
        try {
            Context context = CAApplication.getApplication();
            SQLiteDatabase database = new DatabaseInterface(context).getReadableDatabase();

            int noOfRoweffected = database.update("bookmark_table", bookmarkNew.getValues(), "bookmark_id=? and type=?", new String[]{bookmarkNew.bookmarkId, String.valueOf(bookmarkNew.bookmarkType)});
            return noOfRoweffected;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        return -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds the column-to-value map shared by add and update. Every column except _id is always
     * put, so null fields are written as SQL NULL.
     */
    public final ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("bookmark_id", bookmarkId);
        values.put("heading", bookmarkHeading);
        values.put("title", bookmarkTitle);
        values.put("note", bookmarkNote);
        values.put("type", bookmarkType);
        values.put("folder", bookmarkFolder);
        values.put("date", bookmarkDate);
        values.put("language", bookmarkLanguage);
        values.put("imagename", bookmarkImageName);
        values.put("org", org);
        values.put("data2", bookmarkData1);
        values.put("data3", bookmarkData2);
        values.put("data4", bookmarkData3);
        values.put("data5", bookmarkData4);

        return values;
    }

    @Override
    public String toString() {
        // Keys use the column names rather than the field names, so the JSON mirrors a table row,
        // including the data2 to data5 shift. JSONObject drops a key whose value is null, so unset
        // fields are absent from the text.
        JSONObject boolmarkJSON = new JSONObject();
        try {
            boolmarkJSON.put("bookmark_id", bookmarkId);
            boolmarkJSON.put("heading", bookmarkHeading);
            boolmarkJSON.put("title", bookmarkTitle);
            boolmarkJSON.put("note", bookmarkNote);
            boolmarkJSON.put("type", bookmarkType);
            boolmarkJSON.put("folder", bookmarkFolder);
            boolmarkJSON.put("date", bookmarkDate);
            boolmarkJSON.put("language", bookmarkLanguage);
            boolmarkJSON.put("imagename", bookmarkImageName);
            boolmarkJSON.put("org", org);
            boolmarkJSON.put("data2", bookmarkData1);
            boolmarkJSON.put("data3", bookmarkData2);
            boolmarkJSON.put("data4", bookmarkData3);
            boolmarkJSON.put("data5", bookmarkData4);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        return boolmarkJSON.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in exactly this order, with bookmarkType as the only
        // int, between note and folder. A new field has to be added at the same position in both
        // places.
        dest.writeString(bookmarkId);
        dest.writeString(bookmarkHeading);
        dest.writeString(bookmarkTitle);
        dest.writeString(bookmarkNote);
        dest.writeInt(bookmarkType);
        dest.writeString(bookmarkFolder);
        dest.writeString(bookmarkDate);
        dest.writeString(bookmarkLanguage);
        dest.writeString(bookmarkImageName);
        dest.writeString(org);
        dest.writeString(bookmarkData1);
        dest.writeString(bookmarkData2);
        dest.writeString(bookmarkData3);
        dest.writeString(bookmarkData4);
    }

    /**
     * Rebuilds a bookmark from a Parcel made by writeToParcel by reading the same fourteen values
     * in the same order.
     */
    public Bookmark(Parcel in) {
        bookmarkId = in.readString();
        bookmarkHeading = in.readString();
        bookmarkTitle = in.readString();
        bookmarkNote = in.readString();
        bookmarkType = in.readInt();
        bookmarkFolder = in.readString();
        bookmarkDate = in.readString();
        bookmarkLanguage = in.readString();
        bookmarkImageName = in.readString();
        org = in.readString();
        bookmarkData1 = in.readString();
        bookmarkData2 = in.readString();
        bookmarkData3 = in.readString();
        bookmarkData4 = in.readString();
    }

    /**
     * Used by the Android framework to recreate single bookmarks and arrays of them from Parcels.
     */
    public static final Parcelable.Creator<Bookmark> CREATOR = new Parcelable.Creator<Bookmark>() {
        public Bookmark createFromParcel(Parcel in) {
            return new Bookmark(in);
        }

        public Bookmark[] newArray(int size) {
            return new Bookmark[size];
        }
    };
}
