package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

/**
 * Entity class for the "SpeakingGame" table: one answered question of a speaking game (its
 * recording and the scoring service's reply), keyed by the game's data source, level and
 * question. Status 0 means the recording still has to be submitted, 1 that the service took it.
 */
public class SpeakingGame {

    public static final String TABLE_NAME = "SpeakingGame";

    public int status;
    public int level;
    public int questionId;
    public int serialNumber;
    public String dataSource;
    public String audioPath;
    public String response;

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (data_source TEXT, level INTEGER, question_id INTEGER, serial_number INTEGER,"
                + " status INTEGER, audio_path TEXT, response TEXT, PRIMARY KEY (data_source, level, question_id))");
    }

    /**
     * Returns the answer to the question of the source's level, or null when there is none.
     */
    public static SpeakingGame get(String dataSource, int level, int questionId) {
        ArrayList<SpeakingGame> rows = query("data_source=? and level=? and question_id=?",
                dataSource, String.valueOf(level), String.valueOf(questionId));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Stores the answer, replacing one to the same question.
     */
    public static void add(SpeakingGame game) {
        database().insertWithOnConflict(TABLE_NAME, null, game.toValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Writes the answer over the stored one to the same question.
     */
    public static void update(SpeakingGame game) {
        database().update(TABLE_NAME, game.toValues(), "data_source=? and level=? and question_id=?",
                new String[]{game.dataSource, String.valueOf(game.level), String.valueOf(game.questionId)});
    }

    /**
     * Returns the source's answers whose recording still has to be submitted (status 0).
     */
    public static ArrayList<SpeakingGame> getAllNotSubmitted(String dataSource) {
        return query("data_source=? and status=?", dataSource, "0");
    }

    /**
     * Returns the source's answers that the service has not taken yet: every status but 1.
     */
    public static ArrayList<SpeakingGame> getAllNotSync(String dataSource) {
        return query("data_source=? and status<>?", dataSource, "1");
    }

    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("data_source", dataSource);
        values.put("level", level);
        values.put("question_id", questionId);
        values.put("serial_number", serialNumber);
        values.put("status", status);
        values.put("audio_path", audioPath);
        values.put("response", response);
        return values;
    }

    private static SQLiteDatabase database() {
        return new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
    }

    private static ArrayList<SpeakingGame> query(String selection, String... selectionArgs) {
        ArrayList<SpeakingGame> rows = new ArrayList<>();
        Cursor cursor = database().query(TABLE_NAME, null, selection, selectionArgs, null, null, "level, serial_number");
        try {
            while (cursor.moveToNext()) {
                SpeakingGame game = new SpeakingGame();
                game.dataSource = cursor.getString(cursor.getColumnIndex("data_source"));
                game.level = cursor.getInt(cursor.getColumnIndex("level"));
                game.questionId = cursor.getInt(cursor.getColumnIndex("question_id"));
                game.serialNumber = cursor.getInt(cursor.getColumnIndex("serial_number"));
                game.status = cursor.getInt(cursor.getColumnIndex("status"));
                game.audioPath = cursor.getString(cursor.getColumnIndex("audio_path"));
                game.response = cursor.getString(cursor.getColumnIndex("response"));
                rows.add(game);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
