package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class stores all the information of ChatHeadData local DB table
 */
public class ChatheadData implements Parcelable{
    /**
     * Rows are matched by id and type together on update, but the table has no key or unique
     * constraint, so the same id can be stored more than once.
     */
    public String type;
    public String id;
    public int showCountDaily;
    public int maxCountDaily;
    public int showCountWeekly;
    public int maxCountWeekly;
    public int showCountOverall;
    public int maxCountOverall;
    public String data;

    public ChatheadData(String type, String id, int showCountDaily, int maxCountDaily, int showCountWeekly, int maxCountWeekly, int showCountOverall, int maxCountOverall, String data) {        
        this.type = type;
        this.id = id;
        this.showCountDaily = showCountDaily;
        this.maxCountDaily = maxCountDaily;
        this.showCountWeekly = showCountWeekly;
        this.maxCountWeekly = maxCountWeekly;
        this.showCountOverall = showCountOverall;
        this.maxCountOverall = maxCountOverall;
        this.data = data;
    }

    /**
     * This constructor is used by CREATOR
     * @param in For copy into this Object
     */
    public ChatheadData(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; any change to one side
        // must be mirrored in the other or every later field is read shifted.
        type = in.readString();
        id = in.readString();
        showCountDaily = in.readInt();
        maxCountDaily = in.readInt();
        showCountWeekly = in.readInt();
        maxCountWeekly = in.readInt();
        showCountOverall = in.readInt();
        maxCountOverall = in.readInt();
        data = in.readString();
    }
    
    public ChatheadData(){
        
    }
    
    public static final Parcelable.Creator<ChatheadData> CREATOR = new Parcelable.Creator<ChatheadData>() {
        public ChatheadData createFromParcel(Parcel in) {
            return new ChatheadData(in);
        }

        public ChatheadData[] newArray(int size) {
            return new ChatheadData[size];
        }
    };
    
    /**
     * The keys here must equal the column names created in onCreate and read back in
     * getChatHeadObject.
     */
    public final ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("id", id);
        values.put("showCountDaily", showCountDaily);
        values.put("maxCountDaily", maxCountDaily);
        values.put("showCountWeekly", showCountWeekly);
        values.put("maxCountWeekly", maxCountWeekly);
        values.put("showCountOverall", showCountOverall);
        values.put("maxCountOverall", maxCountOverall);
        values.put("data", data);

        return values;
    }

    /**
     * This function returns string representation of ChatheadData object
     */
    @Override
    public String toString() {
        // If a put throws, the fields added before it are still returned, so the string may hold
        // only part of the object.
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("id", id);
            object.put("showCountDaily", showCountDaily);
            object.put("maxCountDaily", maxCountDaily);
            object.put("showCountWeekly", showCountWeekly);
            object.put("maxCountWeekly", maxCountWeekly);
            object.put("showCountOverall", showCountOverall);
            object.put("maxCountOverall", maxCountOverall);
            object.put("data", data);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        
        return object.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * No primary key or unique constraint is declared, so repeated add calls for one id insert
     * separate rows, and get then sees only the first one the query returns.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ChatheadData(type TEXT,id TEXT,showCountDaily INTEGER,maxCountDaily INTEGER,showCountWeekly INTEGER,maxCountWeekly INTEGER,showCountOverall INTEGER,maxCountOverall INTEGER,data TEXT)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases older than version 80 are dropped and recreated, which discards every
        // stored counter; from version 80 on, the existing table and its rows are kept.
        if (oldVersion < 80) {
            // Recreate
            db.execSQL("DROP TABLE IF EXISTS ChatheadData");
            onCreate(db);
        }
    }
    
   /**
     * This function adds a new ChatHead data into the database.
     * @param db sqlite database in writable mode
     */
    public static final boolean add(SQLiteDatabase db, String type, String id, int showCountDaily, int maxCountDaily, int showCountWeekly, int maxCountWeekly, int showCountOverall, int maxCountOverall, String data) throws JSONException{
        // A null db opens a writable database from the application context, so callers may omit
        // one.
        if (db == null) {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            db = dbHelper.getWritableDatabase();
        }
        
        return add(db, new ChatheadData(type, id, showCountDaily, maxCountDaily, showCountWeekly, maxCountWeekly, showCountOverall, maxCountOverall, data));
    }
    
    /**
     * This function adds a new ChatHead data into the database.
     * @param db sqlite database in writable mode
     * @param ChatheadData ChatheadData object to be stored
     */
    public static final boolean add(SQLiteDatabase db, ChatheadData ChatheadData) {
        if (db == null) {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            db = dbHelper.getWritableDatabase();
        }
        
        // insert returns -1 when the row could not be written, which becomes false here.
        long rowId = db.insert("ChatheadData", null, ChatheadData.getValues());
        return rowId != -1;
    }

    /**
     * Matches on id alone, whatever the type, and always opens its own readable database rather
     * than a caller's one; returns null when no row has this id.
     */
    public static ChatheadData get(String id) {
        Context context = CAApplication.getApplication();
        DatabaseInterface dbHelper = new DatabaseInterface(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] whereArgs = new String[] {id};
        Cursor cursor = db.query("ChatheadData", null, "id=?", whereArgs, null, null, null);
        ChatheadData mChatheadData = null;

        if (cursor.moveToFirst()) {
            mChatheadData = getChatHeadObject(cursor);
        }

        cursor.close();
        return mChatheadData;
    }

    /**
     * This function builds a ChatheadData object from the current cursor row.
     */
    public static ChatheadData getChatHeadObject(Cursor cursor) {
        // Reads the row the cursor is already on; the caller positions the cursor and closes it,
        // since this method neither moves nor closes it.
        ChatheadData ChatheadData = new ChatheadData();
        
        ChatheadData.type = cursor.getString(cursor.getColumnIndex("type"));
        ChatheadData.id = cursor.getString(cursor.getColumnIndex("id"));
        ChatheadData.showCountDaily = cursor.getInt(cursor.getColumnIndex("showCountDaily"));
        ChatheadData.maxCountDaily = cursor.getInt(cursor.getColumnIndex("maxCountDaily"));
        ChatheadData.showCountWeekly = cursor.getInt(cursor.getColumnIndex("showCountWeekly"));
        ChatheadData.maxCountWeekly = cursor.getInt(cursor.getColumnIndex("maxCountWeekly"));
        ChatheadData.showCountOverall = cursor.getInt(cursor.getColumnIndex("showCountOverall"));
        ChatheadData.maxCountOverall = cursor.getInt(cursor.getColumnIndex("maxCountOverall"));
        ChatheadData.data = cursor.getString(cursor.getColumnIndex("data"));
        
        return ChatheadData;
    }
    
    /**
     * This function updates the ChatheadData row corresponding to the given object's id and type.
     * @param db sqlite database in writable mode
     * @param ChatheadData ChatheadData object having updated values
     */
    public static final boolean update(SQLiteDatabase db, ChatheadData ChatheadData) {
        if(db == null) {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper  = new DatabaseInterface(context);
            db = dbHelper.getWritableDatabase();
        }
        
        // Both id and type must match, so a row stored under the same id with another type is not
        // changed and the method returns false.
        String[] whereArgs = new String[] {ChatheadData.id, ChatheadData.type};
        int numRows = db.update("ChatheadData", ChatheadData.getValues(), "id=? and type=?", whereArgs);
        boolean isUpdated = numRows > 0;
        CALogUtility.d("NewFormatPopup", "Inside update olDless: "+isUpdated);
        return isUpdated;
    }
    
    
    /**
     * This function updates the ChatHead data row corresponding to the given id, or adds a new row if none exists.
     * @param db sqlite database in writable mode
     */
    public static final boolean update(SQLiteDatabase db, String type, String id, int showCountDaily, int maxCountDaily, int showCountWeekly, int maxCountWeekly, int showCountOverall, int maxCountOverall, String data) {
        // Behaves as insert-or-update: a new row is inserted when no row with this id and type
        // exists; otherwise all fields are overwritten on the existing one.
        boolean ret = false;

        if (db == null) {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            db = dbHelper.getWritableDatabase();
        }
        // The existence check uses id only, while the write below also filters on type, so an id
        // already stored under another type falls back to inserting a new row.
        ChatheadData mChatheadData = get(id);

        CALogUtility.d("NewFormatPopup", "mChatheadData in add is " + mChatheadData);
        if (mChatheadData == null) {
            ret = add(db, new ChatheadData(type, id, showCountDaily, maxCountDaily, showCountWeekly, maxCountWeekly, showCountOverall, maxCountOverall, data));
        } else {
            mChatheadData.type = type;
            mChatheadData.id = id;
            mChatheadData.showCountDaily = showCountDaily;
            mChatheadData.maxCountDaily = maxCountDaily;
            mChatheadData.showCountWeekly = showCountWeekly;
            mChatheadData.maxCountWeekly = maxCountWeekly;
            mChatheadData.showCountOverall = showCountOverall;
            mChatheadData.maxCountOverall = maxCountOverall;
            mChatheadData.data = data;
            CALogUtility.d("NewFormatPopup", "in update case ");
            ret = update(db, mChatheadData);
            if (!ret) {
                ret = add(db, mChatheadData);
            }
        }
        return ret;
    }

    /**
     * This function resets the daily show count of all ChatHead data rows of the given type.
     * @param db sqlite database in writable mode
     * @param type type of the rows to reset
     */
    public static final void updateDailyCounters(SQLiteDatabase db, String type) {        
        // Sets showCountDaily to 0 for every row of the given type and writes back all other
        // columns unchanged; weekly and overall counts are not touched.
        boolean ret = false;
        CALogUtility.d("NewFormatPopup", "isndie updateDailyCounters "+type);
        if (db == null) {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            db = dbHelper.getWritableDatabase();
        }
        
        Cursor cursor = null;
        String[] whereArgs = new String[] {type};
        
        // The transaction wraps only the query; each update in the loop below commits on its own,
        // so a failure midway leaves earlier rows already reset.
        db.beginTransaction();
        
        try {
            cursor = db.query("ChatheadData", null, "type=?", whereArgs, null, null, null);
            db.setTransactionSuccessful();
        } catch(Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }
        
        // If the query failed the cursor stays null and nothing is reset.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    // The row is read from the cursor so that the remaining columns are written
                    // back with their stored values when only the daily count changes.
                    ChatheadData mChatheadData = getChatHeadObject(cursor);
                    
                    CALogUtility.d("NewFormatPopup", "update counter mChatheadData in add is " + mChatheadData);
                    mChatheadData.showCountDaily = 0;
 
                    CALogUtility.d("NewFormatPopup", "in update counter case ");
                    ret = update(db, mChatheadData);
                    CALogUtility.d("NewFormatPopup", "in update counter  case  st "+ret);
                }while(cursor.moveToNext());
            }
            
            cursor.close();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: type, id, the six counters, then data.
        dest.writeString(type);
        dest.writeString(id);
        dest.writeInt(showCountDaily);
        dest.writeInt(maxCountDaily);
        dest.writeInt(showCountWeekly);
        dest.writeInt(maxCountWeekly);
        dest.writeInt(showCountOverall);
        dest.writeInt(maxCountOverall);
        dest.writeString(data);
    }
}
