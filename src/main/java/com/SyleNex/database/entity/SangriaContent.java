package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.database.DatabaseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity class for the "SangriaContent" table: the two-choice quiz words of each lesson of an
 * organization's course, one row per lesson, as the course content gives it: {"Level",
 * "SangriaWords": [{question, rightAnswer, worngAnswer1, worngAnswer2}]}.
 */
public class SangriaContent {

    public static final String TABLE_NAME = "SangriaContent";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (organization INTEGER, level INTEGER, data TEXT, PRIMARY KEY (organization, level))");
    }

    /**
     * Stores the words of the item's lesson for the organization, replacing what was stored for
     * that lesson.
     */
    public static void update(JSONObject item, int organization) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("organization", organization);
        values.put("level", item.getInt("Level"));
        values.put("data", item.toString());
        new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase()
                .insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
