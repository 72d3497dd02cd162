/*
 * Maps feedback records to rows of the recordfeedback SQLite table and carries them between
 * Android components as Parcels. onCreate and onUpgrade act on a database handed in by the caller.
 * add, update and the two get methods each open the database through a new DatabaseInterface built
 * on the application context. Writes turn fields into columns with getValues, and reads rebuild
 * objects from cursor rows through the column-index helpers. Rows are looked up by the pair
 * question_id and question_number, but the schema does not make that pair unique, so update is the
 * path that checks for an existing row before writing.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

/**
 * Entity class for "recordfeedback" table.
 * Table stores user record feedback.
 * 
 */
public class RecordFeedback implements Parcelable {
    /**
     * Together with questionNumber, this picks out a row for get and update; it is stored in the
     * question_id column.
     */
    public String  questionId;
    public int questionNumber;
    public String  date;
    public String  timeStamp;
    public String  title;
    public String  description;
    public String  comments;
    public String  language;
    /**
     * Stored in the audio_path column, not in a column named path.
     */
    public String    path;
    /**
     * Stored as INTEGER in the status column. setStatus accepts any int, while the constants below
     * define the values 0, 1 and 2.
     */
    public int status;
    
    public final static int UNSUBMITTED = 0;
    public final static int SUBMITTED = 1;
    public final static int REVIEWED = 2;
    
    /**
     * Empty object for the cursor readers, which fill every field through the setters.
     */
    public RecordFeedback() {
    }

    /**
     * Thin wrapper over Cursor.getColumnIndex, which returns -1 when the cursor has no column with
     * that name; every per-column helper below goes through it.
     */
    public static final int getColumnIndex(Cursor cur, String columnName) {
        return cur.getColumnIndex(columnName);
    }
    
    public static final int getQuestionIdIndex (Cursor cur) {
        return getColumnIndex(cur, "question_id");
    }
    
    public static final int getQuestionNumberIndex (Cursor cur) {
        return getColumnIndex(cur, "question_number");
    }
    
    public static final int getDateIndex (Cursor cur) {
        return getColumnIndex(cur, "date");
    }
    
    public static final int getTimeStampIndex (Cursor cur) {
        return getColumnIndex(cur, "timestamp");
    }
    
    public static final int getTitleIndex (Cursor cur) {
        return getColumnIndex(cur, "title");
    }
    
    public static final int getDescriptionIndex (Cursor cur) {
        return getColumnIndex(cur, "description");
    }
    
    public static final int getCommentsIndex (Cursor cur) {
        return getColumnIndex(cur, "comments");
    }
    
    public static final int getLanguageIndex (Cursor cur) {
        return getColumnIndex(cur, "language");
    }
    
    public static final int getStatusIndex (Cursor cur) {
        return getColumnIndex(cur, "status");
    }
    
    public static final int getPathIndex (Cursor cur) {
        // The field is path but the column is audio_path, so this string must match onCreate and
        // getValues.
        return getColumnIndex(cur, "audio_path");
    }

	/**
	 * Creates the table with an auto-assigned _id as its only key; question_id and question_number
	 * carry no unique constraint. Column names here must stay in step with getValues and the index
	 * helpers.
	 */
	public static void onCreate(SQLiteDatabase mDb) {
	    mDb.execSQL("CREATE TABLE recordfeedback"
		        + "(_id INTEGER PRIMARY KEY," +
				"question_id TEXT," +
				"date TEXT," +
				"timestamp TEXT," +
				"title TEXT," +
				"description TEXT," +
				"comments TEXT," +
				"status INTEGER," +
				"question_number INTEGER," +
				"audio_path TEXT," +
				"language TEXT )");
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every old version from 1 to 31 falls through to the same create call, and any other old
        // version leaves the table untouched. If the table already exists, CREATE TABLE fails and
        // the catch below absorbs the error, so the existing rows stay as they were.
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
            try {
                onCreate(db);
            } catch (Throwable e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }		
	}
	
	/**
	 * Inserts a new row on every call. getValues never supplies _id, so SQLite assigns one and
	 * CONFLICT_IGNORE has no key to clash on; adding the same question pair twice therefore gives
	 * two rows. Use update to replace an existing row.
	 */
	public static void add(RecordFeedback recordFeedback) {
        DatabaseInterface dbHelper          = new DatabaseInterface(CAApplication.getApplication());
        SQLiteDatabase db                   = dbHelper.getWritableDatabase();
        
        ContentValues values = recordFeedback.getValues();
        db.insertWithOnConflict("recordfeedback", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
    
    /**
     * Reads every row, and returns an empty list rather than null when the table is empty. The
     * query has no ORDER BY, so row order is not specified.
     */
    public static ArrayList<RecordFeedback> getAll() {
        DatabaseInterface dbHelper          = new DatabaseInterface(CAApplication.getApplication());
        SQLiteDatabase db                   = dbHelper.getReadableDatabase();
        
        ArrayList<RecordFeedback> messageList = new ArrayList<RecordFeedback>();
        
        Cursor cur = db.query("recordfeedback", null, null, null, null, null, null);
        // moveToFirst is false for an empty result, which skips the do-while so no row is read
        // that isn't there.
        if(cur.moveToFirst()) {
            do {
                RecordFeedback recordFeedback = new RecordFeedback();
                
                recordFeedback.setQuestionId(cur.getString(RecordFeedback.getQuestionIdIndex(cur)));
                recordFeedback.setQuestionNumber(cur.getInt(RecordFeedback.getQuestionNumberIndex(cur)));
                recordFeedback.setDate(cur.getString(RecordFeedback.getDateIndex(cur)));
                recordFeedback.setTimeStamp(cur.getString(RecordFeedback.getTimeStampIndex(cur)));
                recordFeedback.setTitle(cur.getString(RecordFeedback.getTitleIndex(cur)));
                recordFeedback.setDescription(cur.getString(RecordFeedback.getDescriptionIndex(cur)));
                recordFeedback.setComments(cur.getString(RecordFeedback.getCommentsIndex(cur)));
                recordFeedback.setLanguage(cur.getString(RecordFeedback.getLanguageIndex(cur)));
                recordFeedback.setStatus(cur.getInt(RecordFeedback.getStatusIndex(cur)));
                recordFeedback.setPath(cur.getString(RecordFeedback.getPathIndex(cur)));

                messageList.add(recordFeedback);
            } while(cur.moveToNext());
        }
        cur.close();
        
        return messageList;
    }
    
    /**
     * Returns the first row that matches both keys, or null if none does. questionNumber is bound
     * as a text argument and compared against an INTEGER column, so get("q7", "3") matches a row
     * stored with question_number 3; update binds String.valueOf of the int the same way.
     */
    public static RecordFeedback get(String questionId, String questionNumber) {
        String[] queryArgs = new String[] {questionId, questionNumber};
        DatabaseInterface dbHelper          = new DatabaseInterface(CAApplication.getApplication());
        SQLiteDatabase db                   = dbHelper.getReadableDatabase();
        
        RecordFeedback recordFeedback = null;
        
        Cursor cur = db.query("recordfeedback", null, "question_id=? and question_number=?", queryArgs, null, null, null);
        // Only the first matching row is read; any further rows with the same pair, as add can
        // create, are ignored.
        if(cur.moveToFirst()) {
            recordFeedback = new RecordFeedback();
            
            recordFeedback.setQuestionId(cur.getString(RecordFeedback.getQuestionIdIndex(cur)));
            recordFeedback.setQuestionNumber(cur.getInt(RecordFeedback.getQuestionNumberIndex(cur)));
            recordFeedback.setDate(cur.getString(RecordFeedback.getDateIndex(cur)));
            recordFeedback.setTimeStamp(cur.getString(RecordFeedback.getTimeStampIndex(cur)));
            recordFeedback.setTitle(cur.getString(RecordFeedback.getTitleIndex(cur)));
            recordFeedback.setDescription(cur.getString(RecordFeedback.getDescriptionIndex(cur)));
            recordFeedback.setComments(cur.getString(RecordFeedback.getCommentsIndex(cur)));
            recordFeedback.setLanguage(cur.getString(RecordFeedback.getLanguageIndex(cur)));
            recordFeedback.setStatus(cur.getInt(RecordFeedback.getStatusIndex(cur)));
            recordFeedback.setPath(cur.getString(RecordFeedback.getPathIndex(cur)));
        }
        cur.close();
        
        return recordFeedback;
    }
    
    /**
     * Returns the rows for one question_id across every question_number. Unlike the two-argument
     * get, it returns an empty list instead of null when nothing matches.
     */
    public static ArrayList<RecordFeedback> get(String questionId) {
        String[] queryArgs = new String[] {questionId};
        DatabaseInterface dbHelper          = new DatabaseInterface(CAApplication.getApplication());
        SQLiteDatabase db                   = dbHelper.getReadableDatabase();
        
        ArrayList<RecordFeedback> messageList = new ArrayList<RecordFeedback>();
        
        Cursor cur = db.query("recordfeedback", null, "question_id=?", queryArgs, null, null, null);
        if(cur.moveToFirst()) {
            do {
                RecordFeedback recordFeedback = new RecordFeedback();
                
                recordFeedback.setQuestionId(cur.getString(RecordFeedback.getQuestionIdIndex(cur)));
                recordFeedback.setQuestionNumber(cur.getInt(RecordFeedback.getQuestionNumberIndex(cur)));
                recordFeedback.setDate(cur.getString(RecordFeedback.getDateIndex(cur)));
                recordFeedback.setTimeStamp(cur.getString(RecordFeedback.getTimeStampIndex(cur)));
                recordFeedback.setTitle(cur.getString(RecordFeedback.getTitleIndex(cur)));
                recordFeedback.setDescription(cur.getString(RecordFeedback.getDescriptionIndex(cur)));
                recordFeedback.setComments(cur.getString(RecordFeedback.getCommentsIndex(cur)));
                recordFeedback.setLanguage(cur.getString(RecordFeedback.getLanguageIndex(cur)));
                recordFeedback.setStatus(cur.getInt(RecordFeedback.getStatusIndex(cur)));
                recordFeedback.setPath(cur.getString(RecordFeedback.getPathIndex(cur)));

                messageList.add(recordFeedback);
            } while(cur.moveToNext());
        }
        cur.close();
        
        return messageList;
    }
    
    /**
     * Upsert on the pair question_id and question_number. If a row exists, every mapped column is
     * overwritten with this object's values; otherwise a row is inserted. The existence check and
     * the write run in one transaction so that both commit together.
     */
    public static void update(RecordFeedback recordFeedback) {
        String[] queryArgs;
        DatabaseInterface dbHelper          = new DatabaseInterface(CAApplication.getApplication());
        SQLiteDatabase db                   = dbHelper.getReadableDatabase();
        db.beginTransaction();
       
        try {
                Cursor cur = db.query("recordfeedback", null, "question_id=? and question_number=?", new String[] {recordFeedback.getQuestionId(), String.valueOf(recordFeedback.getQuestionNumber())}, null, null, null);
                
                // The cursor only tests whether a row exists, so it is closed in both branches
                // before the write.
                if (cur.moveToFirst()) {
                    cur.close();
                    queryArgs = new String[] {recordFeedback.getQuestionId(), String.valueOf(recordFeedback.getQuestionNumber())};
                    // Updates every row with this pair, so any duplicates left by add all receive
                    // the same values.
                    db.update("recordfeedback", recordFeedback.getValues(), "question_id=? and question_number=?", queryArgs);
                } else {
                    cur.close();
                    db.insertWithOnConflict("recordfeedback", null, recordFeedback.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
                }
                
                db.setTransactionSuccessful();
            } catch(Throwable e) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            } finally {
                db.endTransaction();
            }
    }
    
	/**
	 * Builds the column map used by add and update. _id is left out so that each insert gets a
	 * fresh key, and null strings are stored as SQL NULL.
	 */
	public final ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("question_id",		questionId);
        values.put("question_number",	questionNumber);
        values.put("date",				date);
        values.put("timestamp",			timeStamp);
        values.put("title",				title);
        values.put("description",		description);
        values.put("comments",			comments);
        values.put("language",			language);
        values.put("status",           status);
        values.put("audio_path",        path);
        
        return values;
    }
    
    // Getters & Setters
    
    public String getQuestionId() {
        return questionId;
    }

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public int getQuestionNumber() {
		return questionNumber;
	}

	public void setQuestionNumber(int questionNumber) {
		this.questionNumber = questionNumber;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor must read back the same way:
     * questionId, questionNumber, the six strings from date to language, then status, with path
     * last. A new field has to go into the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeInt(questionNumber);
        dest.writeString(date);
        dest.writeString(timeStamp);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(comments);
        dest.writeString(language);
        dest.writeInt(status);
        dest.writeString(path);
    }
    
    /**
     * Parcelable requires this creator to rebuild instances. newArray only allocates, so its
     * entries start out null.
     */
    public static final Parcelable.Creator<RecordFeedback>  CREATOR= new Parcelable.Creator<RecordFeedback>() {
        public RecordFeedback createFromParcel(Parcel in) {
            return new RecordFeedback(in);
        }

        public RecordFeedback[] newArray(int size) {
            return new RecordFeedback[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a mismatch would shift
     * every field that comes after it.
     */
    public RecordFeedback(Parcel in) {
        questionId = in.readString();
        questionNumber = in.readInt();
        date = in.readString();
        timeStamp = in.readString();
        title = in.readString();
        description = in.readString();
        comments = in.readString();
        language = in.readString();
        status = in.readInt();
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
