/*
 * Keeps one course of the course list in a local SQLite table and carries it between Android
 * components as a Parcelable. onCreate builds the table, keyed by course_name. get reads a row by
 * that name into a new object through the readable database. update writes every field back
 * through the writable database, replacing any row of the same name. The Parcel constructor and
 * writeToParcel must read and write the fields in the same order, or the fields after the first
 * mismatch come back shifted.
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

/**
 * Entity class for the "AllCourses" table: one course of the course list, with its prices, its
 * payment rule (paymentFlag "0" free, "1" free for pro users, "2" paid) and the user's state in it
 * (courseStatus 1 = bought, isEnroll 1 = enrolled, hwStatus 1 = homework blocked).
 */
public class AllCourses implements Parcelable {

    public static final String TABLE_NAME = "AllCourses";

    public int courseId;
    public int organisationId;
    public int courseStatus;
    public int isEnroll;
    public int hwStatus;
    public String courseName;
    public String courseTitle;
    public String courseFromLanguage;
    public String courseToLanguage;
    /**
     * Starts at "2" (paid), so a course built with the empty constructor counts as paid until a
     * flag is set or loaded.
     */
    public String paymentFlag = "2";
    public String coursePrice;
    public String courseCurrency;
    public String courseInternationalPrice;
    public String courseInternationalCurrency;
    /**
     * JSON {price, currency, currencyISO, packagePriceFull}; when set it overrides the prices.
     */
    public String actualPriceDetails;
    public String coursePaymentPackage;
    public String courseImageName;
    public String videoLink;
    /**
     * The level (lesson number) the course's list is opened at; 0 for the user's own.
     */
    public int level;

    public AllCourses() {
    }

    public static void onCreate(SQLiteDatabase db) {
        // course_name is the primary key, so get and update identify a course by its name;
        // course_id has no unique constraint and two names could share an id.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (course_name TEXT PRIMARY KEY, course_id INTEGER, organization INTEGER,"
                + " course_status INTEGER, is_enroll INTEGER, hw_status INTEGER, course_title TEXT, from_language TEXT,"
                + " to_language TEXT, payment_flag TEXT, price TEXT, currency TEXT, international_price TEXT,"
                + " international_currency TEXT, actual_price_details TEXT, payment_package TEXT, image_name TEXT,"
                + " video_link TEXT, level INTEGER)");
    }

    /**
     * Returns the stored course of that name, or null when there is none.
     */
    public static AllCourses get(String courseName) {
        // Stays null both when no row matches the name and when the query throws before a row is
        // read, so callers cannot tell the two cases apart.
        AllCourses course = null;
        try {
            SQLiteDatabase db = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
            // Passing null columns selects every column, and the name is bound as a selection
            // argument, so names containing quotes need no escaping.
            Cursor cursor = db.query(TABLE_NAME, null, "course_name=?", new String[]{courseName}, null, null, null);
            if (cursor.moveToFirst()) {
                course = new AllCourses();
                // Taken from the argument, since the row was matched on exactly this value.
                course.courseName = courseName;
                // Columns are found by name through getColumnIndex, so the column order in the
                // CREATE statement can change without touching this mapping.
                course.courseId = cursor.getInt(cursor.getColumnIndex("course_id"));
                course.organisationId = cursor.getInt(cursor.getColumnIndex("organization"));
                course.courseStatus = cursor.getInt(cursor.getColumnIndex("course_status"));
                course.isEnroll = cursor.getInt(cursor.getColumnIndex("is_enroll"));
                course.hwStatus = cursor.getInt(cursor.getColumnIndex("hw_status"));
                course.courseTitle = cursor.getString(cursor.getColumnIndex("course_title"));
                course.courseFromLanguage = cursor.getString(cursor.getColumnIndex("from_language"));
                course.courseToLanguage = cursor.getString(cursor.getColumnIndex("to_language"));
                course.paymentFlag = cursor.getString(cursor.getColumnIndex("payment_flag"));
                course.coursePrice = cursor.getString(cursor.getColumnIndex("price"));
                course.courseCurrency = cursor.getString(cursor.getColumnIndex("currency"));
                course.courseInternationalPrice = cursor.getString(cursor.getColumnIndex("international_price"));
                course.courseInternationalCurrency = cursor.getString(cursor.getColumnIndex("international_currency"));
                course.actualPriceDetails = cursor.getString(cursor.getColumnIndex("actual_price_details"));
                course.coursePaymentPackage = cursor.getString(cursor.getColumnIndex("payment_package"));
                course.courseImageName = cursor.getString(cursor.getColumnIndex("image_name"));
                course.videoLink = cursor.getString(cursor.getColumnIndex("video_link"));
                course.level = cursor.getInt(cursor.getColumnIndex("level"));
            }
            cursor.close();
        } catch (Exception e) {
            // Errors are printed only in debug mode; otherwise they are swallowed and the caller
            // just receives whatever course holds at that point.
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        return course;
    }

    /**
     * Stores the course under its name, in place of what was stored for it.
     */
    public static void update(AllCourses course) {
        // Every column is put, including null strings, which are stored as NULL, so the
        // replacement row holds exactly this object's state and nothing from the old row survives.
        ContentValues values = new ContentValues();
        values.put("course_name", course.courseName);
        values.put("course_id", course.courseId);
        values.put("organization", course.organisationId);
        values.put("course_status", course.courseStatus);
        values.put("is_enroll", course.isEnroll);
        values.put("hw_status", course.hwStatus);
        values.put("course_title", course.courseTitle);
        values.put("from_language", course.courseFromLanguage);
        values.put("to_language", course.courseToLanguage);
        values.put("payment_flag", course.paymentFlag);
        values.put("price", course.coursePrice);
        values.put("currency", course.courseCurrency);
        values.put("international_price", course.courseInternationalPrice);
        values.put("international_currency", course.courseInternationalCurrency);
        values.put("actual_price_details", course.actualPriceDetails);
        values.put("payment_package", course.coursePaymentPackage);
        values.put("image_name", course.courseImageName);
        values.put("video_link", course.videoLink);
        values.put("level", course.level);
        try {
            // CONFLICT_REPLACE deletes the existing row with the same course_name before
            // inserting, so update also serves as an insert for a course not yet stored; any
            // failure is swallowed like in get.
            new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase()
                    .insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Reads five ints (courseId, organisationId, courseStatus, isEnroll, hwStatus), then thirteen
     * strings from courseName to videoLink, then level, mirroring writeToParcel exactly.
     */
    protected AllCourses(Parcel in) {
        courseId = in.readInt();
        organisationId = in.readInt();
        courseStatus = in.readInt();
        isEnroll = in.readInt();
        hwStatus = in.readInt();
        courseName = in.readString();
        courseTitle = in.readString();
        courseFromLanguage = in.readString();
        courseToLanguage = in.readString();
        paymentFlag = in.readString();
        coursePrice = in.readString();
        courseCurrency = in.readString();
        courseInternationalPrice = in.readString();
        courseInternationalCurrency = in.readString();
        actualPriceDetails = in.readString();
        coursePaymentPackage = in.readString();
        courseImageName = in.readString();
        videoLink = in.readString();
        // level comes last in both directions; a new field must be added at the same position here
        // and in writeToParcel.
        level = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads back; Parcel values
        // carry no names, so reordering one side alone silently mixes up fields.
        dest.writeInt(courseId);
        dest.writeInt(organisationId);
        dest.writeInt(courseStatus);
        dest.writeInt(isEnroll);
        dest.writeInt(hwStatus);
        dest.writeString(courseName);
        dest.writeString(courseTitle);
        dest.writeString(courseFromLanguage);
        dest.writeString(courseToLanguage);
        dest.writeString(paymentFlag);
        dest.writeString(coursePrice);
        dest.writeString(courseCurrency);
        dest.writeString(courseInternationalPrice);
        dest.writeString(courseInternationalCurrency);
        dest.writeString(actualPriceDetails);
        dest.writeString(coursePaymentPackage);
        dest.writeString(courseImageName);
        dest.writeString(videoLink);
        dest.writeInt(level);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild AllCourses objects from a Parcel;
     * createFromParcel delegates to the protected constructor, and newArray supplies typed arrays
     * for parceled lists.
     */
    public static final Creator<AllCourses> CREATOR = new Creator<AllCourses>() {
        @Override
        public AllCourses createFromParcel(Parcel in) {
            return new AllCourses(in);
        }

        @Override
        public AllCourses[] newArray(int size) {
            return new AllCourses[size];
        }
    };
}
