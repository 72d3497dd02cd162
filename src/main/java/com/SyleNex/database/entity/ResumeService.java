/*
 * Persists resume review requests in the SQLite table resume_service and carries them between
 * Android components as a Parcelable. Each static method opens its own DatabaseInterface from the
 * application instance, runs one query or write, and closes it again, so no connection is shared
 * between calls. Rows go in through getValues, which maps fields to column names, and come out
 * through the index helpers, which look up the same names on a cursor; both sets of names must
 * match the CREATE TABLE in onCreate. Single-record reads give null when nothing matches, while
 * list reads give an empty list.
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
 * Used to store details of a resume review request.
 *
 */
public class ResumeService implements Parcelable{

    /**
     * Every String field maps to a TEXT column; a SQL NULL read back through Cursor.getString
     * becomes null here, and a null field is written back as NULL by getValues.
     */
    public String resumeName;
    public String resumeId;
    public String submittedTime;
    /**
     * Int fields default to 0 on a new object, and getValues always writes them, so an unset count
     * is stored as 0 rather than NULL.
     */
    public int totalPages;
    public String comments;
    public String language;
    public String paymentId;
    public String uploadVia;
    public int requestCount;
    /**
     * Holds one of the status constants below; a freshly constructed object starts at 0, which is
     * NOT_SUBMITTED.
     */
    public int status;
    public String editedResumePath;
    public String editedResumeImage;
    public int editedResumeTotalpages;
    /**
     * The time fields are stored as plain TEXT, and this class never parses or orders them, so
     * their format is set wherever they are filled.
     */
    public String paymentTime;
    public String requestTime;
    public String reviewedTime;
    public int reviewedCount;
    public String resumeEmail;


    //Resume status
    public static final int NOT_SUBMITTED = 0;
    /**
     * These values are stored in the status column, and the queries split rows only on
     * REVIEWED_CONFIRM (3): it alone counts as confirmed, and 0, 1 and 2 all count as not
     * reviewed.
     */
    public static final int SUBMITTED = 1;
    public static final int REVIEWED = 2;
    public static final int REVIEWED_CONFIRM = 3;



    /**
     * Used by the cursor readers, which create an empty object and then fill every field from the
     * current row.
     */
    public ResumeService() {
    }
    /**
     * Cursor.getColumnIndex returns -1 when the name is not a column of the result, so a misspelt
     * name here surfaces only when the value is read.
     */
    public static final int getColumnIndex(Cursor cursor, String name) {
        return cursor.getColumnIndex(name);
    }

    /**
     * Each helper looks up one column name from onCreate; a query that selects all columns always
     * contains them, but the index is looked up again for every row read.
     */
    public static final int getResumeIdIndex(Cursor cursor) {
        return getColumnIndex(cursor, "resume_id");
    }

    public static final int getResumeNameIndex(Cursor cursor) {
        return getColumnIndex(cursor, "resume_name");
    }

    /**
     * Reads the submittedTime column, which fills the submittedTime field.
     */
    public static final int getDateIndex(Cursor cursor) {
        return getColumnIndex(cursor, "submittedTime");
    }

    public static final int getPagesIndex(Cursor cursor) {
        return getColumnIndex(cursor, "totalPages");
    }

    public static final int getStatusIndex(Cursor cursor) {
        return getColumnIndex(cursor, "status");
    }

    public static final int getCommentsIndex(Cursor cursor) {
        return getColumnIndex(cursor, "comments");
    }

    public static final int getPaymentIdIndex(Cursor cursor) {
        return getColumnIndex(cursor, "payment_id");
    }

    public static final int getLanguageIndex(Cursor cursor) {
        return getColumnIndex(cursor, "language");
    }

    public static final int getUploadViaIndex(Cursor cursor) {
        return getColumnIndex(cursor, "uploadvia");
    }

    public static final int getRequestCountIndex(Cursor cursor) {
        return getColumnIndex(cursor, "requestCount");
    }

    public static final int getEditedResumePathIndex(Cursor cursor) {
        return getColumnIndex(cursor, "editedresumepath");
    }

    public static final int getEditedResumeImageIndex(Cursor cursor) {
        return getColumnIndex(cursor, "editedresumeimage");
    }

    /**
     * Column editedresumepages fills the field editedResumeTotalpages, so the two names differ.
     */
    public static final int getEditedResumePagesIndex(Cursor cursor) {
        return getColumnIndex(cursor, "editedresumepages");
    }

    public static final int getPaymentTimeIndex(Cursor cursor) {
        return getColumnIndex(cursor, "paymentTime");
    }

    public static final int getRequestTimeIndex(Cursor cursor) {
        return getColumnIndex(cursor, "requestTime");
    }

    public static final int getReviewedTimeIndex(Cursor cursor) {
        return getColumnIndex(cursor, "reviewedTime");
    }

    public static final int getReviewedCountIndex(Cursor cursor) {
        return getColumnIndex(cursor, "reviewedCount");
    }

    public static final int getResumeEmailIndex(Cursor cursor) {
        return getColumnIndex(cursor, "resumeEmail");
    }

    public static void add(ResumeService resumeDetails) {
        // Each call opens its own DatabaseInterface and database handle and closes them after the
        // insert.
        CAApplication ourInstance = CAApplication.getApplication();
        DatabaseInterface databaseInterface = new DatabaseInterface(ourInstance);
        SQLiteDatabase database = databaseInterface.getWritableDatabase();
        // getValues never sets _id, so SQLite assigns a new rowid and no constraint can clash;
        // each call therefore adds a row, even for a payment_id already stored, and update is the
        // method that writes at most one new row per payment.
        database.insertWithOnConflict("resume_service", null, resumeDetails.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
        databaseInterface.close();
    }

    /**
     * Reads every row of resume_service into new objects; an empty table gives an empty list,
     * never null.
     */
    public static ArrayList<ResumeService> getAll() {
        ArrayList<ResumeService> resumeDetailsList = new ArrayList<ResumeService>();
        CAApplication ourInstance = CAApplication.getApplication();
        DatabaseInterface databaseInterface = new DatabaseInterface(ourInstance);
        SQLiteDatabase database = databaseInterface.getReadableDatabase();
        Cursor cursor = null;
        // No selection and no ORDER BY, so the list follows whatever order SQLite returns rows in.
        cursor = database.query("resume_service", null, null, null, null, null, null);
        // moveToFirst returns false on an empty result, which skips the do-while; without this
        // guard the loop body would read from a cursor with no current row.
        if (cursor.moveToFirst()) {
            do {
                ResumeService resumeDetails = new ResumeService();
                resumeDetails.resumeId = cursor.getString(getResumeIdIndex(cursor));
                resumeDetails.resumeName = cursor.getString(getResumeNameIndex(cursor));
                resumeDetails.submittedTime = cursor.getString(getDateIndex(cursor));
                resumeDetails.totalPages = cursor.getInt(getPagesIndex(cursor));
                resumeDetails.comments = cursor.getString(getCommentsIndex(cursor));
                resumeDetails.language = cursor.getString(getLanguageIndex(cursor));
                resumeDetails.paymentId = cursor.getString(getPaymentIdIndex(cursor));
                resumeDetails.uploadVia = cursor.getString(getUploadViaIndex(cursor));
                resumeDetails.requestCount = cursor.getInt(getRequestCountIndex(cursor));
                resumeDetails.status = cursor.getInt(getStatusIndex(cursor));
                resumeDetails.editedResumePath = cursor.getString(getEditedResumePathIndex(cursor));
                resumeDetails.editedResumeImage = cursor.getString(getEditedResumeImageIndex(cursor));
                resumeDetails.editedResumeTotalpages = cursor.getInt(getEditedResumePagesIndex(cursor));
                resumeDetails.paymentTime = cursor.getString(getPaymentTimeIndex(cursor));
                resumeDetails.requestTime = cursor.getString(getRequestTimeIndex(cursor));
                resumeDetails.reviewedTime = cursor.getString(getReviewedTimeIndex(cursor));
                resumeDetails.reviewedCount = cursor.getInt(getReviewedCountIndex(cursor));
                resumeDetails.resumeEmail = cursor.getString(getResumeEmailIndex(cursor));
                resumeDetailsList.add(resumeDetails);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the database helper, and both are closed before the list is
        // returned, so callers get plain objects with no open handle.
        cursor.close();
        databaseInterface.close();
        return resumeDetailsList;
    }

    /**
     * Same row mapping as getAll, limited to rows whose status is REVIEWED_CONFIRM.
     */
    public static ArrayList<ResumeService> getConfirmReviewedResumes() {
        ArrayList<ResumeService> resumeDetailsList = new ArrayList<ResumeService>();
        CAApplication ourInstance = CAApplication.getApplication();
        DatabaseInterface databaseInterface = new DatabaseInterface(ourInstance);
        SQLiteDatabase database = databaseInterface.getReadableDatabase();
        Cursor cursor = null;
        // The constant is bound as the text "3"; because status has INTEGER affinity, SQLite
        // converts the bound value and compares it as the number 3.
        cursor = database.query("resume_service", null, "status=?", new String[] {String.valueOf(REVIEWED_CONFIRM)}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                ResumeService resumeDetails = new ResumeService();
                resumeDetails.resumeId = cursor.getString(getResumeIdIndex(cursor));
                resumeDetails.resumeName = cursor.getString(getResumeNameIndex(cursor));
                resumeDetails.submittedTime = cursor.getString(getDateIndex(cursor));
                resumeDetails.totalPages = cursor.getInt(getPagesIndex(cursor));
                resumeDetails.comments = cursor.getString(getCommentsIndex(cursor));
                resumeDetails.language = cursor.getString(getLanguageIndex(cursor));
                resumeDetails.paymentId = cursor.getString(getPaymentIdIndex(cursor));
                resumeDetails.uploadVia = cursor.getString(getUploadViaIndex(cursor));
                resumeDetails.requestCount = cursor.getInt(getRequestCountIndex(cursor));
                resumeDetails.status = cursor.getInt(getStatusIndex(cursor));
                resumeDetails.editedResumePath = cursor.getString(getEditedResumePathIndex(cursor));
                resumeDetails.editedResumeImage = cursor.getString(getEditedResumeImageIndex(cursor));
                resumeDetails.editedResumeTotalpages = cursor.getInt(getEditedResumePagesIndex(cursor));
                resumeDetails.paymentTime = cursor.getString(getPaymentTimeIndex(cursor));
                resumeDetails.requestTime = cursor.getString(getRequestTimeIndex(cursor));
                resumeDetails.reviewedTime = cursor.getString(getReviewedTimeIndex(cursor));
                resumeDetails.reviewedCount = cursor.getInt(getReviewedCountIndex(cursor));
                resumeDetails.resumeEmail = cursor.getString(getResumeEmailIndex(cursor));
                resumeDetailsList.add(resumeDetails);
            } while (cursor.moveToNext());
        }
        cursor.close();
        databaseInterface.close();
        return resumeDetailsList;
    }

    /**
     * Returns only the first row whose status differs from REVIEWED_CONFIRM, or null when every
     * row is confirmed or the table is empty.
     */
    public static ResumeService getNotReviewedResumes() {
        ResumeService resumeDetails = null;
        CAApplication ourInstance = CAApplication.getApplication();
        DatabaseInterface databaseInterface = new DatabaseInterface(ourInstance);
        SQLiteDatabase database = databaseInterface.getReadableDatabase();
        Cursor cursor = null;
        // With no ORDER BY, which qualifying row comes first is left to SQLite; a row with a NULL
        // status would match neither this filter nor the one in getConfirmReviewedResumes, though
        // getValues always writes an int.
        cursor = database.query("resume_service", null, "status!=?", new String[] {String.valueOf(REVIEWED_CONFIRM)}, null, null, null);
        if (cursor.moveToFirst()) {
            resumeDetails = new ResumeService();
            resumeDetails.resumeId = cursor.getString(getResumeIdIndex(cursor));
            resumeDetails.resumeName = cursor.getString(getResumeNameIndex(cursor));
            resumeDetails.submittedTime = cursor.getString(getDateIndex(cursor));
            resumeDetails.totalPages = cursor.getInt(getPagesIndex(cursor));
            resumeDetails.comments = cursor.getString(getCommentsIndex(cursor));
            resumeDetails.language = cursor.getString(getLanguageIndex(cursor));
            resumeDetails.paymentId = cursor.getString(getPaymentIdIndex(cursor));
            resumeDetails.uploadVia = cursor.getString(getUploadViaIndex(cursor));
            resumeDetails.requestCount = cursor.getInt(getRequestCountIndex(cursor));
            resumeDetails.status = cursor.getInt(getStatusIndex(cursor));
            resumeDetails.editedResumePath = cursor.getString(getEditedResumePathIndex(cursor));
            resumeDetails.editedResumeImage = cursor.getString(getEditedResumeImageIndex(cursor));
            resumeDetails.editedResumeTotalpages = cursor.getInt(getEditedResumePagesIndex(cursor));
            resumeDetails.paymentTime = cursor.getString(getPaymentTimeIndex(cursor));
            resumeDetails.requestTime = cursor.getString(getRequestTimeIndex(cursor));
            resumeDetails.reviewedTime = cursor.getString(getReviewedTimeIndex(cursor));
            resumeDetails.reviewedCount = cursor.getInt(getReviewedCountIndex(cursor));
            resumeDetails.resumeEmail = cursor.getString(getResumeEmailIndex(cursor));
        }
        cursor.close();
        databaseInterface.close();
        return resumeDetails;
    }

    /**
     * Looks a request up by payment_id and returns the first matching row, or null when none
     * match.
     */
    public static ResumeService get(String paymentId) {
        ResumeService resumeDetails = null;
        CAApplication ourInstance = CAApplication.getApplication();
        DatabaseInterface databaseInterface = new DatabaseInterface(ourInstance);
        SQLiteDatabase database = databaseInterface.getReadableDatabase();
        Cursor cursor = null;
        // The id is passed as a bound argument rather than joined into the SQL text, so quotes in
        // it cannot change the statement.
        cursor = database.query("resume_service", null, "payment_id=?", new String[]{paymentId}, null, null, null);
        if (cursor.moveToFirst()) {
            resumeDetails = new ResumeService();
            resumeDetails.resumeId = cursor.getString(getResumeIdIndex(cursor));
            resumeDetails.resumeName = cursor.getString(getResumeNameIndex(cursor));
            resumeDetails.submittedTime = cursor.getString(getDateIndex(cursor));
            resumeDetails.totalPages = cursor.getInt(getPagesIndex(cursor));
            resumeDetails.comments = cursor.getString(getCommentsIndex(cursor));
            resumeDetails.language = cursor.getString(getLanguageIndex(cursor));
            resumeDetails.paymentId = cursor.getString(getPaymentIdIndex(cursor));
            resumeDetails.uploadVia = cursor.getString(getUploadViaIndex(cursor));
            resumeDetails.requestCount = cursor.getInt(getRequestCountIndex(cursor));
            resumeDetails.status = cursor.getInt(getStatusIndex(cursor));
            resumeDetails.editedResumePath = cursor.getString(getEditedResumePathIndex(cursor));
            resumeDetails.editedResumeImage = cursor.getString(getEditedResumeImageIndex(cursor));
            resumeDetails.editedResumeTotalpages = cursor.getInt(getEditedResumePagesIndex(cursor));
            resumeDetails.paymentTime = cursor.getString(getPaymentTimeIndex(cursor));
            resumeDetails.requestTime = cursor.getString(getRequestTimeIndex(cursor));
            resumeDetails.reviewedTime = cursor.getString(getReviewedTimeIndex(cursor));
            resumeDetails.reviewedCount = cursor.getInt(getReviewedCountIndex(cursor));
            resumeDetails.resumeEmail = cursor.getString(getResumeEmailIndex(cursor));
        }
        cursor.close();
        databaseInterface.close();
        return resumeDetails;
    }
    /**
     * Same lookup as get(paymentId), but a row must match both resume_id and payment_id; for
     * example, a resumeId that matches with a different payment gives null.
     */
    public static ResumeService get(String resumeId ,String paymentId) {
        ResumeService resumeDetails = null;
        CAApplication ourInstance = CAApplication.getApplication();
        DatabaseInterface databaseInterface = new DatabaseInterface(ourInstance);
        SQLiteDatabase database = databaseInterface.getReadableDatabase();
        Cursor cursor = null;
        cursor = database.query("resume_service", null, "resume_id=? and payment_id=?", new String[]{resumeId,paymentId}, null, null, null);
        if (cursor.moveToFirst()) {
            resumeDetails = new ResumeService();
            resumeDetails.resumeId = cursor.getString(getResumeIdIndex(cursor));
            resumeDetails.resumeName = cursor.getString(getResumeNameIndex(cursor));
            resumeDetails.submittedTime = cursor.getString(getDateIndex(cursor));
            resumeDetails.totalPages = cursor.getInt(getPagesIndex(cursor));
            resumeDetails.comments = cursor.getString(getCommentsIndex(cursor));
            resumeDetails.language = cursor.getString(getLanguageIndex(cursor));
            resumeDetails.paymentId = cursor.getString(getPaymentIdIndex(cursor));
            resumeDetails.uploadVia = cursor.getString(getUploadViaIndex(cursor));
            resumeDetails.requestCount = cursor.getInt(getRequestCountIndex(cursor));
            resumeDetails.status = cursor.getInt(getStatusIndex(cursor));
            resumeDetails.editedResumePath = cursor.getString(getEditedResumePathIndex(cursor));
            resumeDetails.editedResumeImage = cursor.getString(getEditedResumeImageIndex(cursor));
            resumeDetails.editedResumeTotalpages = cursor.getInt(getEditedResumePagesIndex(cursor));
            resumeDetails.paymentTime = cursor.getString(getPaymentTimeIndex(cursor));
            resumeDetails.requestTime = cursor.getString(getRequestTimeIndex(cursor));
            resumeDetails.reviewedTime = cursor.getString(getReviewedTimeIndex(cursor));
            resumeDetails.reviewedCount = cursor.getInt(getReviewedCountIndex(cursor));
            resumeDetails.resumeEmail = cursor.getString(getResumeEmailIndex(cursor));
        }
        cursor.close();
        databaseInterface.close();
        return resumeDetails;
    }

    /**
     * Writes the object keyed by its paymentId: if any row has that payment_id, all such rows are
     * overwritten with these values, otherwise one new row is inserted.
     */
    public static void update(ResumeService resumeDetails) {
        CAApplication ourInstance = CAApplication.getApplication();
        DatabaseInterface databaseInterface = new DatabaseInterface(ourInstance);
        SQLiteDatabase database = databaseInterface.getReadableDatabase();

        // The lookup and the write run in one transaction, so no other writer on this database can
        // slip a row in between the existence check and the insert.
        database.beginTransaction();
        try {
            // Update the existing entry for this payment, or insert a new one
            Cursor cursor = database.query("resume_service", null, "payment_id=?", new String[] {resumeDetails.paymentId}, null, null, null);
            // The cursor is closed before writing because only the fact that a row exists is
            // needed.
            if(cursor.moveToFirst()) {
                cursor.close();
                // update writes every column from getValues, so fields left null or 0 on the
                // object also overwrite the stored values.
                database.update("resume_service", resumeDetails.getValues(), "payment_id=?", new String[] {resumeDetails.paymentId});
            } else {
                cursor.close();
                database.insertWithOnConflict("resume_service", null, resumeDetails.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
            }

            // Reached only when no exception was thrown; if it is skipped, endTransaction rolls
            // both the lookup and the write back.
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            // endTransaction commits or rolls back depending on whether setTransactionSuccessful
            // ran, and it must come before close.
            database.endTransaction();
            databaseInterface.close();
        }
    }

    /**
     * _id INTEGER PRIMARY KEY makes _id the rowid, which SQLite fills itself on insert; the other
     * columns are written by name, so their order here need not match getValues.
     */
    public static void onCreate(SQLiteDatabase database) {
        //Create the Resume Table in database
        database.execSQL("CREATE TABLE resume_service(_id INTEGER PRIMARY KEY,resume_id TEXT,resume_name TEXT,submittedTime TEXT,totalPages INTEGER,comments TEXT,payment_id TEXT,uploadvia TEXT,status INTEGER,requestCount INTEGER,editedresumepath TEXT,editedresumeimage TEXT,editedresumepages INTEGER,paymentTime TEXT,requestTime TEXT,reviewedTime TEXT,resumeEmail TEXT,reviewedCount INTEGER,language TEXT )");
    }

    /**
     * Every oldVersion from 1 to 37 falls through the cases to the same block, so all of them only
     * try to create the table; any other oldVersion leaves the table unchanged.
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
            case 34:
            case 35:
            case 36:
            case 37:
                try {
                    // The CREATE TABLE has no IF NOT EXISTS, so when the table already exists
                    // execSQL throws, the catch below swallows it, and the existing table and its
                    // rows stay as they are.
                    ResumeService.onCreate(database);
                } catch (Throwable e) {
                    if(CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
        }

    }

    @Override
    public int describeContents() {
        // 0 tells Android that the parcel carries no file descriptors.
        return 0;
    }

    /* Helper function to get the contents in the form of {@link ContentValues},
     * so that it can be inserted into database.
     *
     * @return resume values as {@link ContentValues}
     */
    public final ContentValues getValues() {
        // Keys are the column names from onCreate; getAll and the other readers look up the same
        // names through the index helpers, so renaming a column means changing it in all three
        // places.
        ContentValues values = new ContentValues();
        values.put("resume_id", resumeId);
        values.put("resume_name", resumeName);
        values.put("submittedTime", submittedTime);
        // ContentValues.put with an int stores it as an Integer, matching the INTEGER columns.
        values.put("totalPages", totalPages);
        values.put("comments", comments);
        values.put("payment_id", paymentId);
        values.put("language", language);
        values.put("uploadvia", uploadVia);
        values.put("requestCount", requestCount);
        values.put("status", status);
        values.put("editedresumepath", editedResumePath);
        values.put("editedresumeimage", editedResumeImage);
        values.put("editedresumepages", editedResumeTotalpages);
        values.put("paymentTime", paymentTime);
        values.put("reviewedTime", reviewedTime);
        values.put("requestTime", requestTime);
        values.put("reviewedCount", reviewedCount);
        values.put("resumeEmail", resumeEmail);

        return values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back in exactly
        // the same order: language comes after uploadVia, and reviewedTime before requestTime.
        // Adding or moving a field in one place without the other shifts every later read.
        dest.writeString(resumeId);
        dest.writeString(resumeName);
        dest.writeString(submittedTime);
        dest.writeInt(totalPages);
        dest.writeString(comments);
        dest.writeString(paymentId);
        dest.writeString(uploadVia);
        dest.writeString(language);
        dest.writeInt(requestCount);
        dest.writeInt(status);
        dest.writeString(editedResumePath);
        dest.writeString(editedResumeImage);
        dest.writeInt(editedResumeTotalpages);
        dest.writeString(paymentTime);
        dest.writeString(reviewedTime);
        dest.writeString(requestTime);
        dest.writeInt(reviewedCount);
        dest.writeString(resumeEmail);
    }

    // Restore a ResumeService from a Parcel
    public ResumeService (Parcel in){
        // Reads the values written by writeToParcel one for one; a string read where an int was
        // written, or the reverse, would fill fields with wrong values.
        resumeId = in.readString();
        resumeName = in.readString();
        submittedTime = in.readString();
        totalPages = in.readInt();
        comments = in.readString();
        paymentId = in.readString();
        uploadVia = in.readString();
        language = in.readString();
        requestCount = in.readInt();
        status = in.readInt();
        editedResumePath = in.readString();
        editedResumeImage = in.readString();
        editedResumeTotalpages = in.readInt();
        paymentTime = in.readString();
        reviewedTime = in.readString();
        requestTime = in.readString();
        reviewedCount = in.readInt();
        resumeEmail = in.readString();
    }

    /*
     * The Parcelable.Creator object is a static field in a class that implements
     * the Parcelable interface.
     */
    public static final Parcelable.Creator<ResumeService> CREATOR = new Parcelable.Creator<ResumeService>() {
        /* A factory method for instances of your Parcelable class.
           It is also responsible for actually reading in the data, from the
           Parcel, and using that newly fetched data to instantiate and return
           actual instances of your Parcelable class.
         */
        @Override
        public ResumeService createFromParcel(Parcel in) {
            // Android calls this when rebuilding an object from a parcel, passing a Parcel
            // positioned at the first value that writeToParcel wrote.
            return new ResumeService(in);
        }
        // An array of your Parcelable class, and then implement the newArray() method.
        @Override
        public ResumeService[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the framework fills it.
            return new ResumeService[size];
        }
    };



}
