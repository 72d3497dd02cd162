/*
 * Keeps the bookmark folder names in the SQLite table bookmark_folder, keyed by name, with each
 * folder's date stored as text. Static methods open the database through DatabaseInterface and
 * write through getValues, while onCreate and onUpgrade act on a database passed in. Adding,
 * renaming or deleting a folder here changes only this table; bookmark rows carrying the same
 * folder text are handled by Bookmark. Exceptions are caught in each method, printed only in debug
 * mode, and returned as -1, null or an empty list.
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
 * A folder is identified only by its name; date serves for ordering in getAll.
 */
public class BookmarkFolder implements Parcelable {
    public String bookmarkFolder;
    public String date;

    public BookmarkFolder() {

    }

    /**
     * Inserts with CONFLICT_IGNORE, so a name already present keeps its stored date. A null name,
     * which the NOT NULL key rejects, inserts nothing. The outcome is not reported to the caller.
     */
    public static void add(BookmarkFolder bookmarkFolder) {
        try {
            Context context = CAApplication.getApplication();
            SQLiteDatabase database = new DatabaseInterface(context).getWritableDatabase();
            database.insertWithOnConflict("bookmark_folder", null, bookmarkFolder.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Empties bookmark_folder only; bookmarks in bookmark_table keep their folder text.
     */
    public static void clearAllBookmark(){
        try {
            Context context = CAApplication.getApplication();
            SQLiteDatabase database = new DatabaseInterface(context).getWritableDatabase();
            database.delete("bookmark_folder", null, null);

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Removes just the folder row. Bookmarks filed under the same name are removed only by
     * Bookmark.deleteBookmarkFolder.
     */
    public static void deleteBookmarkFolder(String folderName) {
        try {
            Context context = CAApplication.getApplication();
            SQLiteDatabase database = new DatabaseInterface(context).getWritableDatabase();
            database.delete("bookmark_folder", "folder=?", new String[]{folderName});
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Returns the folder with exactly this name, or null when none exists or the query fails.
     */
    public static BookmarkFolder getFolder(String name) {
        BookmarkFolder bookmarkFolder = null;
        try {
            Context context = CAApplication.getApplication();
            SQLiteDatabase database = new DatabaseInterface(context).getReadableDatabase();

            Cursor cursor = database.query("bookmark_folder", null, "folder=?", new String[]{name}, null, null, null);
            if (cursor.moveToFirst()) {
                bookmarkFolder = new BookmarkFolder();
                bookmarkFolder.bookmarkFolder = cursor.getString(cursor.getColumnIndex("folder"));
                bookmarkFolder.date = cursor.getString(cursor.getColumnIndex("date"));
            }
            cursor.close();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        return bookmarkFolder;
    }
    /**
     * Returns only the names, ordered by date text descending through string comparison. An empty
     * table gives an empty list.
     */
    public static ArrayList<String> getAll() {
        ArrayList<String> bookmarkFolder = new ArrayList<String>();
        try {
            Context context = CAApplication.getApplication();
            SQLiteDatabase database = new DatabaseInterface(context).getReadableDatabase();

            Cursor cursor = database.query("bookmark_folder", null, null, null, null, null, "date DESC");
            if (cursor.moveToFirst()) {
                do {
                    String folderName = "";
                    folderName = cursor.getString(cursor.getColumnIndex("folder"));
                    bookmarkFolder.add(folderName);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        return bookmarkFolder;
    }

    public static void onCreate(SQLiteDatabase database) {
        // Because folder is the NOT NULL primary key, names are unique and, under SQLite's default
        // binary text comparison, case-sensitive. _id is a plain column that getValues never sets.
        String TABLE_BOOKMARK_FOLDER = "CREATE TABLE bookmark_folder(_id INTEGER,date TEXT,folder TEXT PRIMARY KEY NOT NULL)";

        database.execSQL(TABLE_BOOKMARK_FOLDER);
    }

    /**
     * oldVersion 1 through 45 all fall through to dropping and recreating the table, which
     * discards saved folders. Other values change nothing, and newVersion is not read.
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
                try {
                    String TABLE_BOOKMARK_FOLDER = "DROP TABLE IF EXISTS bookmark_folder";

                    db.execSQL(TABLE_BOOKMARK_FOLDER);
                    onCreate(db);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                }

        }

    }

    /**
     * Rewrites the row named oldFolderName with both fields of bookmarkFolder, renaming it when
     * the new name differs. Returns the rows changed: 0 if oldFolderName is absent, or -1 on a
     * caught exception, which includes renaming onto an existing name. Bookmarks still carrying
     * oldFolderName are not changed here.
     */
    public static int update(String oldFolderName,BookmarkFolder bookmarkFolder) {
        try {
            Context context = CAApplication.getApplication();
            SQLiteDatabase database = new DatabaseInterface(context).getReadableDatabase();

            int noOfRoweffected = database.update("bookmark_folder", bookmarkFolder.getValues(), "folder=?" , new String[]{oldFolderName});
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
     * Map shared by add and update; a null field is written as SQL NULL.
     */
    public final ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("folder", bookmarkFolder);
        values.put("date", date);
        return values;
    }

    @Override
    public String toString() {
        // JSONObject drops a key whose value is null, so a folder without a date renders with no
        // date entry.
        JSONObject boolmarkJSON = new JSONObject();
        try {
            boolmarkJSON.put("folder", bookmarkFolder);
            boolmarkJSON.put("date", date);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        return boolmarkJSON.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these two strings back in this same order.
        dest.writeString(bookmarkFolder);
        dest.writeString(date);
    }

    public BookmarkFolder(Parcel in) {
        bookmarkFolder = in.readString();
        date = in.readString();
    }

    /**
     * Lets the Android framework recreate single folders and arrays of them from Parcels.
     */
    public static final Parcelable.Creator<BookmarkFolder> CREATOR = new Parcelable.Creator<BookmarkFolder>() {
        public BookmarkFolder createFromParcel(Parcel in) {
            return new BookmarkFolder(in);
        }

        public BookmarkFolder[] newArray(int size) {
            return new BookmarkFolder[size];
        }
    };
}
