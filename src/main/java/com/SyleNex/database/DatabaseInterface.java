package com.SyleNex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.SyleNex.database.entity.ChatPremium;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.database.entity.ActivitySession;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.AudioTest;
import com.SyleNex.database.entity.BrandedGamesDB;
import com.SyleNex.database.entity.CustomConversationDB;
import com.SyleNex.database.entity.Audios;
import com.SyleNex.database.entity.Bookmark;
import com.SyleNex.database.entity.BookmarkFolder;
import com.SyleNex.database.entity.ChatheadData;
import com.SyleNex.database.entity.ChooseWordOfTheDayGameDB;
import com.SyleNex.database.entity.EnglishTest;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.ChatTeacherTopicsDB;
import com.SyleNex.database.entity.ForumLogDB;
import com.SyleNex.database.entity.Friends;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.PayWithCash;
import com.SyleNex.database.entity.Payment;
import com.SyleNex.database.entity.PaymentHistory;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.RecordFeedback;
import com.SyleNex.database.entity.Resume;
import com.SyleNex.database.entity.ResumeService;
import com.SyleNex.database.entity.SpeakingGame;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.TacoContent;
import com.SyleNex.database.entity.UserEarning;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's database. Every entity keeps its rows in its own table, which the entity creates and
 * upgrades; this class also keeps the user's earnings and lessons.
 */
public class DatabaseInterface extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "app_database.db";

    /**
     * At least as high as the highest version that an entity's upgrade steps test.
     */
    public static final int DATABASE_VERSION = 107;

    public static final String ARTICLES_TABLE = "Articles";
    public static final String VIDEOS_TABLE = "Videos";
    public static final String USER_WORDS_TABLE = "UserWords";
    public static final String DICTIONARY_TABLE = "Dictionary";

    /**
     * The difficulties that the lists filter by, in the order of their filter rows.
     */
    private static final String[] DIFFICULTIES = {"Easy", "Moderate", "Difficult"};

    /**
     * The context is only handed on, so that a caller may build this before its context is set.
     */
    private final Context context;

    public DatabaseInterface(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        VideoQuestion.onCreate(db);
        ActivitySession.onCreate(db);
        AudioTest.onCreate(db);
        Bookmark.onCreate(db);
        BookmarkFolder.onCreate(db);
        ChatheadData.onCreate(db);
        ChooseWordOfTheDayGameDB.onCreate(db);
        EnglishTest.onCreate(db);
        ForumLogDB.onCreate(db);
        Friends.onCreate(db);
        FriendsFollowers.onCreate(db);
        TeacherSessionInfo.onCreate(db);
        ChatTeacherTopicsDB.onCreate(db);
        HelplineCategory.onCreate(db);
        HelplineData.onCreate(db);
        ChatPremium.onCreate(db);
        PayWithCash.onCreate(db);
        Payment.onCreate(db);
        PaymentHistory.onCreate(db);
        PremiumCourse.onCreate(db);
        RecordFeedback.onCreate(db);
        Resume.onCreate(db);
        ResumeService.onCreate(db);
        UserEarning.onCreate(db);
        Lesson.onCreate(db);
        LevelTask.onCreate(db);
        AppEvent.onCreate(db);
        Audios.onCreate(db);
        SpeakingGame.onCreate(db);
        SangriaContent.onCreate(db);
        TacoContent.onCreate(db);
        AllCourses.onCreate(db);
        BrandedGamesDB.onCreate(db);
        CustomConversationDB.onCreate(db);
        createContentTable(db, ARTICLES_TABLE);
        createContentTable(db, VIDEOS_TABLE);
        db.execSQL("CREATE TABLE UserLessons (user_id TEXT, lesson_number INTEGER, course_type INTEGER, status TEXT)");
        db.execSQL("CREATE TABLE " + USER_WORDS_TABLE + " (word TEXT, meaning TEXT)");
        db.execSQL("CREATE TABLE " + DICTIONARY_TABLE + " (word TEXT, word_language TEXT, meaning TEXT, meaning_language TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        VideoQuestion.onUpgrade(db, oldVersion, newVersion);
        ActivitySession.onUpgrade(db, oldVersion, newVersion);
        AudioTest.onUpgrade(db, oldVersion, newVersion);
        Bookmark.onUpgrade(db, oldVersion, newVersion);
        BookmarkFolder.onUpgrade(db, oldVersion, newVersion);
        ChatheadData.onUpgrade(db, oldVersion, newVersion);
        ChooseWordOfTheDayGameDB.onUpgrade(db, oldVersion, newVersion);
        EnglishTest.onUpgrade(db, oldVersion, newVersion);
        ForumLogDB.onUpgrade(db, oldVersion, newVersion);
        Friends.onUpgrade(db, oldVersion, newVersion);
        FriendsFollowers.onCreate(db);
        TeacherSessionInfo.onCreate(db);
        ChatTeacherTopicsDB.onCreate(db);
        HelplineCategory.onCreate(db);
        HelplineData.onCreate(db);
        ChatPremium.onCreate(db);
        PayWithCash.onUpgrade(db, oldVersion, newVersion);
        Payment.onUpgrade(db, oldVersion, newVersion);
        PaymentHistory.onUpgrade(db, oldVersion, newVersion);
        PremiumCourse.onUpgrade(db, oldVersion, newVersion);
        RecordFeedback.onUpgrade(db, oldVersion, newVersion);
        Resume.onUpgrade(db, oldVersion, newVersion);
        ResumeService.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Closes this handle, so that the next open reads the database afresh, e.g. after the user
     * changed.
     */
    public void forceReloadDatabaseHandler() {
        close();
    }

    /**
     * Returns the numbers of the lessons of the course type that the user bought.
     */
    public JSONArray getPuchasedLesson(String userId, int courseType) {
        return getUserLessons("user_id=? and course_type=? and status='purchased'", new String[]{userId, String.valueOf(courseType)});
    }

    /**
     * Returns the numbers of the lessons of the course type that are completed.
     */
    public JSONArray getCompletedLessons(int courseType) {
        return getUserLessons("course_type=? and status='completed'", new String[]{String.valueOf(courseType)});
    }

    private JSONArray getUserLessons(String selection, String[] selectionArgs) {
        JSONArray lessons = new JSONArray();
        Cursor cursor = getReadableDatabase().query("UserLessons", new String[]{"lesson_number"}, selection, selectionArgs, null, null, "lesson_number");
        while (cursor.moveToNext()) {
            lessons.put(cursor.getInt(0));
        }
        cursor.close();
        return lessons;
    }

    /**
     * Returns the words the user saved, [{"word", "meaning"}], in the order they were saved; each
     * meaning URL-encoded, as it is stored.
     */
    public JSONArray getUserWords() {
        JSONArray words = new JSONArray();
        Cursor cursor = getReadableDatabase().query(USER_WORDS_TABLE, new String[]{"word", "meaning"}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                words.put(new JSONObject().put("word", cursor.getString(0)).put("meaning", cursor.getString(1)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return words;
    }

    /**
     * Returns the meaning in the meaning's language of the word of the word's language, from the
     * stored dictionary; null when the dictionary lacks it.
     */
    public String getDictionaryMeaningFromTable(String word, String wordLanguage, String meaningLanguage) {
        String meaning = null;
        Cursor cursor = getReadableDatabase().query(DICTIONARY_TABLE, new String[]{"meaning"}, "word=? and word_language=? and meaning_language=?",
                new String[]{word, wordLanguage, meaningLanguage}, null, null, null);
        if (cursor.moveToFirst()) {
            meaning = cursor.getString(0);
        }
        cursor.close();
        return meaning;
    }

    /**
     * Returns the user's earnings of one kind, for every challenge.
     */
    public ArrayList<UserEarning> getUserEarnings(String userId, UserEarning.EarnedVia earnedVia) {
        ArrayList<UserEarning> earnings = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(UserEarning.TABLE_NAME, null, "user_id=? and earned_via=?", new String[]{userId, earnedVia.name()}, null, null, "challenge_number");
        while (cursor.moveToNext()) {
            earnings.add(UserEarning.fromCursor(cursor));
        }
        cursor.close();
        return earnings;
    }

    /**
     * Returns the coins stored for the user's challenge, or -1 when there is no earlier score.
     */
    public int getUserEarningCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber) {
        return getUserEarningCoins(userId, earnedVia, challengeNumber, "");
    }

    /**
     * Returns the coins stored for the user's challenge with the given extra key (e.g. the
     * organization), or -1 when there is no earlier score.
     */
    public int getUserEarningCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, String extraInfo) {
        int coins = -1;
        Cursor cursor = getReadableDatabase().query(UserEarning.TABLE_NAME, new String[]{"coins"}, "user_id=? and earned_via=? and challenge_number=? and extra_info=?",
                new String[]{userId, earnedVia.name(), String.valueOf(challengeNumber), extraInfo}, null, null, null);
        if (cursor.moveToFirst()) {
            coins = cursor.getInt(0);
        }
        cursor.close();
        return coins;
    }

    /**
     * Stores the coins for the user's challenge, replacing what was stored.
     */
    public void updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int coins) {
        updateUserCoins(userId, earnedVia, challengeNumber, coins, "");
    }

    /**
     * Stores the coins for the user's challenge with the given extra key, replacing what was
     * stored.
     */
    public void updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int coins, String extraInfo) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("earned_via", earnedVia.name());
        values.put("challenge_number", challengeNumber);
        values.put("extra_info", extraInfo);
        values.put("coins", coins);
        values.put("date", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(UserEarning.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the coins for the user's challenge earned in the organization's course, replacing
     * what was stored; the organization is kept as the extra key, as the text form does.
     */
    public void updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int coins, int organization) {
        updateUserCoins(userId, earnedVia, challengeNumber, coins, String.valueOf(organization));
    }

    /**
     * Stores the coins the user earned once for the extra key (e.g. a refunded question),
     * replacing the row stored for the same key.
     */
    public void updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, String extraInfo, int coins) {
        addUserCoins(userId, earnedVia, extraInfo, coins);
    }

    /**
     * Stores an event of the app, to be sent later.
     */
    public void addAppEvent(AppEvent.Category category, String action, String value, int syncStatus, long timeMs) {
        ContentValues values = new ContentValues();
        values.put("category", category.name());
        values.put("action", action);
        values.put("value", value);
        values.put("sync_status", syncStatus);
        values.put("time", timeMs);
        getWritableDatabase().insert(AppEvent.TABLE_NAME, null, values);
    }

    /**
     * Stores coins the user earned once, e.g. for a chat message: a new row for the extra key,
     * which replaces the one stored for the same key.
     */
    public void addUserCoins(String userId, UserEarning.EarnedVia earnedVia, String extraInfo, int coins) {
        updateUserCoins(userId, earnedVia, 0, coins, extraInfo == null ? "" : extraInfo);
    }

    /**
     * Returns the fast-reading level {"Level", "data": [passages]} of the asset
     * fastreading_game_json.zip; a level it lacks has no passages.
     */
    public JSONObject getLocalFastReadingObjectByLevel(int level) {
        try {
            JSONArray levels = new JSONArray(readZippedAsset("fastreading_game_json.zip", "fastreading_game_json.json"));
            for (int i = 0; i < levels.length(); i++) {
                if (levels.getJSONObject(i).optString("Level").equals(String.valueOf(level))) {
                    return levels.getJSONObject(i);
                }
            }
            return new JSONObject().put("Level", String.valueOf(level)).put("data", new JSONArray());
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("The fast-reading asset can't be read", e);
        }
    }

    /**
     * Returns the reading-comprehension levels {"data": [levels]} of the asset
     * reading_comprehension.json.
     */
    public JSONObject getLocalReadingComprehensionObject() {
        try (InputStream in = context.getAssets().open("reading_comprehension.json")) {
            return new JSONObject(new String(readAll(in), "UTF-8"));
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("The reading-comprehension asset can't be read", e);
        }
    }

    /**
     * Returns reading-comprehension level n (from 1): {"RCText", "Questions"}; a level past the
     * last is empty.
     */
    public JSONObject getLocalReadingComprehensionObjectByLevel(int level) {
        JSONObject levelObject = getLocalReadingComprehensionObject().optJSONArray("data").optJSONObject(level - 1);
        return levelObject == null ? new JSONObject() : levelObject;
    }

    private String readZippedAsset(String zipName, String entryName) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(zipName))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().equals(entryName)) {
                    return new String(readAll(zip), "UTF-8");
                }
            }
        }
        throw new IOException(entryName + " is not in " + zipName);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Creates a table of content rows (articles, audios, videos): each row's JSON as the server
     * sends it, keyed by its id, with its date and difficulty to sort and filter by.
     */
    public static void createContentTable(SQLiteDatabase db, String table) {
        db.execSQL("CREATE TABLE " + table + " (id TEXT PRIMARY KEY, date TEXT, difficulty TEXT, data TEXT)");
    }

    /**
     * Stores the content rows, each replacing the stored row of the same id.
     */
    public void storeContentRows(String table, JSONArray rows) throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("id", row.getString("id"));
                values.put("date", row.optString("date"));
                values.put("difficulty", row.optString("difficulty"));
                values.put("data", row.toString());
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the table's content rows, newest first; with a difficulty index (0 Easy, 1
     * Moderate, 2 Difficult) only the rows of that difficulty.
     */
    public JSONArray getContentRows(String table, int difficultyIndex) {
        String selection = difficultyIndex < 0 ? null : "difficulty=?";
        String[] selectionArgs = difficultyIndex < 0 ? null : new String[]{DIFFICULTIES[difficultyIndex]};
        return readRows(getReadableDatabase().query(table, new String[]{"data"}, selection, selectionArgs, null, null, "date DESC"), null);
    }

    /**
     * Returns the table's content rows from Easy to Difficult, newest first within a difficulty.
     */
    public JSONArray getContentRowsByDifficulty(String table) {
        return readRows(getReadableDatabase().rawQuery("SELECT data FROM " + table + " ORDER BY CASE difficulty WHEN ? THEN 0 WHEN ? THEN 1 WHEN ? THEN 2 ELSE 3 END, date DESC", DIFFICULTIES), null);
    }

    /**
     * Reads the rows' JSON data and closes the cursor; with a language, only the rows in it (a row
     * that names no language counts as English).
     */
    private static JSONArray readRows(Cursor cursor, String language) {
        JSONArray rows = new JSONArray();
        try {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject(cursor.getString(0));
                if (language == null || row.optString("language", "english").equalsIgnoreCase(language)) {
                    rows.put(row);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    public JSONArray getArticleDataFromTable() {
        return getContentRows(ARTICLES_TABLE, -1);
    }

    public JSONArray getArticleDataSortyByDateFromTable() {
        return getContentRows(ARTICLES_TABLE, -1);
    }

    public JSONArray getArticleDataFilterByDifficultyFromTable(int difficultyIndex) {
        return getContentRows(ARTICLES_TABLE, difficultyIndex);
    }

    /**
     * Returns the article of the id in the language (an article that names no language counts as
     * English), as a one-row array; empty when there is none.
     */
    public JSONArray getArticleCompleteDataOfIdFromTable(String id, String language) {
        return readRows(getReadableDatabase().query(ARTICLES_TABLE, new String[]{"data"}, "id=?", new String[]{id}, null, null, null), language);
    }

    public JSONArray getVideoDataFromTable() {
        return getContentRows(VIDEOS_TABLE, -1);
    }

    public JSONArray getVideoDataFilterByDateFromTable() {
        return getContentRows(VIDEOS_TABLE, -1);
    }

    public JSONArray getVideoDataSortByDifficultyFromTable(int difficultyIndex) {
        return getContentRows(VIDEOS_TABLE, difficultyIndex);
    }

    /**
     * Returns the two-choice quiz words of the lesson of the organization's course,
     * {"SangriaWords": [{question, rightAnswer, worngAnswer1, worngAnswer2}]}, or null when none
     * are saved for it.
     */
    public JSONObject getLocalLessonSangriaData(int lesson, int organization) {
        return getLessonContent(SangriaContent.TABLE_NAME, lesson, organization);
    }

    /**
     * Returns the two-choice quiz words saved for every lesson of the organization's course, as
     * the text of one JSON array; "[]" when none are saved.
     */
    public String getLocalUserSangriaData(int organization) {
        JSONArray words = new JSONArray();
        for (JSONObject lesson : getCourseContent(SangriaContent.TABLE_NAME, organization)) {
            JSONArray lessonWords = lesson.optJSONArray("SangriaWords");
            for (int i = 0; lessonWords != null && i < lessonWords.length(); i++) {
                words.put(lessonWords.opt(i));
            }
        }
        return words.toString();
    }

    /**
     * Returns the spelling-bee words of the lesson of the organization's course,
     * {"SpellathonWords": "word^meaning^..."}, or null when none are saved for it.
     */
    public JSONObject getLocalLessonTacoObject(int lesson, int organization) {
        return getLessonContent(TacoContent.TABLE_NAME, lesson, organization);
    }

    /**
     * Returns the spelling-bee words saved for every lesson of the organization's course, as
     * "word^meaning^word^meaning..."; "" when none are saved.
     */
    public String getLocalUserTacoObject(int organization) {
        StringBuilder words = new StringBuilder();
        for (JSONObject lesson : getCourseContent(TacoContent.TABLE_NAME, organization)) {
            String lessonWords = lesson.optString("SpellathonWords");
            if (!lessonWords.isEmpty()) {
                words.append(words.length() > 0 ? "^" : "").append(lessonWords);
            }
        }
        return words.toString();
    }

    /**
     * Creates a table of lesson content (quiz or spelling-bee words): one row per lesson of an
     * organization's course, its JSON as the course content gives it.
     */
    public static void createLessonContentTable(SQLiteDatabase db, String table) {
        db.execSQL("CREATE TABLE " + table + " (organization INTEGER, level INTEGER, data TEXT, PRIMARY KEY (organization, level))");
    }

    /**
     * Stores the item ({"Level", ...}) as its lesson's row for the organization, replacing what
     * was stored for that lesson.
     */
    public void storeLessonContent(String table, JSONObject item, int organization) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("organization", organization);
        values.put("level", item.getInt("Level"));
        values.put("data", item.toString());
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private JSONObject getLessonContent(String table, int lesson, int organization) {
        Cursor cursor = getReadableDatabase().query(table, new String[]{"data"}, "organization=? and level=?",
                new String[]{String.valueOf(organization), String.valueOf(lesson)}, null, null, null);
        try {
            return cursor.moveToFirst() ? new JSONObject(cursor.getString(0)) : null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
    }

    private ArrayList<JSONObject> getCourseContent(String table, int organization) {
        ArrayList<JSONObject> lessons = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{"data"}, "organization=?",
                new String[]{String.valueOf(organization)}, null, null, "level");
        try {
            while (cursor.moveToNext()) {
                lessons.add(new JSONObject(cursor.getString(0)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return lessons;
    }
}
