package com.SyleNex.database.entity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.preferences.Preferences;

/**
 * Entity class for the "UserEarnings" table: the coins a user earned in one challenge (a game's
 * level) of one kind, one row per user, kind, challenge and extra key.
 */
public class UserEarning {

    public static final String TABLE_NAME = "UserEarnings";

    /**
     * The user id of a user who is not signed in and has no device id.
     */
    public static final String UNKNOWN_USER_ID = "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB";

    /**
     * What the coins were earned with.
     */
    public enum EarnedVia {
        PRACTICE_SANGRIA, PRACTICE_SANGRIA_B2B, PRACTICE_SANGRIA_BONUS, PRACTICE_SANGRIA_B2B_BONUS,
        PRACTICE_JUMBLE_BEE, PRACTICE_JUMBLE_BEE_B2B, PRACTICE_JUMBLE_BEE_BONUS, PRACTICE_JUMBLE_BEE_B2B_BONUS,
        PRACTICE_RC, PRACTICE_RC_UNLIMITED, PRACTICE_FAST_READING, PRACTICE_FAST_READING_UNLIMITED,
        PRACTICE_READ_REPEAT_GAME, PRACTICE_READ_REPEAT_GAME_BONUS, PRACTICE_LISTEN_REPEAT_GAME, PRACTICE_LISTEN_REPEAT_GAME_BONUS,
        SPELLATHON_HW_BONUS, QUIZATHON_HW_BONUS, MULTIPLAYER_GAME, RECORD_REVIEW_BONUS, CHAT_PREMIUM_REFUND,
        QUIZ_RESPONSE_READING_COMP, QUIZ_RESPONSE_SPEED_READING, PRE_ASSESSMENT
    }

    private String userId;
    private EarnedVia earnedVia;
    private int challengeNumber;
    private String extraInfo;
    private int coins;

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (user_id TEXT, earned_via TEXT, challenge_number INTEGER, extra_info TEXT, coins INTEGER, date INTEGER,"
                + " PRIMARY KEY (user_id, earned_via, challenge_number, extra_info))");
    }

    /**
     * Reads the row that the cursor is on.
     */
    public static UserEarning fromCursor(Cursor cursor) {
        UserEarning earning = new UserEarning();
        earning.userId = cursor.getString(cursor.getColumnIndex("user_id"));
        earning.earnedVia = EarnedVia.valueOf(cursor.getString(cursor.getColumnIndex("earned_via")));
        earning.challengeNumber = cursor.getInt(cursor.getColumnIndex("challenge_number"));
        earning.extraInfo = cursor.getString(cursor.getColumnIndex("extra_info"));
        earning.coins = cursor.getInt(cursor.getColumnIndex("coins"));
        return earning;
    }

    /**
     * Returns the id that the user's earnings are kept under: the signed-in e-mail, else the
     * device's registration id, else UNKNOWN_USER_ID.
     */
    public static String getUserId(Context context) {
        return Preferences.get(context, "USER_EMAIL", Preferences.get(context, "GCM_REG_ID", UNKNOWN_USER_ID));
    }

    public int getChallengeNumber() {
        return challengeNumber;
    }
}
