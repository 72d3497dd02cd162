/*
 * Stores friend entries in a local SQLite table named TableFriends, with one instance of this
 * class per row, and carries entries between Android components as a Parcelable. Writes go through
 * getValues(), which turns the instance fields into ContentValues for add and update. Reads either
 * rebuild instances through the column-index helpers or build JSONObjects, in which friend_id is
 * renamed "email" and is_pending is renamed "isPending". Lookups match a single key against
 * friend_id or hello_code, so either column can find a row. Every data-access method gets its
 * database from a new DatabaseInterface built on CAApplication.getApplication().
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain field holder plus static table helpers, so callers can build a row in memory, pass it in a
 * Parcel, and persist it without other mapping code.
 */
public class Friends implements Parcelable {

	/**
	 * Primary key assigned by SQLite: getValues never sets it, and no query result copies it into
	 * an instance. The schema puts no unique constraint on friend_id or hello_code, so several
	 * rows can share either value, which is why get(String) returns a list.
	 */
	public static final String COLUMN_ID = "_id";

	public static final String COLUMN_FRIEND_ID = "friend_id";

	public static final String COLUMN_FRIEND_NAME = "friend_name";

	public static final String COLUMN_FRIEND_COINS = "friend_coins";

	public static final String COLUMN_FRIEND_RANK = "friend_rank";
	
	public static final String COLUMN_FRIEND_DESIGNATION = "friend_designation";
	
	public static final String COLUMN_FRIEND_CITY = "friend_city";
	
	public static final String COLUMN_FRIEND_COUNTRY = "friend_country";
	
	public static final String COLUMN_FRIEND_IMAGE = "friend_image";
	
	public static final String COLUMN_FRIEND_LANGUAGE = "friend_language";
	
	public static final String COLUMN_FRIEND_IS_PENDING = "is_pending";
	
	/**
	 * Second lookup key: every keyed query, update and delete here tests friend_id or hello_code
	 * against the bound values.
	 */
	public static final String COLUMN_FRIEND_HELLO_CODE = "hello_code";
	
	public int rank;

	/**
	 * Exported under the JSON key "email" by the three list builders, and bound as a lookup value
	 * against both key columns by the keyed methods.
	 */
	public String friendId;

	public String name;

	public int coins;
	
	public String designation;

	public String city;

	public String country;
	
	public String image;
	
	public String language;
	
	// stored in is_pending: 1 for pending entries, 0 otherwise
	public int status;

	public String helloCode;
	
	/**
	 * Must read fields in exactly the order writeToParcel writes them (friendId, name, rank,
	 * designation, city, country, coins, image, language, status, helloCode); swapping any two
	 * reads would shift every later value into the wrong field.
	 */
	public Friends(Parcel in) {
		this.friendId = in.readString();

		this.name = in.readString();

		this.rank = in.readInt();

		this.designation = in.readString();

		this.city = in.readString();

		this.country = in.readString();

		this.coins = in.readInt();

		this.image = in.readString();

		this.language = in.readString();
		
		this.status = in.readInt();

		this.helloCode = in.readString();
	}

	/**
	 * Used by the query methods, which then fill each field through its setter; until then strings
	 * are null and ints are 0.
	 */
	public Friends() {

	}

	/**
	 * Cursor.getColumnIndex returns -1 for a column the cursor lacks; every query here selects all
	 * columns, so each named column is present.
	 */
	public static final int getColumnIndex(Cursor cursor, String columnName) {
		return cursor.getColumnIndex(columnName);
	}

	public static final int getFriendIdIndex(Cursor cursor) {
		return getColumnIndex(cursor, COLUMN_FRIEND_ID);
	}

	public static final int getNameIndex(Cursor cursor) {
		return getColumnIndex(cursor, COLUMN_FRIEND_NAME);
	}

	public static final int getCoinsIndex(Cursor cursor) {
		return getColumnIndex(cursor, COLUMN_FRIEND_COINS);
	}

	public static final int getRankIndex(Cursor cursor) {
		return getColumnIndex(cursor, COLUMN_FRIEND_RANK);
	}
	
	public static final int getDesignationIndex(Cursor cursor) {
		return getColumnIndex(cursor, COLUMN_FRIEND_DESIGNATION);
	}
	
	public static final int getCityIndex(Cursor cursor) {
		return getColumnIndex(cursor, COLUMN_FRIEND_CITY);
	}
	
	public static final int getCountryIndex(Cursor cursor) {
		return getColumnIndex(cursor, COLUMN_FRIEND_COUNTRY);
	}
	
	public static final int getStatusIndex(Cursor cursor) {
		return getColumnIndex(cursor, COLUMN_FRIEND_IS_PENDING);
	}
	
	public static final int getImageIndex(Cursor cursor) {
		return getColumnIndex(cursor, COLUMN_FRIEND_IMAGE);
	}
	
	public static final int getLanguageIndex(Cursor cursor) {
		return getColumnIndex(cursor, COLUMN_FRIEND_LANGUAGE);
	}
	
	public static final int getHelloCodeIndex(Cursor cursor) {
		return getColumnIndex(cursor, COLUMN_FRIEND_HELLO_CODE);
	}

	/**
	 * Creates TableFriends with _id as INTEGER PRIMARY KEY plus the eleven data columns. It has no
	 * IF NOT EXISTS clause, so running it on a database that already holds the table throws, and
	 * onUpgrade relies on catching that.
	 */
	public static void onCreate(SQLiteDatabase database) {

		database.execSQL("CREATE TABLE " + "TableFriends" + "(" + COLUMN_ID + " INTEGER PRIMARY KEY" + "," + COLUMN_FRIEND_ID
				+ "  TEXT" + "," + COLUMN_FRIEND_NAME + " TEXT" + "," + COLUMN_FRIEND_COINS + " INTEGER" + ","

				+ COLUMN_FRIEND_RANK + " INTEGER" + "," + COLUMN_FRIEND_DESIGNATION + " TEXT" + "," + COLUMN_FRIEND_CITY + " TEXT" + "," + COLUMN_FRIEND_COUNTRY
				+ " TEXT" + "," + COLUMN_FRIEND_IMAGE + " TEXT" + "," + COLUMN_FRIEND_LANGUAGE + " TEXT" + "," + COLUMN_FRIEND_IS_PENDING + " INTEGER" + "," + COLUMN_FRIEND_HELLO_CODE + " TEXT" + ")");

	}

	/**
	 * For any oldVersion from 1 to 33 it only tries to create the table, and it does nothing for
	 * other versions. Existing rows and columns are never altered. For example, oldVersion 20 with
	 * the table present makes CREATE TABLE throw, and the catch below swallows it.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		switch (oldVersion) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
			try {
				onCreate(database);
			} catch (Throwable e) {
				// The failure is reported only when debug mode is on; otherwise the upgrade
				// continues silently.
				if (CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(e);
				}
			}
		}

	}

	/**
	 * Maps all eleven data columns, leaving out _id. Null string fields become SQL NULL, and the
	 * int fields are always written, so an unset coins or rank is stored as 0.
	 */
	public final ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put(COLUMN_FRIEND_ID, friendId);
		values.put(COLUMN_FRIEND_NAME, name);
		values.put(COLUMN_FRIEND_RANK, rank);
		values.put(COLUMN_FRIEND_DESIGNATION, designation);
		values.put(COLUMN_FRIEND_CITY, city);
		values.put(COLUMN_FRIEND_COUNTRY, country);
		values.put(COLUMN_FRIEND_COINS, coins);
		values.put(COLUMN_FRIEND_IMAGE, image);
		values.put(COLUMN_FRIEND_LANGUAGE, language);
		values.put(COLUMN_FRIEND_IS_PENDING, status);
		values.put(COLUMN_FRIEND_HELLO_CODE, helloCode);
		return values;
	}

	/**
	 * Single insert with no transaction and no prior lookup. CONFLICT_IGNORE only affects
	 * constraints the table has, so a second call with the same friendId adds another row; use
	 * update() to replace an existing entry.
	 */
	public static void add(Friends bean) {
		SQLiteDatabase database = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
		database.insertWithOnConflict("TableFriends", null, bean.getValues(), SQLiteDatabase.CONFLICT_IGNORE);

	}

	/**
	 * Upsert: the lookup and the write run in one transaction, so they commit together. Any
	 * Throwable is swallowed, and endTransaction then runs without setTransactionSuccessful, which
	 * rolls back the write. If friendId and helloCode are both null, the keys are null and the
	 * query throws, which ends in that rollback.
	 */
	public static void update(Friends bean) {
		SQLiteDatabase database = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
		database.beginTransaction();
		try {
			// A row counts as existing when its friend_id equals friendId or its hello_code equals
			// helloCode. Query bind values must not be null, so a missing key is matched by the
			// other one.
			String[] keys = { bean.getFriendId() != null ? bean.getFriendId() : bean.getHelloCode(), bean.getHelloCode() != null ? bean.getHelloCode() : bean.getFriendId() };
			// Example: friendId "a" with helloCode null gives keys {"a","a"}, matching rows whose
			// friend_id or hello_code is "a".
			Cursor cursor = database.query("TableFriends", null, Friends.COLUMN_FRIEND_ID + "=? or " + Friends.COLUMN_FRIEND_HELLO_CODE + "=?", keys, null, null, null);
			if (cursor.moveToFirst()) {  // Entry exist in Friend table, update only
				cursor.close();
				// Updates every matching row, so if friend_id matches one row and hello_code
				// another, both are overwritten with the same values.
				database.update("TableFriends", bean.getValues(), Friends.COLUMN_FRIEND_ID + "=? or " + Friends.COLUMN_FRIEND_HELLO_CODE + "=?", keys);
			} else {  // Entry doesn't exist, create a new one
				cursor.close();
				database.insertWithOnConflict("TableFriends", null, bean.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
			}
			// Only reached when the query and the write did not throw; without it endTransaction
			// would discard the change.
			database.setTransactionSuccessful();

		} catch (Throwable e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Sets the coins value and also clears the pending flag to 0, so an entry updated here moves
	 * from the pending list to getMyFriendList. The friendId is matched against both friend_id and
	 * hello_code. Returns the number of rows changed: 0 when nothing matches or a
	 * SecurityException is caught. Other exceptions still end the transaction in the finally block
	 * and then reach the caller.
	 */
	public static int updateFriendCoins(String friendId, String coins) {
		SQLiteDatabase database = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
		int updateCount = 0;
		try {
			database.beginTransactionNonExclusive();
			String[] bindArgs = {friendId, friendId};
			ContentValues values = new ContentValues();
			// coins arrives as text; with the column's INTEGER affinity, SQLite stores numeric
			// text such as "120" as the integer 120.
			values.put(COLUMN_FRIEND_COINS, coins);
			values.put(COLUMN_FRIEND_IS_PENDING, 0);
			updateCount = database.update("TableFriends", values, COLUMN_FRIEND_ID + "=? or " + Friends.COLUMN_FRIEND_HELLO_CODE + "=?", bindArgs);
			database.setTransactionSuccessful();
		} catch (SecurityException e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
		return updateCount;
	}

	/**
	 * Returns every row whose friend_id or hello_code equals id, in the order SQLite yields them,
	 * or an empty list when none match. id must be non-null because it is a bind value.
	 */
	public static ArrayList<Friends> get(String id) {
		ArrayList<Friends> beans = new ArrayList<Friends>();
		SQLiteDatabase database = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
		Cursor c = database.query("TableFriends", null, Friends.COLUMN_FRIEND_ID + "=? or " + Friends.COLUMN_FRIEND_HELLO_CODE + "=?", new String[] { id, id }, null, null, null);

		if (c.moveToFirst()) {
			do {
				Friends friendsBean = new Friends();
				friendsBean.setFriendId(c.getString(Friends.getFriendIdIndex(c)));
				friendsBean.setName(c.getString(Friends.getNameIndex(c)));
				friendsBean.setRank(c.getInt(Friends.getRankIndex(c)));
				friendsBean.setDesignation(c.getString(Friends.getDesignationIndex(c)));
				friendsBean.setCity(c.getString(Friends.getCityIndex(c)));
				friendsBean.setCountry(c.getString(Friends.getCountryIndex(c)));
				friendsBean.setCoins(c.getInt(Friends.getCoinsIndex(c)));
				friendsBean.setImage(c.getString(Friends.getImageIndex(c)));
				friendsBean.setLanguage(c.getString(Friends.getLanguageIndex(c)));
				friendsBean.setStatus(c.getInt(Friends.getStatusIndex(c)));
				friendsBean.setHelloCode(c.getString(Friends.getHelloCodeIndex(c)));
				beans.add(friendsBean);
			} while (c.moveToNext());
		}
		c.close();
		return beans;
	}

	/**
	 * Matches id against both key columns and builds an instance from the first row only; returns
	 * null when no row matches.
	 */
	public static Friends get(String id, String id2) {
		Friends friendsBean = null;
		String[] param = {id, id};
		SQLiteDatabase database = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
		Cursor cursor = database.query("TableFriends", null, COLUMN_FRIEND_ID + "=? or " + COLUMN_FRIEND_HELLO_CODE + "=?", param, null, null, null);

		if (cursor.moveToFirst()) {
			friendsBean = new Friends();
			friendsBean.setFriendId(cursor.getString(Friends.getFriendIdIndex(cursor)));
			friendsBean.setName(cursor.getString(Friends.getNameIndex(cursor)));
			friendsBean.setRank(cursor.getInt(Friends.getRankIndex(cursor)));
			friendsBean.setDesignation(cursor.getString(Friends.getDesignationIndex(cursor)));
			friendsBean.setCity(cursor.getString(Friends.getCityIndex(cursor)));
			friendsBean.setCountry(cursor.getString(Friends.getCountryIndex(cursor)));
			friendsBean.setCoins(cursor.getInt(Friends.getCoinsIndex(cursor)));
			friendsBean.setImage(cursor.getString(Friends.getImageIndex(cursor)));
			friendsBean.setLanguage(cursor.getString(Friends.getLanguageIndex(cursor)));
			friendsBean.setStatus(cursor.getInt(Friends.getStatusIndex(cursor)));
			friendsBean.setHelloCode(cursor.getString(Friends.getHelloCodeIndex(cursor)));
		}
		cursor.close();
		return friendsBean;
	}

	/**
	 * Reads every row with no WHERE or ORDER BY, so the list order is whatever SQLite returns; an
	 * empty table gives an empty list.
	 */
	public static ArrayList<Friends> getAll() {
		ArrayList<Friends> beans = new ArrayList<Friends>();
		SQLiteDatabase database = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
		Cursor c = database.query("TableFriends", null, null, null, null, null, null);

		if (c.moveToFirst()) {
			do {
				Friends friendsBean = new Friends();
				friendsBean.setFriendId(c.getString(Friends.getFriendIdIndex(c)));
				friendsBean.setName(c.getString(Friends.getNameIndex(c)));
				friendsBean.setRank(c.getInt(Friends.getRankIndex(c)));
				friendsBean.setDesignation(c.getString(Friends.getDesignationIndex(c)));
				friendsBean.setCity(c.getString(Friends.getCityIndex(c)));
				friendsBean.setCountry(c.getString(Friends.getCountryIndex(c)));
				friendsBean.setCoins(c.getInt(Friends.getCoinsIndex(c)));
				friendsBean.setImage(c.getString(Friends.getImageIndex(c)));
				friendsBean.setLanguage(c.getString(Friends.getLanguageIndex(c)));
				friendsBean.setStatus(c.getInt(Friends.getStatusIndex(c)));
				friendsBean.setHelloCode(c.getString(Friends.getHelloCodeIndex(c)));
				beans.add(friendsBean);
			} while (c.moveToNext());
		}
		c.close();

		return beans;
	}

	/**
	 * Builds a JSON array of every row, highest coins first. Only the query is inside the
	 * transaction; the cursor is read after endTransaction. If the query throws, the cursor stays
	 * null and an empty array is returned.
	 */
	public static JSONArray getFriendList(String sort) {
		SQLiteDatabase readableDatabase = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
		Cursor cursor = null;
		JSONArray friendList = new JSONArray();

		try {
			// begin the transaction
			readableDatabase.beginTransaction();
			try {
				// Example: rows with coins 50, 120 and 80 come out as 120, 80, 50.
				String orderBy = Friends.COLUMN_FRIEND_COINS + " DESC";
				// DISTINCT is applied over all columns including the unique _id, so every row is
				// kept.
				cursor = readableDatabase.query(true, "TableFriends", null, null, null, null, null, orderBy, null);
				readableDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			} finally {
				// end the transaction
				readableDatabase.endTransaction();
			}

			// Needed because a failed query leaves cursor null rather than empty.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					JSONObject friendJSON = new JSONObject();

					try {
						// The JSON key names are what consumers of these arrays see, so renaming a
						// column constant does not change them, but changing a key string here
						// does.
						friendJSON.put("email", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_ID)));
						friendJSON.put("name", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_NAME)));
						friendJSON.put("coins", cursor.getInt(cursor.getColumnIndex(Friends.COLUMN_FRIEND_COINS)));
						friendJSON.put("rank", cursor.getInt(cursor.getColumnIndex(Friends.COLUMN_FRIEND_RANK)));
						friendJSON.put("designation", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_DESIGNATION)));
						friendJSON.put("city", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_CITY)));
						friendJSON.put("country", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_COUNTRY)));
						friendJSON.put("image", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_IMAGE)));
						friendJSON.put("language", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_LANGUAGE)));
						friendJSON.put("isPending", cursor.getInt(cursor.getColumnIndex(Friends.COLUMN_FRIEND_IS_PENDING)));
						friendJSON.put("helloCode", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_HELLO_CODE)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Appended even after a JSONException, so the object keeps whichever keys were
					// put before the failing one.
					friendList.put(friendJSON);
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return friendList;
	}
	
	/**
	 * Same row-to-JSON mapping as getFriendList, limited to rows with is_pending = 1 and with no
	 * ordering. Any Exception is caught, leaving whatever objects were appended before it.
	 */
	public static JSONArray getPendingFriendList(String sort) {
		SQLiteDatabase readableDatabase = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
		Cursor cursor = null;
		JSONArray friendList = new JSONArray();

		try {
			String whereClause = Friends.COLUMN_FRIEND_IS_PENDING + "=?";
			// Bound as text; because is_pending has INTEGER affinity, SQLite converts '1' to the
			// integer 1 for the comparison.
			String whereArgs[] = {"1"};
			// begin the transaction
			readableDatabase.beginTransaction();
			try {
				cursor = readableDatabase.query(true, "TableFriends", null, whereClause, whereArgs, null, null, null, null);
				readableDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			} finally {
				// end the transaction
				readableDatabase.endTransaction();
			}

			if (cursor != null && cursor.moveToFirst()) {
				do {
					JSONObject friendJSON = new JSONObject();

					try {
						friendJSON.put("email", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_ID)));
						friendJSON.put("name", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_NAME)));
						friendJSON.put("coins", cursor.getInt(cursor.getColumnIndex(Friends.COLUMN_FRIEND_COINS)));
						friendJSON.put("rank", cursor.getInt(cursor.getColumnIndex(Friends.COLUMN_FRIEND_RANK)));
						friendJSON.put("designation", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_DESIGNATION)));
						friendJSON.put("city", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_CITY)));
						friendJSON.put("country", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_COUNTRY)));
						friendJSON.put("image", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_IMAGE)));
						friendJSON.put("language", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_LANGUAGE)));
						friendJSON.put("isPending", cursor.getInt(cursor.getColumnIndex(Friends.COLUMN_FRIEND_IS_PENDING)));
						friendJSON.put("helloCode", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_HELLO_CODE)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					friendList.put(friendJSON);
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friendList;
	}
	
	/**
	 * Same mapping as getFriendList, limited to rows with is_pending = 0 and ordered by coins
	 * descending. Entries cleared by updateFriendCoins appear here.
	 */
	public static JSONArray getMyFriendList(String sort) {
		SQLiteDatabase readableDatabase = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
		Cursor cursor = null;
		JSONArray friendList = new JSONArray();
		
		try {
			String whereClause = Friends.COLUMN_FRIEND_IS_PENDING + "=?";
			String whereArgs[] = {"0"};
			// begin the transaction
			readableDatabase.beginTransaction();
			try {
				String orderBy = Friends.COLUMN_FRIEND_COINS + " DESC";
				cursor = readableDatabase.query(true, "TableFriends", null, whereClause, whereArgs, null, null, orderBy, null);
				readableDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			} finally {
				// end the transaction
				readableDatabase.endTransaction();
			}
			
			if (cursor != null && cursor.moveToFirst()) {
				do {
					JSONObject friendJSON = new JSONObject();
					
					try {
						friendJSON.put("email", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_ID)));
						friendJSON.put("name", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_NAME)));
						friendJSON.put("coins", cursor.getInt(cursor.getColumnIndex(Friends.COLUMN_FRIEND_COINS)));
						friendJSON.put("rank", cursor.getInt(cursor.getColumnIndex(Friends.COLUMN_FRIEND_RANK)));
						friendJSON.put("designation", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_DESIGNATION)));
						friendJSON.put("city", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_CITY)));
						friendJSON.put("country", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_COUNTRY)));
						friendJSON.put("image", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_IMAGE)));
						friendJSON.put("language", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_LANGUAGE)));
						friendJSON.put("isPending", cursor.getInt(cursor.getColumnIndex(Friends.COLUMN_FRIEND_IS_PENDING)));
						friendJSON.put("helloCode", cursor.getString(cursor.getColumnIndex(Friends.COLUMN_FRIEND_HELLO_CODE)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					friendList.put(friendJSON);
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return friendList;
	}

	/**
	 * Deletes every row of TableFriends inside a non-exclusive transaction. If the delete throws
	 * SQLException, the transaction ends without success and no rows are removed.
	 */
	public static void clearfriendData(String userEmail) {
		SQLiteDatabase writableDatabase = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
		try {
			writableDatabase.beginTransactionNonExclusive();
			writableDatabase.delete("TableFriends", null, null);
			writableDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			writableDatabase.endTransaction();
		}
	}
	
	/**
	 * Returns false both when nothing matches and when a SQLException is caught. friendId must be
	 * non-null, since it is always bound.
	 */
	public static boolean isFriendEntryAlreadyExist(String friendId, String helloCode) {
		boolean isFirendExist = false; 
		SQLiteDatabase readableDatabase = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
		try {
			readableDatabase.beginTransaction();
			String whereClause = COLUMN_FRIEND_ID + "=? or " + COLUMN_FRIEND_HELLO_CODE + "=?";
			// The result is true when friendId matches a friend_id or helloCode matches a
			// hello_code. Without a helloCode, friendId is matched against both columns.
			String[] whereArgs = {friendId, helloCode != null ? helloCode : friendId};
			Cursor cursor = readableDatabase.query(true, "TableFriends", null, whereClause, whereArgs, null, null, null, null);

			// Only whether a first row exists matters; the row's contents are not read.
			if (cursor.moveToFirst()) {
				isFirendExist = true;
			}
			cursor.close();
			readableDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			readableDatabase.endTransaction();
		}
		return isFirendExist;
	}
	
	/**
	 * Deletes every row whose friend_id or hello_code equals key, so a value present in both
	 * columns of different rows removes both rows. On SQLException the transaction rolls back.
	 */
	public static void removeFriend(String key) {
		SQLiteDatabase writableDatabase = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
		try {
			writableDatabase.beginTransactionNonExclusive();
            String whereClause = COLUMN_FRIEND_ID + "=? or " + COLUMN_FRIEND_HELLO_CODE + "=?";
            String[] whereArgs = {key, key};
			writableDatabase.delete("TableFriends", whereClause, whereArgs);
			writableDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			writableDatabase.endTransaction();
		}
	}

	/**
	 * @return the rank
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * @param rank
	 *            the rank to set
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param city
	 *            the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the id
	 */
	public String getFriendId() {
		return friendId;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setFriendId(String id) {
		// A null friendId makes update() fall back to helloCode for both lookup values.
		this.friendId = id;
	}

	/**
	 * @return the coins
	 */
	public int getCoins() {
		return coins;
	}

	/**
	 * @param coins
	 *            the coins to set
	 */
	public void setCoins(int coins) {
		this.coins = coins;
	}

	/**
	 * @return the designation
	 */
	public String getDesignation() {
		return designation;
	}

	/**
	 * @param designation
	 *            the designation to set
	 */
	public void setDesignation(String designation) {
		this.designation = designation;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @param language
	 *            the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the helloCode
	 */
	public String getHelloCode() {
		return helloCode;
	}

	/**
	 * @param helloCode
	 *            the helloCode to set
	 */
	public void setHelloCode(String helloCode) {
		// A null helloCode makes update() fall back to friendId for both lookup values.
		this.helloCode = helloCode;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only strings and ints, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order is the contract with Friends(Parcel); add any new field at the same position
		// in both methods.
		out.writeString(this.friendId);

		out.writeString(this.name);

		out.writeInt(this.rank);

		out.writeString(this.designation);

		out.writeString(this.city);

		out.writeString(this.country);

		out.writeInt(this.coins);

		out.writeString(this.image);

		out.writeString(this.language);

		out.writeInt(this.status);

		out.writeString(this.helloCode);
	}

	/**
	 * Parcelable.Creator that Android uses to rebuild instances from a Parcel through
	 * Friends(Parcel), and to allocate typed arrays through newArray.
	 */
	public static final Parcelable.Creator<Friends> CREATOR = new Parcelable.Creator<Friends>() {
		@Override
		public Friends createFromParcel(Parcel in) {
			return new Friends(in);
		}

		@Override
		public Friends[] newArray(int size) {
			return new Friends[size];
		}
	};
}
