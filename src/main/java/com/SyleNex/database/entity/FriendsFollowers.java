/*
 * Keeps in SQLite the people the user follows or is followed by, one row per person and learning
 * language. An instance carries one row's columns in public fields. getValues turns those fields
 * into column values for add and update, and get rebuilds an instance from the first matching row.
 * Each static call opens the database afresh through database(), so no connection is held between
 * calls. getMyFriendList reads only the people marked as followed and returns a short JSON form of
 * each.
 */
package com.SyleNex.database.entity;

import com.SyleNex.common.CAUtility;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONArray;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.database.DatabaseInterface;

/**
 * One person the user follows or who follows the user, stored as a row of TableFriendsFollowers,
 * keyed by the person's hello code and the learning language.
 */
public class FriendsFollowers {

    public static final String TABLE_NAME = "TableFriendsFollowers";

    public String friendId;
    public String name;
    public String image;
    public String designation;
    public String city;
    public String country;
    public String language;
    /**
     * Together with language, this is the lookup key of get and update; the table does not enforce
     * it as unique, since _id is its only key.
     */
    public String helloCode;
    /**
     * Both flags are kept as text. getMyFriendList lists a person only when isFollowing is exactly
     * "true", so "True" or "1" are left out.
     */
    public String isFollower;
    public String isFollowing;
    public int coins;
    public int rank;
    public long createdAt;

    public FriendsFollowers() {
    }

    /**
     * Creates the table; safe to call on a database that already has it.
     */
    public static void onCreate(SQLiteDatabase database) {
        // _id INTEGER PRIMARY KEY is SQLite's rowid. getValues leaves it out, so each insert gets
        // a fresh one.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY, friend_id TEXT, name TEXT,"
                + " image TEXT, designation TEXT, city TEXT, country TEXT, language TEXT, hello_code TEXT, is_follower TEXT,"
                + " is_following TEXT, coins INTEGER, rank INTEGER, created_at INTEGER)");
    }

    public void setFriendId(String friendId) { this.friendId = friendId; }
    public void setName(String name) { this.name = name; }
    public void setImage(String image) { this.image = image; }
    public void setDesignation(String designation) { this.designation = designation; }
    public void setCity(String city) { this.city = city; }
    public void setCountry(String country) { this.country = country; }
    public void setLanguage(String language) { this.language = language; }
    public void setHelloCode(String helloCode) { this.helloCode = helloCode; }
    public void setIsFollower(String isFollower) { this.isFollower = isFollower; }
    public void setIsFollowing(String isFollowing) { this.isFollowing = isFollowing; }
    public void setCoins(int coins) { this.coins = coins; }
    public void setRank(int rank) { this.rank = rank; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }

    /**
     * Maps every field except _id to its column. In update this rewrites hello_code and language
     * with the same values the row is selected by.
     */
    private ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("friend_id", friendId);
        values.put("name", name);
        values.put("image", image);
        values.put("designation", designation);
        values.put("city", city);
        values.put("country", country);
        values.put("language", language);
        values.put("hello_code", helloCode);
        values.put("is_follower", isFollower);
        values.put("is_following", isFollowing);
        values.put("coins", coins);
        values.put("rank", rank);
        values.put("created_at", createdAt);
        return values;
    }

    /**
     * Builds a new DatabaseInterface on each call and returns its writable database, which is also
     * used for the reads in get and getMyFriendList.
     */
    private static SQLiteDatabase database() {
        return new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
    }

    /**
     * Returns the stored person with this hello code in this language, or null.
     */
    public static FriendsFollowers get(String helloCode, String language) {
        FriendsFollowers friend = null;
        // Only the first row found is read. If two rows share a hello code and language, which one
        // comes back depends on SQLite's row order.
        Cursor cursor = database().query(TABLE_NAME, null, "hello_code=? and language=?", new String[]{helloCode, language}, null, null, null);
        if (cursor.moveToFirst()) {
            friend = new FriendsFollowers();
            friend.friendId = cursor.getString(cursor.getColumnIndexOrThrow("friend_id"));
            friend.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            friend.image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
            friend.designation = cursor.getString(cursor.getColumnIndexOrThrow("designation"));
            friend.city = cursor.getString(cursor.getColumnIndexOrThrow("city"));
            friend.country = cursor.getString(cursor.getColumnIndexOrThrow("country"));
            friend.language = cursor.getString(cursor.getColumnIndexOrThrow("language"));
            friend.helloCode = cursor.getString(cursor.getColumnIndexOrThrow("hello_code"));
            friend.isFollower = cursor.getString(cursor.getColumnIndexOrThrow("is_follower"));
            friend.isFollowing = cursor.getString(cursor.getColumnIndexOrThrow("is_following"));
            friend.coins = cursor.getInt(cursor.getColumnIndexOrThrow("coins"));
            friend.rank = cursor.getInt(cursor.getColumnIndexOrThrow("rank"));
            friend.createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));
        }
        cursor.close();
        return friend;
    }

    /**
     * Stores a new person.
     */
    public static void add(FriendsFollowers friend) {
        // A plain insert: with nothing unique but _id, adding a person already stored leaves two
        // rows, and update then rewrites both of them.
        database().insert(TABLE_NAME, null, friend.getValues());
    }

    /**
     * Writes the person over the stored row with the same hello code and language.
     */
    public static void update(FriendsFollowers friend) {
        // If no row matches the hello code and language, nothing is written and the person is not
        // added; add is the only path that creates a row.
        database().update(TABLE_NAME, friend.getValues(), "hello_code=? and language=?", new String[]{friend.helloCode, friend.language});
    }

    /**
     * Returns the people the user follows in this language, as JSON rows (hello_code, name,
     * image, city, coins).
     */
    public static JSONArray getMyFriendList(String language) {
        JSONArray friends = new JSONArray();
        // Both arguments are exact text matches, so language must equal the stored text character
        // for character.
        Cursor cursor = database().query(TABLE_NAME, null, "language=? and is_following=?", new String[]{language, "true"}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                JSONObject friend = new JSONObject();
                try {
                    friend.put("hello_code", cursor.getString(cursor.getColumnIndexOrThrow("hello_code")));
                    friend.put("name", cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    friend.put("image", cursor.getString(cursor.getColumnIndexOrThrow("image")));
                    friend.put("city", cursor.getString(cursor.getColumnIndexOrThrow("city")));
                    friend.put("coins", cursor.getInt(cursor.getColumnIndexOrThrow("coins")));
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
                friends.put(friend);
            }
        } finally {
            cursor.close();
        }
        return friends;
    }
}
