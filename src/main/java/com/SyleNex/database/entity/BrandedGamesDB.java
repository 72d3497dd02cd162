package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.database.DatabaseInterface;

/**
 * Entity class for the "BrandedGames" table: a sponsor's skin of a game for a level, the dates
 * (yyyyMMdd) it runs between, the folder of its images, its settings (JSON) and how often it was
 * played here today, this week and overall.
 */
public class BrandedGamesDB {

    public static final String TABLE_NAME = "BrandedGames";

    public String level;
    public int gameType;
    public String startDate;
    public String endDate;
    public String fileName;
    public String data;
    public int localDaily;
    public int localWeekly;
    public int localOveral;

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (level TEXT, game_type INTEGER, start_date TEXT, end_date TEXT, file_name TEXT,"
                + " data TEXT, local_daily INTEGER, local_weekly INTEGER, local_overall INTEGER, PRIMARY KEY (level, game_type))");
    }

    /**
     * Returns the skin of the game type (the task type, e.g. 1 for the two-choice quiz) for the
     * level, or null when it has none; db may be null, then one is opened.
     */
    public static BrandedGamesDB getBrandedGAmeForLevel(SQLiteDatabase db, String level, int gameType) {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
        }
        BrandedGamesDB game = null;
        Cursor cursor = db.query(TABLE_NAME, null, "level=? and game_type=?", new String[]{level, String.valueOf(gameType)}, null, null, null);
        if (cursor.moveToFirst()) {
            game = new BrandedGamesDB();
            game.level = cursor.getString(cursor.getColumnIndex("level"));
            game.gameType = cursor.getInt(cursor.getColumnIndex("game_type"));
            game.startDate = cursor.getString(cursor.getColumnIndex("start_date"));
            game.endDate = cursor.getString(cursor.getColumnIndex("end_date"));
            game.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
            game.data = cursor.getString(cursor.getColumnIndex("data"));
            game.localDaily = cursor.getInt(cursor.getColumnIndex("local_daily"));
            game.localWeekly = cursor.getInt(cursor.getColumnIndex("local_weekly"));
            game.localOveral = cursor.getInt(cursor.getColumnIndex("local_overall"));
        }
        cursor.close();
        return game;
    }

    /**
     * Stores the skin with its play counts, replacing its stored row; db may be null, then one
     * is opened.
     */
    public static void update(SQLiteDatabase db, BrandedGamesDB game) {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }
        ContentValues values = new ContentValues();
        values.put("level", game.level);
        values.put("game_type", game.gameType);
        values.put("start_date", game.startDate);
        values.put("end_date", game.endDate);
        values.put("file_name", game.fileName);
        values.put("data", game.data);
        values.put("local_daily", game.localDaily);
        values.put("local_weekly", game.localWeekly);
        values.put("local_overall", game.localOveral);
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public String toString() {
        return "BrandedGamesDB{level=" + level + ", gameType=" + gameType + ", " + startDate + "-" + endDate + ", fileName=" + fileName
                + ", played " + localDaily + "/" + localWeekly + "/" + localOveral + "}";
    }
}
