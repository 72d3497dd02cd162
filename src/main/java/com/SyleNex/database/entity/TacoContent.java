package com.SyleNex.database.entity;

import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.database.DatabaseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity class for the "TacoContent" table: the spelling-bee words of each lesson of an
 * organization's course, one row per lesson, as the course content gives it: {"Level",
 * "SpellathonWords": "word^meaning^word^meaning..."}.
 */
public class TacoContent {

    public static final String TABLE_NAME = "TacoContent";

    public static void onCreate(SQLiteDatabase db) {
        DatabaseInterface.createLessonContentTable(db, TABLE_NAME);
    }

    /**
     * Stores the words of the item's lesson for the organization, replacing what was stored for
     * that lesson.
     */
    public static void update(JSONObject item, int organization) throws JSONException {
        new DatabaseInterface(CAApplication.getApplication()).storeLessonContent(TABLE_NAME, item, organization);
    }
}
