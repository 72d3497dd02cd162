/*
 * Maps resume records to rows of the resume SQLite table and carries them between Android
 * components as Parcels. onCreate and onUpgrade act on a database passed in by the caller. add,
 * get, getAll and update each open one through a new DatabaseInterface on the application context.
 * Writes go through getValues, and reads rebuild objects from cursor rows through the column-index
 * helpers. Rows are found by resume_id, which the schema does not make unique, so update is the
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
 * Entity class for "resume" table.
 * 
 */
public class Resume implements Parcelable {
    /**
     * The lookup key for get and update, stored in the resume_id column.
     */
    public String  resumeId;
    public String  date;
    public String  timeStamp;
    /**
     * Stored in the column named totalPages and read back through getPagesIndex.
     */
    public int  totalPages;
    public String  comments;
    public String  language;
    /**
     * Stored in the integer status column. setStatus accepts any int, while the constants below
     * define the values 0, 1 and 2.
     */
    public int status;
    
    public final static int UNSUBMITTED = 0;
    public final static int SUBMITTED = 1;
    public final static int REVIEWED = 2;
    
    public Resume() {
    }

    /**
     * Delegates to Cursor.getColumnIndex, which returns -1 for a column the cursor lacks.
     */
    public static final int getColumnIndex(Cursor cur, String columnName) {
        return cur.getColumnIndex(columnName);
    }
    
    public static final int getResumeIdIndex (Cursor cur) {
        return getColumnIndex(cur, "resume_id");
    }
    
    public static final int getDateIndex (Cursor cur) {
        return getColumnIndex(cur, "date");
    }
    
    public static final int getTimeStampIndex (Cursor cur) {
        return getColumnIndex(cur, "timestamp");
    }
    
    /**
     * Looks up the column totalPages, the same name used in onCreate and getValues.
     */
    public static final int getPagesIndex (Cursor cur) {
        return getColumnIndex(cur, "totalPages");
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

	/**
	 * _id INTEGER PRIMARY KEY is the only key, and resume_id has no unique constraint. Column
	 * names must match getValues and the index helpers.
	 */
	public static void onCreate(SQLiteDatabase mDb) {
	    mDb.execSQL("CREATE TABLE resume"
		        + "(_id INTEGER PRIMARY KEY," +
				"resume_id TEXT," +
				"date TEXT," +
				"timestamp TEXT," +
				"totalPages INTEGER," +
				"comments TEXT," +
				"status INTEGER," +
				"language TEXT )");
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Old versions 1 through 31 all fall through to onCreate, and any other old version
        // changes nothing. If the table already exists, CREATE TABLE throws and the catch absorbs
        // the error, so the existing rows are kept.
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
	 * Always inserts a new row. getValues leaves out _id, so CONFLICT_IGNORE never finds a clash,
	 * and a repeated resumeId produces a second row.
	 */
	public static void add(Resume resume) {
        DatabaseInterface dbHelper          = new DatabaseInterface(CAApplication.getApplication());
        SQLiteDatabase db                   = dbHelper.getWritableDatabase();
        
        ContentValues values = resume.getValues();
        db.insertWithOnConflict("resume", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
    
    /**
     * Returns every row, or an empty list when there are none. No ORDER BY is given, so row order
     * is not specified.
     */
    public static ArrayList<Resume> getAll() {
        DatabaseInterface dbHelper          = new DatabaseInterface(CAApplication.getApplication());
        SQLiteDatabase db                   = dbHelper.getReadableDatabase();
        
        ArrayList<Resume> messageList = new ArrayList<Resume>();
        
        Cursor cur = db.query("resume", null, null, null, null, null, null);
        if(cur.moveToFirst()) {
            do {
                Resume resume = new Resume();
                
                resume.setResumeId(cur.getString(Resume.getResumeIdIndex(cur)));
                resume.setDate(cur.getString(Resume.getDateIndex(cur)));
                resume.setTimeStamp(cur.getString(Resume.getTimeStampIndex(cur)));
                resume.setTotalPages(cur.getInt(Resume.getPagesIndex(cur)));
                resume.setComments(cur.getString(Resume.getCommentsIndex(cur)));
                resume.setLanguage(cur.getString(Resume.getLanguageIndex(cur)));
                resume.setStatus(cur.getInt(Resume.getStatusIndex(cur)));
                
                messageList.add(resume);
            } while(cur.moveToNext());
        }
        cur.close();
        
        return messageList;
    }
    
    /**
     * The argument is matched against resume_id. Only the first matching row is read, and null is
     * returned when no row matches.
     */
    public static Resume get(String questionId) {
        String[] queryArgs = new String[] {questionId};
        DatabaseInterface dbHelper          = new DatabaseInterface(CAApplication.getApplication());
        SQLiteDatabase db                   = dbHelper.getReadableDatabase();
        
        Resume resume = null;
        
        Cursor cur = db.query("resume", null, "resume_id=?", queryArgs, null, null, null);
        if(cur.moveToFirst()) {
            resume = new Resume();
            
            resume.setResumeId(cur.getString(Resume.getResumeIdIndex(cur)));
            resume.setDate(cur.getString(Resume.getDateIndex(cur)));
            resume.setTimeStamp(cur.getString(Resume.getTimeStampIndex(cur)));
            resume.setTotalPages(cur.getInt(Resume.getPagesIndex(cur)));
            resume.setComments(cur.getString(Resume.getCommentsIndex(cur)));
            resume.setLanguage(cur.getString(Resume.getLanguageIndex(cur)));
            resume.setStatus(cur.getInt(Resume.getStatusIndex(cur)));
        }
        cur.close();
        
        return resume;
    }

    /**
     * Inserts the row for this resumeId, or overwrites it if one exists. Both steps run inside one
     * transaction so that the existence check and the write commit together.
     */
    public static void update(Resume resume) {
        String[] queryArgs;
        DatabaseInterface dbHelper          = new DatabaseInterface(CAApplication.getApplication());
        SQLiteDatabase db                   = dbHelper.getReadableDatabase();
        db.beginTransaction();
        
        try {
           
            Cursor cur = db.query("resume", null, "resume_id=?", new String[] {resume.getResumeId()}, null, null, null);
            
            if (cur.moveToFirst()) {
                cur.close();
                queryArgs = new String[] {resume.getResumeId()};
                // Updates every row with this resume_id, so any duplicates left by add all receive
                // the same values.
                db.update("resume", resume.getValues(), "resume_id=?", queryArgs);

            } else {
                cur.close();
                db.insertWithOnConflict("resume", null, resume.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
            }
            
            // Skipped if anything above throws. endTransaction then rolls back, and the error is
            // logged in debug mode and passed on to the caller.
            db.setTransactionSuccessful();
        } catch(Throwable e) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
            throw e;
        } finally {
            db.endTransaction();
        }
        
        
    }
    
	/**
	 * Column map for add and update. _id is omitted so that inserts get a fresh key, and null
	 * strings become SQL NULL.
	 */
	public final ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("resume_id",		resumeId);
        values.put("date",				date);
        values.put("timestamp",			timeStamp);
        values.put("totalPages",				totalPages);
        values.put("comments",		comments);
        values.put("language",			language);
        values.put("status",           status);
        
        return values;
    }
    
    // Getters & Setters
    
	public String getResumeId() {
        return resumeId;
    }

	public void setResumeId(String resumeId) {
		this.resumeId = resumeId;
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

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resumeId);
        dest.writeString(date);
        dest.writeString(timeStamp);
        dest.writeInt(totalPages);
        dest.writeString(comments);
        dest.writeString(language);
        dest.writeInt(status);
    }
    
    /**
     * Parcelable creator. newArray returns an array of nulls for the framework to fill.
     */
    public static final Parcelable.Creator<Resume>  CREATOR= new Parcelable.Creator<Resume>() {
        public Resume createFromParcel(Parcel in) {
            return new Resume(in);
        }

        public Resume[] newArray(int size) {
            return new Resume[size];
        }
    };

    /**
     * Reads the fields in writeToParcel's order; changing one method without the other misaligns
     * every field that follows.
     */
    public Resume(Parcel in) {
        resumeId = in.readString();
        date = in.readString();
        timeStamp = in.readString();
        totalPages = in.readInt();
        comments = in.readString();
        language = in.readString();
        status = in.readInt();
    }

}
