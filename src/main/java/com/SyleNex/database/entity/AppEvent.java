package com.SyleNex.database.entity;

import android.database.sqlite.SQLiteDatabase;

/**
 * Entity class for the "AppEvents" table: events of the app kept to be sent later.
 */
public class AppEvent {

    public static final String TABLE_NAME = "AppEvents";

    /**
     * The part of the app that an event comes from.
     */
    public enum Category {
        ADVANCED_CHAT
    }

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY, category TEXT, action TEXT, value TEXT, sync_status INTEGER, time INTEGER)");
    }
}
