/*
 * Persists a user's helpline chat categories in a table keyed by category name and user id, and
 * carries one category between screens as a Parcelable. getCategory rebuilds an instance from its
 * row, while storeMessageCategory and updateMessageCategory write an instance's fields through
 * values(). messageId and searchText have no column, so they survive a parcel round trip but come
 * back as empty strings from getCategory.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.database.DatabaseInterface;

/**
 * One helpline chat category of a user (regular, word of the day, tip of the day, ...), as the
 * helpline list shows it: its title, the latest message's text and time, and the unread count.
 * Passed to the chat window as the "category" extra.
 */
public class HelplineCategory implements Parcelable {

    public static final String TABLE_NAME = "HelplineCategory";

    public String categoryName;
    public String categoryTitle;
    public String categoryDescription;
    public String senderImage;
    /**
     * Neither this field nor searchText is stored in the table. The empty defaults mean a category
     * read by getCategory carries "" here rather than null.
     */
    public String messageId = "";
    public String searchText = "";
    public String userId;
    /**
     * Stored and read back as text, unchanged.
     */
    public String time;
    public int unreadCount;
    public int isBlock;
    public int isMute;

    public HelplineCategory() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: eight strings, then three
     * ints. Changing one side without the other shifts every later field.
     */
    protected HelplineCategory(Parcel in) {
        categoryName = in.readString();
        categoryTitle = in.readString();
        categoryDescription = in.readString();
        senderImage = in.readString();
        messageId = in.readString();
        searchText = in.readString();
        userId = in.readString();
        time = in.readString();
        unreadCount = in.readInt();
        isBlock = in.readInt();
        isMute = in.readInt();
    }

    public static final Creator<HelplineCategory> CREATOR = new Creator<HelplineCategory>() {
        @Override
        public HelplineCategory createFromParcel(Parcel in) {
            return new HelplineCategory(in);
        }

        @Override
        public HelplineCategory[] newArray(int size) {
            return new HelplineCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryName);
        dest.writeString(categoryTitle);
        dest.writeString(categoryDescription);
        dest.writeString(senderImage);
        dest.writeString(messageId);
        dest.writeString(searchText);
        dest.writeString(userId);
        dest.writeString(time);
        dest.writeInt(unreadCount);
        dest.writeInt(isBlock);
        dest.writeInt(isMute);
    }

    /**
     * Creates the table; safe to call on a database that already has it.
     */
    public static void onCreate(SQLiteDatabase database) {
        // The composite key allows one row per category per user. storeMessageCategory relies on
        // it to replace an existing row instead of adding a second one.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (category_name TEXT, user_id TEXT, category_title TEXT,"
                + " category_description TEXT, sender_image TEXT, time TEXT, unread_count INTEGER, is_block INTEGER, is_mute INTEGER,"
                + " PRIMARY KEY (category_name, user_id))");
    }

    /**
     * Returns the user's stored category of the name, or null.
     */
    public static HelplineCategory getCategory(String categoryName, String userId) {
        SQLiteDatabase database = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
        Cursor cursor = database.query(TABLE_NAME, null, "category_name = ? AND user_id = ?", new String[]{categoryName, userId}, null, null, null);
        try {
            // An unknown name and user pair returns null. The finally block closes the cursor on
            // that path as well.
            if (!cursor.moveToFirst()) {
                return null;
            }
            HelplineCategory category = new HelplineCategory();
            category.categoryName = cursor.getString(cursor.getColumnIndexOrThrow("category_name"));
            category.userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
            category.categoryTitle = cursor.getString(cursor.getColumnIndexOrThrow("category_title"));
            category.categoryDescription = cursor.getString(cursor.getColumnIndexOrThrow("category_description"));
            category.senderImage = cursor.getString(cursor.getColumnIndexOrThrow("sender_image"));
            category.time = cursor.getString(cursor.getColumnIndexOrThrow("time"));
            category.unreadCount = cursor.getInt(cursor.getColumnIndexOrThrow("unread_count"));
            category.isBlock = cursor.getInt(cursor.getColumnIndexOrThrow("is_block"));
            category.isMute = cursor.getInt(cursor.getColumnIndexOrThrow("is_mute"));
            return category;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores a new category of the user.
     */
    public static void storeMessageCategory(HelplineCategory category) {
        // CONFLICT_REPLACE deletes any row with the same category name and user id and then
        // inserts this one. Storing a known category therefore overwrites all of its columns
        // instead of failing.
        new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase()
                .insertWithOnConflict(TABLE_NAME, null, category.values(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the category's new state over the user's stored one.
     */
    public static void updateMessageCategory(HelplineCategory category) {
        // Selects the row by name and user. If no row matches, nothing is written, so the category
        // must have been stored first.
        new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase()
                .update(TABLE_NAME, category.values(), "category_name = ? AND user_id = ?", new String[]{category.categoryName, category.userId});
    }

    /**
     * Includes both key columns, so the insert has its full key. In an update they are written
     * back with the values the row was selected by.
     */
    private ContentValues values() {
        ContentValues values = new ContentValues();
        values.put("category_name", categoryName);
        values.put("user_id", userId);
        values.put("category_title", categoryTitle);
        values.put("category_description", categoryDescription);
        values.put("sender_image", senderImage);
        values.put("time", time);
        values.put("unread_count", unreadCount);
        values.put("is_block", isBlock);
        values.put("is_mute", isMute);
        return values;
    }
}
