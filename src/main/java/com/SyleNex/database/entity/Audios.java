package com.SyleNex.database.entity;

import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.database.DatabaseInterface;

import org.json.JSONArray;

/**
 * Entity class for the "Audios" table: the audios of the practice list, as the server sends them.
 */
public class Audios {

    public static final String TABLE_NAME = "Audios";

    public static void onCreate(SQLiteDatabase db) {
        DatabaseInterface.createContentTable(db, TABLE_NAME);
    }

    public static JSONArray getAudioDataFromTable() {
        return new DatabaseInterface(CAApplication.getApplication()).getContentRows(TABLE_NAME, -1);
    }

    public static JSONArray getAudioDataFilterByDateFromTable() {
        return new DatabaseInterface(CAApplication.getApplication()).getContentRows(TABLE_NAME, -1);
    }

    /**
     * Returns the audios of the difficulty: 0 Easy, 1 Moderate, 2 Difficult.
     */
    public static JSONArray getAudioDataSortByDifficultyFromTable(int difficultyIndex) {
        return new DatabaseInterface(CAApplication.getApplication()).getContentRows(TABLE_NAME, difficultyIndex);
    }
}
