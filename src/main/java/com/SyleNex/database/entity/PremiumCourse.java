/*
 * Represents one row of the premium_course_list SQLite table as a Parcelable object, with static
 * helpers that read, insert, update and delete those rows. The static query and write helpers each
 * build a new DatabaseInterface from the application context, select rows by organisation_id,
 * course_id, course_name, instructorId or purchase status, and copy columns into fields by looking
 * each column up by name. getValues is the one field-to-column mapping used by add, update and
 * updateCourse, and the cursor readers are the reverse mapping. A new column therefore has to be
 * added to both, to onCreate, to onUpgrade and to the parcel read and write order. update and
 * updateCourse also refresh a JSON cache kept in Preferences under PREMIUM_COURSE_DETAILS, so the
 * table and that cache stay in step.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Stores and reads premium course details in the premium_course_list table.
 */
public class PremiumCourse implements Parcelable {
	/**
	 * Values of courseStatus. Only PURCHASED is compared in the code here, by
	 * isAdvanceCoursePurchased and getPurchasedCourses, so a PENDING course counts as not
	 * purchased in both.
	 */
	public final static int NOT_PURCHASED		= 0;
	public final static int PURCHASED			= 1;
	public final static int PENDING				= 2;
	
	// Course Detail related Fields
	public int organisationId;
	/**
	 * Kept in the course_id column, which onCreate declares TEXT: SQLite stores this int as its
	 * text form, and cursor.getInt turns it back into a number when the row is read.
	 */
	public int courseId;
	public String courseName;
	public String courseTitle;
	public String courseDescription;
	public String courseDate;
	public int courseUnitCount;
	/**
	 * Prices, MRPs and currencies stay strings exactly as stored; nothing in this class parses,
	 * compares or formats them.
	 */
	public String coursePrice;
	public String courseMrp;
	public String courseCurrency;
	public String courseCategory;
	public String coursePaymentPackage;
	public String courseImageName;
	public String courseLanguage;
	public int courseFromLanguageId;
	public String courseFromLanguage;
	public int courseToLanguageId;
	public String courseToLanguage;
	/**
	 * Holds NOT_PURCHASED, PURCHASED or PENDING as stored in the courseStatus column. update and
	 * updateCourse also copy it into the cached JSON as isPurchased.
	 */
	public int courseStatus;
	public int lessonVersion;
	public int snippetVersion;
	public int iconVersion;
	public String buyButtonText;
	public String hyperLink;
	public String content;
	public String enforceCondition;
	public int minAppVersion;
	public String videoLink;
	public int position;
	public String internationalCoursePrice;
	public String internationalCourseMrp;
	public String internationalCourseCurrency;
	/**
	 * Maps to the hwblock_status column. getPurchasedCourses returns only rows where it is 0, and
	 * onUpgrade gives existing rows 0 when it adds the column.
	 */
	public int hwStatus;
	public String nonPurchasableDetails;
	public String instructorDetails;
	public String instructorId;
	public String rating;
	/**
	 * These defaults last only on objects built in code, because every cursor reader and the
	 * parcel constructor overwrite them. They match the defaults onUpgrade gives the priority,
	 * type and isSampeTest columns, so a course built in code and then saved looks like an
	 * upgraded row.
	 */
	public String priority = "1";
	public String type = "";
	public String isSampleTest = "";

	/**
	 * Used by the cursor readers, which then fill every field from the current row.
	 */
	public PremiumCourse() {
	}
	
	/**
	 * Get all the available premium courses.
	 * @return All the available Premium Course List.
	 */
	public static ArrayList<PremiumCourse> getAll() {
		// The list is returned even when the query throws an SQLiteException, so callers get an
		// empty or partly filled list rather than that exception.
		ArrayList<PremiumCourse> amcList = new ArrayList<PremiumCourse>();

		// The application context lets these static helpers run without a caller passing a
		// Context.
		Context context = CAApplication.getApplication();
		// A fresh DatabaseInterface is built on every call instead of being shared between
		// helpers.
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		Cursor cursor = null;

		try {
			SQLiteDatabase db = databaseInterface.getReadableDatabase();
			// Null columns, selection and ordering mean every column of every row, in whatever
			// order SQLite returns them, since no ORDER BY is given.
			cursor = db.query("premium_course_list", null, null,
					null, null, null, null);

			// On an empty table moveToFirst is false, the loop is skipped and the empty list is
			// returned.
			if(cursor.moveToFirst()) {
				do{
					PremiumCourse premiumCourse = new PremiumCourse();

					// Each value is read through a get...Index helper that finds its column by
					// name, so the order of columns in the table does not matter. The same block
					// of reads is repeated in every reader, so a new field must be added to each
					// copy.
					premiumCourse.setOrganisationId(cursor.getInt(getOrganisationIdIndex(cursor)));
					premiumCourse.setCourseId(cursor.getInt(getCourseIdIndex(cursor)));;
					premiumCourse.setCourseName(cursor.getString(getCourseNameIndex(cursor)));
					premiumCourse.setCourseTitle(cursor.getString(getCourseTitleIndex(cursor)));
					premiumCourse.setCourseDescription(cursor.getString(getCourseDescriptionIndex(cursor)));
					premiumCourse.setCourseDate(cursor.getString(getCourseDateIndex(cursor)));
					premiumCourse.setCourseUnitCount(cursor.getInt(getCourseUnitCountIndex(cursor)));
					premiumCourse.setCoursePrice(cursor.getString(getCoursePriceIndex(cursor)));
					premiumCourse.setCourseMrp(cursor.getString(getCourseMrpIndex(cursor)));
					premiumCourse.setCourseCurrency(cursor.getString(getCourseCurrencyIndex(cursor)));
					premiumCourse.setCourseCategory(cursor.getString(getCourseCategoryIndex(cursor)));
					premiumCourse.setCoursePaymentPackage(cursor.getString(getCoursePaymentPackageIndex(cursor)));
					premiumCourse.setCourseImageName(cursor.getString(getCourseImageNameIndex(cursor)));
					premiumCourse.setCourseLanguage(cursor.getString(getCourseLanguageIndex(cursor)));
					premiumCourse.setCourseFromLanguageId(cursor.getInt(getCourseFromLanguageIdIndex(cursor)));
					premiumCourse.setCourseFromLanguage(cursor.getString(getCourseFromLanguageIndex(cursor)));
					premiumCourse.setCourseToLanguageId(cursor.getInt(getCourseToLanguageIdIndex(cursor)));
					premiumCourse.setCourseToLanguage(cursor.getString(getCourseToLanguageIndex(cursor)));
					premiumCourse.setCourseStatus(cursor.getInt(getCourseStatusIndex(cursor)));
					premiumCourse.setLessonVersion(cursor.getInt(getLessonVersionIndex(cursor)));
					premiumCourse.setSnippetVersion(cursor.getInt(getSnippetVersionIndex(cursor)));
					premiumCourse.setIconVersion(cursor.getInt(getIconVersionIndex(cursor)));
					premiumCourse.setBuyButtonText(cursor.getString(getBuyButtonTextIndex(cursor)));
					premiumCourse.setHyperLink(cursor.getString(getLinkIndex(cursor)));
					premiumCourse.setContent(cursor.getString(getContentIndex(cursor)));
					premiumCourse.setEnforceCondition(cursor.getString(getEnforceConditionIndex(cursor)));
					premiumCourse.setMinAppVersion(cursor.getInt(getMinAppVersionIndex(cursor)));
					premiumCourse.setVideoLink(cursor.getString(getVideoLinkIndex(cursor)));
					premiumCourse.setposition(cursor.getInt(getpositionIndex(cursor)));
					premiumCourse.setInternationalCoursePrice(cursor.getString(getInternationalPriceIndex(cursor)));
					premiumCourse.setInternationalCourseMrp(cursor.getString(getInternationalMrpIndex(cursor)));
					premiumCourse.setInternationalCourseCurrency(cursor.getString(getInternationalCurrencyIndex(cursor)));
					// The fields from here on have no setters and are assigned directly.
					premiumCourse.hwStatus =  cursor.getInt(getBlockStatusIndex(cursor));
					premiumCourse.nonPurchasableDetails =  cursor.getString(getNonPurchasableDetailsIndex(cursor));
					premiumCourse.instructorDetails =  cursor.getString(getInstructorIndex(cursor));
					premiumCourse.instructorId =  cursor.getString(getInstructorIdIndex(cursor));
					premiumCourse.rating =  cursor.getString(getRatingIndex(cursor));
					// These three look up their columns inline. The isSampleTest field reads the
					// column spelled isSampeTest, the same spelling used in onCreate, getValues
					// and onUpgrade.
					premiumCourse.priority =  cursor.getString(cursor.getColumnIndex("priority"));
					premiumCourse.type =  cursor.getString(cursor.getColumnIndex("type"));
					premiumCourse.isSampleTest =  cursor.getString(cursor.getColumnIndex("isSampeTest"));
					
					amcList.add(premiumCourse);

				}while(cursor.moveToNext());
			}
			cursor.close();                

		} catch(SQLiteException e) {
			if(CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}

		return amcList;
	}

	/**
	 * Get the premium courses of one instructor.
	 * @return The Premium Course List of the given instructor.
	 */
	public static ArrayList<PremiumCourse> getAll(String instructorId) {
		// Same result shape as the no-argument getAll, restricted to rows of one instructor.
		ArrayList<PremiumCourse> amcList = new ArrayList<PremiumCourse>();

		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		Cursor cursor = null;

		try {
			SQLiteDatabase db = databaseInterface.getReadableDatabase();
			// The instructor id is bound as a parameter and compared as text with the instructorId
			// column, which is declared TEXT.
			cursor = db.query("premium_course_list", null, "instructorId=?",
					new String[] {instructorId}, null, null, null);

			// When no course has this instructor, moveToFirst is false and the empty list is
			// returned.
			if(cursor.moveToFirst()) {
				do{
					PremiumCourse premiumCourse = new PremiumCourse();

					// Copies each matching row field by field exactly as the no-argument getAll
					// does.
					premiumCourse.setOrganisationId(cursor.getInt(getOrganisationIdIndex(cursor)));
					premiumCourse.setCourseId(cursor.getInt(getCourseIdIndex(cursor)));;
					premiumCourse.setCourseName(cursor.getString(getCourseNameIndex(cursor)));
					premiumCourse.setCourseTitle(cursor.getString(getCourseTitleIndex(cursor)));
					premiumCourse.setCourseDescription(cursor.getString(getCourseDescriptionIndex(cursor)));
					premiumCourse.setCourseDate(cursor.getString(getCourseDateIndex(cursor)));
					premiumCourse.setCourseUnitCount(cursor.getInt(getCourseUnitCountIndex(cursor)));
					premiumCourse.setCoursePrice(cursor.getString(getCoursePriceIndex(cursor)));
					premiumCourse.setCourseMrp(cursor.getString(getCourseMrpIndex(cursor)));
					premiumCourse.setCourseCurrency(cursor.getString(getCourseCurrencyIndex(cursor)));
					premiumCourse.setCourseCategory(cursor.getString(getCourseCategoryIndex(cursor)));
					premiumCourse.setCoursePaymentPackage(cursor.getString(getCoursePaymentPackageIndex(cursor)));
					premiumCourse.setCourseImageName(cursor.getString(getCourseImageNameIndex(cursor)));
					premiumCourse.setCourseLanguage(cursor.getString(getCourseLanguageIndex(cursor)));
					premiumCourse.setCourseFromLanguageId(cursor.getInt(getCourseFromLanguageIdIndex(cursor)));
					premiumCourse.setCourseFromLanguage(cursor.getString(getCourseFromLanguageIndex(cursor)));
					premiumCourse.setCourseToLanguageId(cursor.getInt(getCourseToLanguageIdIndex(cursor)));
					premiumCourse.setCourseToLanguage(cursor.getString(getCourseToLanguageIndex(cursor)));
					premiumCourse.setCourseStatus(cursor.getInt(getCourseStatusIndex(cursor)));
					premiumCourse.setLessonVersion(cursor.getInt(getLessonVersionIndex(cursor)));
					premiumCourse.setSnippetVersion(cursor.getInt(getSnippetVersionIndex(cursor)));
					premiumCourse.setIconVersion(cursor.getInt(getIconVersionIndex(cursor)));
					premiumCourse.setBuyButtonText(cursor.getString(getBuyButtonTextIndex(cursor)));
					premiumCourse.setHyperLink(cursor.getString(getLinkIndex(cursor)));
					premiumCourse.setContent(cursor.getString(getContentIndex(cursor)));
					premiumCourse.setEnforceCondition(cursor.getString(getEnforceConditionIndex(cursor)));
					premiumCourse.setMinAppVersion(cursor.getInt(getMinAppVersionIndex(cursor)));
					premiumCourse.setVideoLink(cursor.getString(getVideoLinkIndex(cursor)));
					premiumCourse.setposition(cursor.getInt(getpositionIndex(cursor)));
					premiumCourse.setInternationalCoursePrice(cursor.getString(getInternationalPriceIndex(cursor)));
					premiumCourse.setInternationalCourseMrp(cursor.getString(getInternationalMrpIndex(cursor)));
					premiumCourse.setInternationalCourseCurrency(cursor.getString(getInternationalCurrencyIndex(cursor)));
					premiumCourse.hwStatus =  cursor.getInt(getBlockStatusIndex(cursor));
					premiumCourse.nonPurchasableDetails =  cursor.getString(getNonPurchasableDetailsIndex(cursor));
					premiumCourse.instructorDetails =  cursor.getString(getInstructorIndex(cursor));
					premiumCourse.instructorId =  cursor.getString(getInstructorIdIndex(cursor));
					premiumCourse.rating =  cursor.getString(getRatingIndex(cursor));
					premiumCourse.priority =  cursor.getString(cursor.getColumnIndex("priority"));
					premiumCourse.type =  cursor.getString(cursor.getColumnIndex("type"));
					premiumCourse.isSampleTest =  cursor.getString(cursor.getColumnIndex("isSampeTest"));
					
					amcList.add(premiumCourse);

				}while(cursor.moveToNext());
			}
			cursor.close();                

		} catch(SQLiteException e) {
			// As in getAll, only SQLiteException is caught and it is printed only in debug mode.
			if(CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}

		return amcList;
	}

	/**
	 * Get the premium course with the given organisation id.
	 * @return The course, or null if there is none.
	 */
	public static PremiumCourse get(int organisationId) {
		// Stays null when no row matches, which is what the caller receives.
		PremiumCourse premiumCourse = null;

		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		// No try block here, unlike getAll, so a database error reaches the caller as an
		// exception.
		SQLiteDatabase db = databaseInterface.getReadableDatabase();
		// The id is bound as a string; because organisation_id is an INTEGER column, SQLite
		// converts the text before comparing, so 12 matches the stored 12.
		Cursor cursor = db.query("premium_course_list", null, "organisation_id=?",
				new String[] {String.valueOf(organisationId)}, null, null, null);

		// Only the first row is used when several share the organisation id; with no ORDER BY,
		// which one comes first is up to SQLite.
		if(cursor.moveToFirst()) {
			premiumCourse = new PremiumCourse();

			premiumCourse.setOrganisationId(cursor.getInt(getOrganisationIdIndex(cursor)));
			premiumCourse.setCourseId(cursor.getInt(getCourseIdIndex(cursor)));
			premiumCourse.setCourseName(cursor.getString(getCourseNameIndex(cursor)));
			premiumCourse.setCourseTitle(cursor.getString(getCourseTitleIndex(cursor)));
			premiumCourse.setCourseDescription(cursor.getString(getCourseDescriptionIndex(cursor)));
			premiumCourse.setCourseDate(cursor.getString(getCourseDateIndex(cursor)));
			premiumCourse.setCourseUnitCount(cursor.getInt(getCourseUnitCountIndex(cursor)));
			premiumCourse.setCoursePrice(cursor.getString(getCoursePriceIndex(cursor)));
			premiumCourse.setCourseMrp(cursor.getString(getCourseMrpIndex(cursor)));
			// Category is set before currency here, the reverse of getAll; the order has no effect
			// because each setter reads its own column.
			premiumCourse.setCourseCategory(cursor.getString(getCourseCategoryIndex(cursor)));
			premiumCourse.setCourseCurrency(cursor.getString(getCourseCurrencyIndex(cursor)));
			premiumCourse.setCoursePaymentPackage(cursor.getString(getCoursePaymentPackageIndex(cursor)));
			premiumCourse.setCourseImageName(cursor.getString(getCourseImageNameIndex(cursor)));
			premiumCourse.setCourseLanguage(cursor.getString(getCourseLanguageIndex(cursor)));
			premiumCourse.setCourseFromLanguageId(cursor.getInt(getCourseFromLanguageIdIndex(cursor)));
			premiumCourse.setCourseFromLanguage(cursor.getString(getCourseFromLanguageIndex(cursor)));
			premiumCourse.setCourseToLanguageId(cursor.getInt(getCourseToLanguageIdIndex(cursor)));
			premiumCourse.setCourseToLanguage(cursor.getString(getCourseToLanguageIndex(cursor)));
			premiumCourse.setCourseStatus(cursor.getInt(getCourseStatusIndex(cursor)));
			premiumCourse.setLessonVersion(cursor.getInt(getLessonVersionIndex(cursor)));
			premiumCourse.setSnippetVersion(cursor.getInt(getSnippetVersionIndex(cursor)));
			premiumCourse.setIconVersion(cursor.getInt(getIconVersionIndex(cursor)));
			premiumCourse.setBuyButtonText(cursor.getString(getBuyButtonTextIndex(cursor)));
			premiumCourse.setHyperLink(cursor.getString(getLinkIndex(cursor)));
			premiumCourse.setContent(cursor.getString(getContentIndex(cursor)));
			premiumCourse.setEnforceCondition(cursor.getString(getEnforceConditionIndex(cursor)));
			premiumCourse.setMinAppVersion(cursor.getInt(getMinAppVersionIndex(cursor)));
			premiumCourse.setVideoLink(cursor.getString(getVideoLinkIndex(cursor)));
			premiumCourse.setposition(cursor.getInt(getpositionIndex(cursor)));
			premiumCourse.setInternationalCoursePrice(cursor.getString(getInternationalPriceIndex(cursor)));
			premiumCourse.setInternationalCourseMrp(cursor.getString(getInternationalMrpIndex(cursor)));
			premiumCourse.setInternationalCourseCurrency(cursor.getString(getInternationalCurrencyIndex(cursor)));
			premiumCourse.hwStatus =  cursor.getInt(getBlockStatusIndex(cursor));
			premiumCourse.nonPurchasableDetails =  cursor.getString(getNonPurchasableDetailsIndex(cursor));
			premiumCourse.instructorDetails =  cursor.getString(getInstructorIndex(cursor));
			premiumCourse.instructorId =  cursor.getString(getInstructorIdIndex(cursor));
			premiumCourse.rating =  cursor.getString(getRatingIndex(cursor));
			premiumCourse.priority =  cursor.getString(cursor.getColumnIndex("priority"));
			premiumCourse.type =  cursor.getString(cursor.getColumnIndex("type"));
			premiumCourse.isSampleTest =  cursor.getString(cursor.getColumnIndex("isSampeTest"));
		}
		// Closed whether or not a row was found.
		cursor.close();

		return premiumCourse;
	}

	/**
	 * Looks up a course by its course_name, matched exactly as text, and returns the first
	 * matching row as a full object, or null when none match. Like get(int) it has no try block,
	 * so database errors reach the caller.
	 */
	public static PremiumCourse get(String courseName) {
		PremiumCourse premiumCourse = null;

		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		Cursor cursor = null;

		SQLiteDatabase db = databaseInterface.getReadableDatabase();
		// course_name is compared with the argument as given; no trimming or case folding is done.
		cursor = db.query("premium_course_list", null, "course_name=?",
				new String[] {courseName}, null, null, null);

		// Only the first matching row is turned into an object; any further rows with the same
		// name are ignored.
		if(cursor.moveToFirst()) {
			premiumCourse = new PremiumCourse();

			premiumCourse.setOrganisationId(cursor.getInt(getOrganisationIdIndex(cursor)));
			premiumCourse.setCourseId(cursor.getInt(getCourseIdIndex(cursor)));;
			premiumCourse.setCourseName(cursor.getString(getCourseNameIndex(cursor)));
			premiumCourse.setCourseTitle(cursor.getString(getCourseTitleIndex(cursor)));
			premiumCourse.setCourseDescription(cursor.getString(getCourseDescriptionIndex(cursor)));
			premiumCourse.setCourseDate(cursor.getString(getCourseDateIndex(cursor)));
			premiumCourse.setCourseUnitCount(cursor.getInt(getCourseUnitCountIndex(cursor)));
			premiumCourse.setCoursePrice(cursor.getString(getCoursePriceIndex(cursor)));
			premiumCourse.setCourseMrp(cursor.getString(getCourseMrpIndex(cursor)));
			premiumCourse.setCourseCategory(cursor.getString(getCourseCategoryIndex(cursor)));
			premiumCourse.setCourseCurrency(cursor.getString(getCourseCurrencyIndex(cursor)));
			premiumCourse.setCoursePaymentPackage(cursor.getString(getCoursePaymentPackageIndex(cursor)));
			premiumCourse.setCourseImageName(cursor.getString(getCourseImageNameIndex(cursor)));
			premiumCourse.setCourseLanguage(cursor.getString(getCourseLanguageIndex(cursor)));
			premiumCourse.setCourseFromLanguageId(cursor.getInt(getCourseFromLanguageIdIndex(cursor)));
			premiumCourse.setCourseFromLanguage(cursor.getString(getCourseFromLanguageIndex(cursor)));
			premiumCourse.setCourseToLanguageId(cursor.getInt(getCourseToLanguageIdIndex(cursor)));
			premiumCourse.setCourseToLanguage(cursor.getString(getCourseToLanguageIndex(cursor)));
			premiumCourse.setCourseStatus(cursor.getInt(getCourseStatusIndex(cursor)));
			premiumCourse.setLessonVersion(cursor.getInt(getLessonVersionIndex(cursor)));
			premiumCourse.setSnippetVersion(cursor.getInt(getSnippetVersionIndex(cursor)));
			premiumCourse.setIconVersion(cursor.getInt(getIconVersionIndex(cursor)));
			premiumCourse.setBuyButtonText(cursor.getString(getBuyButtonTextIndex(cursor)));
			premiumCourse.setHyperLink(cursor.getString(getLinkIndex(cursor)));
			premiumCourse.setContent(cursor.getString(getContentIndex(cursor)));
			premiumCourse.setEnforceCondition(cursor.getString(getEnforceConditionIndex(cursor)));
			premiumCourse.setMinAppVersion(cursor.getInt(getMinAppVersionIndex(cursor)));
			premiumCourse.setVideoLink(cursor.getString(getVideoLinkIndex(cursor)));
			premiumCourse.setposition(cursor.getInt(getpositionIndex(cursor)));
			premiumCourse.setInternationalCoursePrice(cursor.getString(getInternationalPriceIndex(cursor)));
			premiumCourse.setInternationalCourseMrp(cursor.getString(getInternationalMrpIndex(cursor)));
			premiumCourse.setInternationalCourseCurrency(cursor.getString(getInternationalCurrencyIndex(cursor)));
			premiumCourse.hwStatus =  cursor.getInt(getBlockStatusIndex(cursor));
			premiumCourse.nonPurchasableDetails =  cursor.getString(getNonPurchasableDetailsIndex(cursor));
			premiumCourse.instructorDetails =  cursor.getString(getInstructorIndex(cursor));
			premiumCourse.instructorId =  cursor.getString(getInstructorIdIndex(cursor));
			premiumCourse.rating =  cursor.getString(getRatingIndex(cursor));
			premiumCourse.priority =  cursor.getString(cursor.getColumnIndex("priority"));
			premiumCourse.type =  cursor.getString(cursor.getColumnIndex("type"));
			premiumCourse.isSampleTest =  cursor.getString(cursor.getColumnIndex("isSampeTest"));
		}
		cursor.close();                

		return premiumCourse;
	}
	

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A parcel carries no field
	 * names, so adding, moving or removing a field on one side without the other shifts every
	 * later value.
	 */
	public PremiumCourse(Parcel in) {		
		organisationId = in.readInt();
		courseId = in.readInt();
		courseName = in.readString();
		courseTitle = in.readString();
		courseDescription = in.readString();
		courseDate = in.readString();
		courseUnitCount = in.readInt();
		coursePrice = in.readString();
		courseMrp = in.readString();
		courseCurrency = in.readString();
		courseCategory = in.readString();
		coursePaymentPackage = in.readString();
		courseImageName = in.readString();
		courseLanguage = in.readString();
		courseFromLanguageId = in.readInt();
		courseFromLanguage = in.readString();
		courseToLanguageId = in.readInt();
		courseToLanguage = in.readString();
		courseStatus = in.readInt();
		lessonVersion = in.readInt();
		snippetVersion = in.readInt();
		iconVersion = in.readInt();
		buyButtonText = in.readString();
		hyperLink = in.readString();
		content = in.readString();
		enforceCondition = in.readString();
		minAppVersion = in.readInt();
		videoLink = in.readString();
		position = in.readInt();
		internationalCoursePrice = in.readString();
		internationalCourseMrp = in.readString();
		internationalCourseCurrency = in.readString();
		hwStatus = in.readInt();
		nonPurchasableDetails = in.readString();
		instructorDetails = in.readString();
		instructorId = in.readString();
		rating = in.readString();
		priority = in.readString();
		type = in.readString();
		isSampleTest = in.readString();
		
	}

	/**
	 * Android looks this static field up by name to rebuild objects from a parcel;
	 * createFromParcel delegates to the Parcel constructor and newArray only allocates an array of
	 * the requested size.
	 */
	public static final Parcelable.Creator<PremiumCourse> CREATOR
	= new Parcelable.Creator<PremiumCourse>() {
		@Override
		public PremiumCourse createFromParcel(Parcel in) {
			return new PremiumCourse(in);
		}

		@Override
		public PremiumCourse[] newArray(int size) {
			return new PremiumCourse[size];
		}
	};

	/**
	 * 0 because the object holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		// The flags argument arg1 is not used. Strings may be null: writeString accepts null and
		// readString gives it back.
		out.writeInt(organisationId);
		out.writeInt(courseId);
		out.writeString(courseName);
		out.writeString(courseTitle);
		out.writeString(courseDescription);
		out.writeString(courseDate);
		out.writeInt(courseUnitCount);
		out.writeString(coursePrice);
		out.writeString(courseMrp);
		out.writeString(courseCurrency);
		out.writeString(courseCategory);
		out.writeString(coursePaymentPackage);
		out.writeString(courseImageName);
		out.writeString(courseLanguage);
		out.writeInt(courseFromLanguageId);
		out.writeString(courseFromLanguage);
		out.writeInt(courseToLanguageId);
		out.writeString(courseToLanguage);
		out.writeInt(courseStatus);
		out.writeInt(lessonVersion);
		out.writeInt(snippetVersion);
		out.writeInt(iconVersion);
		out.writeString(buyButtonText);
		out.writeString(hyperLink);
		out.writeString(content);
		out.writeString(enforceCondition);
		out.writeInt(minAppVersion);
		out.writeString(videoLink);
		out.writeInt(position);
		out.writeString(internationalCoursePrice);
		out.writeString(internationalCourseMrp);
		out.writeString(internationalCourseCurrency);
		out.writeInt(hwStatus);
		out.writeString(nonPurchasableDetails);
		out.writeString(instructorDetails);
		out.writeString(instructorId);
		out.writeString(rating);
		out.writeString(priority);
		out.writeString(type);
		out.writeString(isSampleTest);
		
	}

	public int getOrganisationId() {
		return organisationId;
	}

	public int getCourseId() {
		return courseId;
	}
	
	/**
	 * Returns the course_id of the first row whose organisation_id equals the argument. For
	 * example a row with organisation_id 12 and course_id 5 gives 5, while an unknown id such as
	 * 99 gives -1.
	 */
	public static int getCourseId(int organisationId) {
		int courseId = -1;

		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase db = databaseInterface.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("premium_course_list",
					null, "organisation_id=?", new String[]{String.valueOf(organisationId)}, null, null,
					null);

			// With no matching row courseId keeps its starting value of -1.
			if (cursor.moveToFirst()) {
				courseId = cursor.getInt(getCourseIdIndex(cursor));
			}

			cursor.close();
		} catch (Throwable e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		return courseId;
	}


	public String getCourseName() {
		return courseName;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public String getCourseDescription() {
		return courseDescription;
	}

	public String getCourseDate() {
		return courseDate;
	}

	public int getCourseUnitCount() {
		return courseUnitCount;
	}

	public String getCoursePrice() {
		return coursePrice;
	}

	public String getCourseMrp() {
		return courseMrp;
	}

	public String getCourseCurrency() {
		return courseCurrency;
	}

	public String getCourseCategory() {
		return courseCategory;
	}

	public String getCoursePaymentPackage() {
		return coursePaymentPackage;
	}

	public String getCourseImageName() {
		return courseImageName;
	}

	public String getCourseLanguage() {
		return courseLanguage;
	}

	public int getCourseFromLanguageId() {
		return courseFromLanguageId;
	}

	public String getCourseFromLanguage() {
		return courseFromLanguage;
	}

	public String getCourseToLanguage() {
		return courseToLanguage;
	}

	/**
	 * Returns the fromlanguage text of the first row found, or null when nothing matches or an
	 * error is caught.
	 */
	public static String getFromLanguage(int organisationId) {
		String fromLanguage = null;

		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase db = databaseInterface.getReadableDatabase();
		Cursor cursor = null;

		try {
			// The one argument is bound twice, so a row matches when either its course_id or its
			// organisation_id equals it. With 7, a row whose course_id is 7 and another whose
			// organisation_id is 7 both match, and the first one SQLite returns supplies the
			// result.
			cursor = db.query("premium_course_list", null, "course_id=? or organisation_id=?",
					new String[] { String.valueOf(organisationId),String.valueOf(organisationId)}, null, null, null);

			if (cursor.moveToFirst()) {
				fromLanguage = cursor.getString(getCourseFromLanguageIndex(cursor));
			}

			cursor.close();
		} catch (Throwable e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		return fromLanguage;
	}

	public int getCourseToLanguageId() {
		return courseToLanguageId;
	}

	/**
	 * Returns fromlanguageId of the first matching row, or -1 when none matches or an error is
	 * caught.
	 */
	public static int getFromLanguageId(int organisationId) {
		int fromId = -1;

		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase db = databaseInterface.getReadableDatabase();
		Cursor cursor = null;

		try {
			// The argument is compared only with course_id here, unlike getFromLanguage, which
			// also matches organisation_id.
			cursor = db.query("premium_course_list", null, "course_id=?",
					new String[] { String.valueOf(organisationId)}, null, null, null);

			if (cursor.moveToFirst()) {
				fromId = cursor.getInt(getCourseFromLanguageIdIndex(cursor));
			}

			cursor.close();
		} catch (Throwable e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		return fromId;
	}

	/**
	 * Mirrors getFromLanguage but returns the tolanguage column, or null when nothing matches or
	 * an error is caught.
	 */
	public static String getToLanguage(int organisationId) {
		String toLanguage = null;

		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase db = databaseInterface.getReadableDatabase();
		Cursor cursor = null;

		try {
			// As in getFromLanguage, one value is matched against either course_id or
			// organisation_id, and the first row returned wins.
			cursor = db.query("premium_course_list", null, "course_id=? or organisation_id=?",
					new String[] { String.valueOf(organisationId),String.valueOf(organisationId)}, null, null, null);

			if (cursor.moveToFirst()) {
				toLanguage = cursor.getString(getCourseToLanguageIndex(cursor));
			}

			cursor.close();
		} catch (Throwable e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		return toLanguage;
	}

	/**
	 * Returns tolanguageId of the first row whose course_id equals the argument, or -1 when none
	 * matches or an error is caught.
	 */
	public static int getToLanguageId(int organisationId) {
		int toId = -1;

		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase db = databaseInterface.getReadableDatabase();
		Cursor cursor = null;

		try {
			// Matches course_id only, like getFromLanguageId.
			cursor = db.query("premium_course_list", null, "course_id=?",
					new String[] { String.valueOf(organisationId)}, null, null, null);

			if (cursor.moveToFirst()) {
				toId = cursor.getInt(getCourseToLanguageIdIndex(cursor));
			}

			cursor.close();
		} catch (Throwable e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		return toId;
	}

	public int getCourseStatus() {
		return courseStatus;
	}

	/**
	 * Check whether the course is purchased by user or not.
	 * @param courseId The Id of course/organisation.
	 * @return true if already purchased and false if not purchased.
	 */
	public static boolean isAdvanceCoursePurchased(int courseId) {
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase db = databaseInterface.getReadableDatabase();
		Cursor cursor = null;
		// Starts false so that a missing row and any caught error both report not purchased.
		boolean purchased = false;

		try {
			// The parameter is named courseId but it is matched against organisation_id.
			cursor = db.query("premium_course_list", null, "organisation_id=?",
					new String[] {String.valueOf(courseId) }, null, null, null);

			if (cursor.moveToFirst()) {
				// Only status PURCHASED (1) gives true; NOT_PURCHASED (0) and PENDING (2) both
				// give false.
				purchased = (cursor.getInt(getCourseStatusIndex(cursor)) == PURCHASED)? true : false;
			} else {
				purchased = false;
			}

			cursor.close();
		} catch (Throwable e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		return purchased;
	} 
	
	/**
	 * Check whether a premium course with the given organisation id exists.
	 * @param courseId The Id of course/organisation.
	 * @return true if the course exists and false otherwise.
	 */
	public static boolean isAdvanceCourse(int courseId) {
		// Checks only whether a row exists: true when at least one row has this organisation_id,
		// whatever its courseStatus.
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase db = databaseInterface.getReadableDatabase();
		Cursor cursor = null;
		boolean purchased = false;

		try {
			cursor = db.query("premium_course_list", null, "organisation_id=?",
					new String[] {String.valueOf(courseId) }, null, null, null);

			// Here purchased just records that a row was found; courseStatus is never read.
			if (cursor.moveToFirst()) {
				purchased = true;
			} else {
				purchased = false;
			}

			cursor.close();
		} catch (Throwable e) {
			// A caught error leaves the result false, the same as a missing course.
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		return purchased;
	} 

	public int getLessonVersion() {
		return lessonVersion;
	}

	public int getSnippetVersion() {
		return snippetVersion;
	}

	public int getIconVersion() {
		return iconVersion;
	}

	public String getBuyButtonText() {
		return buyButtonText;
	}

	public String getHyperLink() {
		return hyperLink;
	}

	public String getContent() {
		return content;
	}
	
	public String getEnforceCondition() {
		return enforceCondition;
	}

	public int getMinAppVersion() {
		return minAppVersion;
	}
	
	public String getVideoLink() {
		return videoLink;
	}

	public int getposition() {
		return position;
	}
	
	public String getInternationalCoursePrice() {
		return internationalCoursePrice;
	}

	public String getInternationalCourseMrp() {
		return internationalCourseMrp;
	}

	public String getInternationalCourseCurrency() {
		return internationalCourseCurrency;
	}
	
	public void setOrganisationId(int organisationId) {
		this.organisationId = organisationId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public void setCourseDescription(String courseDescription) {
		this.courseDescription = courseDescription;
	}

	public void setCourseDate(String courseDate) {
		this.courseDate = courseDate;
	}

	public void setCourseUnitCount(int courseUnitCount) {
		this.courseUnitCount = courseUnitCount;
	}

	public void setCoursePrice(String coursePrice) {
		this.coursePrice = coursePrice;
	}

	public void setCourseMrp(String courseMrp) {
		this.courseMrp = courseMrp;
	}

	public void setCourseCurrency(String courseCurrency) {
		this.courseCurrency = courseCurrency;
	}
	
	public void setCourseCategory(String courseCategory) {
		this.courseCategory = courseCategory;
	}

	public void setCoursePaymentPackage(String coursePaymentPackage) {
		this.coursePaymentPackage = coursePaymentPackage;
	}

	public void setCourseImageName(String courseImageName) {
		this.courseImageName = courseImageName;
	}

	public void setCourseLanguage(String courseLanguage) {
		this.courseLanguage = courseLanguage;
	}

	public void setCourseFromLanguageId(int courseFromLanguageId) {
		this.courseFromLanguageId = courseFromLanguageId;
	}

	public void setCourseFromLanguage(String courseFromLanguage) {
		this.courseFromLanguage = courseFromLanguage;
	}

	public void setCourseToLanguageId(int courseToLanguageId) {
		this.courseToLanguageId = courseToLanguageId;
	}

	public void setCourseToLanguage(String courseToLanguage) {
		this.courseToLanguage = courseToLanguage;
	}

	public void setCourseStatus(int courseStatus) {
		this.courseStatus = courseStatus;
	}

	public void setLessonVersion(int lessonVersion) {
		this.lessonVersion = lessonVersion;
	}

	public void setSnippetVersion(int snippetVersion) {
		this.snippetVersion = snippetVersion;
	}

	public void setIconVersion(int iconVersion) {
		this.iconVersion = iconVersion;
	}

	public void setBuyButtonText(String buyButtonText) {
		this.buyButtonText = buyButtonText;
	}

	public void setHyperLink(String hyperLink) {
		this.hyperLink = hyperLink;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	
	public void setEnforceCondition(String enforceCondition) {
		this.enforceCondition = enforceCondition;
	}

	public void setMinAppVersion(int minAppVersion) {
		this.minAppVersion = minAppVersion;
	}
	
	public void setVideoLink(String videoLink) {
		this.videoLink = videoLink;
	}

	public void setposition(int position) {
		this.position = position;
	}
	
	public void setInternationalCoursePrice(String internationalCoursePrice) {
		this.internationalCoursePrice = internationalCoursePrice;
	}

	public void setInternationalCourseMrp(String internationalCourseMrp) {
		this.internationalCourseMrp = internationalCourseMrp;
	}

	public void setInternationalCourseCurrency(String internationalCourseCurrency) {
		this.internationalCourseCurrency = internationalCourseCurrency;
	}
	
	public final ContentValues getValues() {
		// Builds the column map used for both inserts and updates. _id is left out, so SQLite
		// assigns it on insert and an update never changes it.
		ContentValues values = new ContentValues();

		// Some column names differ from the field names: courseTitle goes to title,
		// courseDescription to description, hyperLink to link, buyButtonText to buyButton, and
		// hwStatus to hwblock_status.
		values.put("organisation_id", organisationId);
		// course_id is a TEXT column, so this int is stored as text and read back with getInt.
		values.put("course_id", courseId);
		values.put("course_name", courseName);
		values.put("title", courseTitle);
		values.put("description", courseDescription); 
		values.put("date", courseDate);
		values.put("unitCount", courseUnitCount); 
		values.put("price", coursePrice);
		values.put("mrp", courseMrp);
		values.put("currency", courseCurrency);
		values.put("internationalprice", internationalCoursePrice);
		values.put("internationalmrp", internationalCourseMrp);
		values.put("internationalcurrency", internationalCourseCurrency);
		values.put("category", courseCategory);
		values.put("payment_package", coursePaymentPackage);
		values.put("imagename", courseImageName); 		
		values.put("language", courseLanguage); 		
		values.put("fromlanguageId", courseFromLanguageId); 		
		values.put("fromlanguage", courseFromLanguage); 		
		values.put("tolanguageId", courseToLanguageId); 		
		values.put("tolanguage", courseToLanguage); 		 		
		values.put("courseStatus", courseStatus); 		
		values.put("lessonVersion", lessonVersion); 		
		values.put("snippetVersion", snippetVersion); 		
		values.put("iconVersion", iconVersion); 		
		values.put("buyButton", buyButtonText); 		
		values.put("link", hyperLink); 
		values.put("content", content); 
		values.put("enforceCondition", enforceCondition); 
		values.put("minAppVersion", minAppVersion); 
		values.put("videoLink", videoLink);
		values.put("position", position);
		values.put("hwblock_status", hwStatus);
		values.put("nonPurchasableDetails", nonPurchasableDetails);
		values.put("instructorDetails", instructorDetails);
		values.put("instructorId", instructorId);
		values.put("rating", rating);
		values.put("priority", priority);
		values.put("type", type);
		// The key keeps the isSampeTest spelling so that it matches the column created in onCreate
		// and onUpgrade.
		values.put("isSampeTest", isSampleTest);

		return values;
	}

	/**
	 * Insert details about a Premium Course.
	 */
	public static void add(PremiumCourse premiumCourse) {
		Context context = CAApplication.getApplication();
        DatabaseInterface databaseInterface = new DatabaseInterface(context);
        // getWritableDatabase is used because this call inserts rows.
        SQLiteDatabase db = databaseInterface.getWritableDatabase();
        
        // CONFLICT_IGNORE skips a row that would break a table constraint instead of throwing. add
        // does no existence check, and the schema in onCreate has no unique constraint on
        // organisation_id, so calling add twice for the same course stores two rows; update checks
        // for an existing row first.
        db.insertWithOnConflict("premium_course_list",  null, premiumCourse.getValues(),
        		SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Update the details of a Premium Course, or insert it if it is not stored yet.
	 */
	public static void update(PremiumCourse premiumCourse) {
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		Cursor cursor = null;
		SQLiteDatabase db = databaseInterface.getReadableDatabase();

		try {
			// Looks for an existing row by organisation_id to decide between updating it and
			// inserting a new one.
			cursor = db.query("premium_course_list", null, "organisation_id=?",
					new String[] {String.valueOf(premiumCourse.getOrganisationId()) }, null, null, null);

			if (cursor.moveToFirst()) {
				// The cursor is only needed for the existence test, so it is closed before the
				// write.
				cursor.close();

				// Every column of every row with this organisation_id is overwritten from
				// getValues, including fields left at their defaults on the passed object.
				db.update("premium_course_list", premiumCourse.getValues(), "organisation_id=?",
						new String[] {String.valueOf(premiumCourse.getOrganisationId())});        

				// Update Preferences
				String courseJsonString = Preferences.get(context, "PREMIUM_COURSE_DETAILS", "");
				// The cache is refreshed only when the stored string is non-empty, parses as JSON
				// and already has an entry keyed by this organisation id; otherwise only the table
				// changes.
				JSONObject coursesJson;
				if(!"".equals(courseJsonString)) {
					// A stored string that is not valid JSON throws here; the catch below swallows
					// it after the table update has already been applied.
					coursesJson = new JSONObject(courseJsonString);
					if (coursesJson.has(String.valueOf(premiumCourse.getOrganisationId()))) {
						JSONObject courseJson = coursesJson.optJSONObject(String.valueOf(premiumCourse.getOrganisationId()));
						if(courseJson != null) {
							// Only these seven keys are refreshed and any other keys already in
							// the cached entry are kept. isPurchased receives the raw courseStatus
							// int, so a PENDING course is cached as 2.
							courseJson.put("courseId", premiumCourse.getCourseId());
							courseJson.put("fromLanguageId", premiumCourse.getCourseFromLanguageId());
							courseJson.put("fromLanguage", premiumCourse.getCourseFromLanguage());
							courseJson.put("toLanguageId", premiumCourse.getCourseToLanguageId());
							courseJson.put("toLanguage", premiumCourse.getCourseToLanguage());						
							courseJson.put("isPurchased", premiumCourse.getCourseStatus());
							courseJson.put("courseName", premiumCourse.getCourseName());
							// The same entry is stored under both the organisation id and the
							// course id. For organisation 12 and course 5 the saved JSON gets keys
							// "12" and "5" with the same contents; if both ids are equal, the
							// second put just replaces the first.
							coursesJson.put(String.valueOf(premiumCourse.getOrganisationId()), courseJson);
							coursesJson.put(String.valueOf(premiumCourse.getCourseId()), courseJson);
							// The whole cached value is replaced by this one string.
							Preferences.put(context, "PREMIUM_COURSE_DETAILS", coursesJson.toString());
						}
					}
				}
			} else {
				// No row yet: the course is inserted with the same CONFLICT_IGNORE rule as add,
				// and the Preferences cache is not touched on this path.
				cursor.close();

				db.insertWithOnConflict("premium_course_list",
						null, premiumCourse.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
			}
		} catch (Throwable e) {
			// Any failure, JSON errors included, is swallowed; the caller is never told whether
			// the write happened.
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
	}

	/**
	 * Update the details of a Premium Course.
	 */
	public static void updateCourse(PremiumCourse premiumCourse) {
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		// The same database object is used for the update below.
		SQLiteDatabase db = databaseInterface.getReadableDatabase();

		try {
			// Unlike update, there is no existence check: when no row has this organisation_id,
			// nothing is changed and no row is inserted, yet the cache step below still runs.
			db.update("premium_course_list", premiumCourse.getValues(), "organisation_id=?",
					new String[] {String.valueOf(premiumCourse.getOrganisationId())});        

			// Update Preferences
			String courseJsonString = Preferences.get(context, "PREMIUM_COURSE_DETAILS", "");
			JSONObject coursesJson;
			// Same cache refresh as in update, under the same conditions: a non-empty stored
			// string that parses and already has an entry for this organisation id.
			if(!"".equals(courseJsonString)) {
				coursesJson = new JSONObject(courseJsonString);
				if (coursesJson.has(String.valueOf(premiumCourse.getOrganisationId()))) {
					JSONObject courseJson = coursesJson.optJSONObject(String.valueOf(premiumCourse.getOrganisationId()));
					if(courseJson != null) {
						courseJson.put("courseId", premiumCourse.getCourseId());
						courseJson.put("fromLanguageId", premiumCourse.getCourseFromLanguageId());
						courseJson.put("fromLanguage", premiumCourse.getCourseFromLanguage());
						courseJson.put("toLanguageId", premiumCourse.getCourseToLanguageId());
						courseJson.put("toLanguage", premiumCourse.getCourseToLanguage());						
						courseJson.put("isPurchased", premiumCourse.getCourseStatus());
						// Like update, only these keys change; both the organisation id key and
						// the course id key end up holding the refreshed entry.
						courseJson.put("courseName", premiumCourse.getCourseName());
						coursesJson.put(String.valueOf(premiumCourse.getOrganisationId()), courseJson);
						coursesJson.put(String.valueOf(premiumCourse.getCourseId()), courseJson);
						Preferences.put(context, "PREMIUM_COURSE_DETAILS", coursesJson.toString());
					}
				}
			}
		} catch (Throwable e) {
			// As in update, any Throwable, including a JSON parse error, is swallowed and printed
			// only in debug mode.
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
	}

	/**
	 * Remove details of all the courses that are currently available.
	 */
	public static void clearAllCourses() {
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase db = databaseInterface.getWritableDatabase();
		// A null where clause deletes every row. The Preferences cache written by update is left
		// as it is, and there is no try block, so database errors reach the caller.
		db.delete("premium_course_list", null, null);
	}

	/**
	 * Create the premium course table.
	 */
	public static void onCreate(SQLiteDatabase db){
		// Column order here matters only to SQL, since every reader finds columns by name. _id is
		// the INTEGER PRIMARY KEY, so SQLite fills it from the rowid; course_id is TEXT while
		// organisation_id and the language ids are INTEGER.
		db.execSQL(new StringBuilder()
				.append("CREATE TABLE premium_course_list(")
				.append("_id INTEGER PRIMARY KEY,")
				.append("organisation_id INTEGER,")
				.append("course_id TEXT,")
				.append("course_name TEXT,")
				.append("title TEXT,")
				.append("description TEXT,")
				.append("date TEXT,")
				.append("unitCount INTEGER,")
				.append("price TEXT,")
				.append("mrp TEXT,")
				.append("currency TEXT,")
				.append("internationalprice TEXT,")
				.append("internationalmrp TEXT,")
				.append("internationalcurrency TEXT,")
				.append("category TEXT,")
				.append("payment_package TEXT,")
				.append("imagename TEXT,")
				.append("language TEXT,")
				.append("fromlanguageId INTEGER,")
				.append("fromlanguage TEXT,")
				.append("tolanguageId INTEGER,")
				.append("tolanguage TEXT,")
				.append("lessonVersion INTEGER,")
				.append("snippetVersion INTEGER,")
				.append("iconVersion INTEGER,")
				.append("buyButton TEXT,")
				.append("link TEXT,")
				.append("videoLink TEXT,")
				.append("content TEXT,")
				.append("enforceCondition TEXT,")
				.append("minAppVersion INTEGER,")
				.append("position INTEGER,")
				.append("hwblock_status INTEGER,")
				.append("nonPurchasableDetails TEXT,")
				.append("instructorDetails TEXT,")				
				.append("courseStatus INTEGER,")
				.append("rating TEXT,")
				.append("priority TEXT,")
				.append("type TEXT,")
				.append("isSampeTest TEXT,")
				.append("instructorId TEXT ")
				.append(")")
				.toString());
	}

	/**
	 * Used for upgrading the premium course table.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Branches are exclusive and tested in order, and each adds just the columns a table of
		// that old version lacks. For example oldVersion 65 fails the first three tests and adds
		// rating, priority, type and isSampeTest.
		try {
			// Tables from version 40 or earlier are dropped and rebuilt with onCreate, so their
			// stored rows are lost.
			if(oldVersion <= 40) {
				db.execSQL("DROP TABLE IF EXISTS premium_course_list");
				onCreate(db);
			} else if (oldVersion <= 62) {
				// Versions 41 to 62 get all eight later columns; the defaults fill existing rows,
				// for example rating '-1', priority '1' and hwblock_status 0.
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN hwblock_status INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN nonPurchasableDetails TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN instructorDetails TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN instructorId TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN rating TEXT DEFAULT '-1'");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN priority TEXT DEFAULT '1'");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN type TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN isSampeTest TEXT DEFAULT ''");
			} else if (oldVersion == 63) {
				// Version 63 gets the same list as the previous branch except hwblock_status.
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN nonPurchasableDetails TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN instructorDetails TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN instructorId TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN rating TEXT DEFAULT '-1'");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN priority TEXT DEFAULT '1'");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN type TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN isSampeTest TEXT DEFAULT ''");
			} else if (oldVersion >= 64 && oldVersion <= 66) {
				// Versions 64 to 66 get the last four columns.
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN rating TEXT DEFAULT '-1'");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN priority TEXT DEFAULT '1'");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN type TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN isSampeTest TEXT DEFAULT ''");
			} else if (oldVersion <= 68) {
				// Reached only for 67 and 68, because lower versions matched an earlier branch.
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN priority TEXT DEFAULT '1'");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN type TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN isSampeTest TEXT DEFAULT ''");
			}  else if (oldVersion <= 80) {
				// Reached for 69 to 80; a version above 80 matches no branch and leaves the table
				// unchanged.
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN type TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE premium_course_list ADD COLUMN isSampeTest TEXT DEFAULT ''");
			}
		
		} catch (Throwable e) {
			// Any error, such as adding a column that already exists, is swallowed, so the upgrade
			// continues with whatever columns were added before the failure.
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
	}

	/**
	 * Returns -1 when the cursor has no column of that name, as Cursor.getColumnIndex does; every
	 * helper below goes through it.
	 */
	public static final int getColumnIndex(Cursor cursor, String columnName){
		return cursor.getColumnIndex(columnName);
	}

	/**
	 * Each helper below pairs a field with its column name, and these strings must match onCreate
	 * and getValues.
	 */
	public static final int getOrganisationIdIndex(Cursor cursor){
		return getColumnIndex(cursor, "organisation_id");
	}

	public static final int getCourseIdIndex(Cursor cursor){
		return getColumnIndex(cursor, "course_id");
	}

	public static final int getCourseNameIndex(Cursor cursor){
		return getColumnIndex(cursor, "course_name");
	}

	public static final int getCourseTitleIndex(Cursor cursor){
		return getColumnIndex(cursor, "title");
	}

	public static final int getCourseDescriptionIndex(Cursor cursor){
		return getColumnIndex(cursor, "description");
	}

	public static final int getCourseDateIndex(Cursor cursor){
		return getColumnIndex(cursor, "date");
	}

	public static final int getCourseUnitCountIndex(Cursor cursor){
		return getColumnIndex(cursor, "unitCount");
	}

	public static final int getCoursePriceIndex(Cursor cursor){
		return getColumnIndex(cursor, "price");
	}

	public static final int getCourseMrpIndex(Cursor cursor){
		return getColumnIndex(cursor, "mrp");
	}
	
	public static final int getCourseCurrencyIndex(Cursor cursor){
		return getColumnIndex(cursor, "currency");
	}
	
	public static final int getCourseCategoryIndex(Cursor cursor){
		return getColumnIndex(cursor, "category");
	}

	public static final int getCoursePaymentPackageIndex(Cursor cursor){
		return getColumnIndex(cursor, "payment_package");
	}

	public static final int getCourseImageNameIndex(Cursor cursor){
		return getColumnIndex(cursor, "imagename");
	}

	public static final int getCourseLanguageIndex(Cursor cursor){
		return getColumnIndex(cursor, "language");
	}

	public static final int getCourseFromLanguageIdIndex(Cursor cursor){
		return getColumnIndex(cursor, "fromlanguageId");
	}

	public static final int getCourseFromLanguageIndex(Cursor cursor){
		return getColumnIndex(cursor, "fromlanguage");
	}

	public static final int getCourseToLanguageIdIndex(Cursor cursor){
		return getColumnIndex(cursor, "tolanguageId");
	}

	public static final int getCourseToLanguageIndex(Cursor cursor){
		return getColumnIndex(cursor, "tolanguage");
	}

	public static final int getCourseStatusIndex(Cursor cursor){
		return getColumnIndex(cursor, "courseStatus");
	}

	public static final int getLessonVersionIndex(Cursor cursor){
		return getColumnIndex(cursor, "lessonVersion");
	}

	public static final int getSnippetVersionIndex(Cursor cursor){
		return getColumnIndex(cursor, "snippetVersion");
	}

	public static final int getIconVersionIndex(Cursor cursor){
		return getColumnIndex(cursor, "iconVersion");
	}

	public static final int getBuyButtonTextIndex(Cursor cursor){
		return getColumnIndex(cursor, "buyButton");
	}

	public static final int getLinkIndex(Cursor cursor){
		return getColumnIndex(cursor, "link");
	}

	public static final int getContentIndex(Cursor cursor){
		return getColumnIndex(cursor, "content");
	}
	
	public static final int getEnforceConditionIndex(Cursor cursor){
		return getColumnIndex(cursor, "enforceCondition");
	}

	public static final int getMinAppVersionIndex(Cursor cursor){
		return getColumnIndex(cursor, "minAppVersion");
	}

	public static final int getVideoLinkIndex(Cursor cursor){
		return getColumnIndex(cursor, "videoLink");
	}

	public static final int getpositionIndex(Cursor cursor){
		return getColumnIndex(cursor, "position");
	}

	public static final int getInternationalPriceIndex(Cursor cursor){
		return getColumnIndex(cursor, "internationalprice");
	}

	public static final int getInternationalMrpIndex(Cursor cursor){
		return getColumnIndex(cursor, "internationalmrp");
	}
	
	public static final int getInternationalCurrencyIndex(Cursor cursor){
		return getColumnIndex(cursor, "internationalcurrency");
	}
	
	/**
	 * Column behind the hwStatus field.
	 */
	public static final int getBlockStatusIndex(Cursor cursor){
		return getColumnIndex(cursor, "hwblock_status");
	}
	public static final int getNonPurchasableDetailsIndex(Cursor cursor){
		return getColumnIndex(cursor, "nonPurchasableDetails");
	}
	
	/**
	 * Column behind the instructorDetails field; the instructor id has its own column below.
	 */
	public static final int getInstructorIndex(Cursor cursor){
		return getColumnIndex(cursor, "instructorDetails");
	}
	public static final int getInstructorIdIndex(Cursor cursor){
		return getColumnIndex(cursor, "instructorId");
	}

	/**
	 * Get the unblocked courses purchased by a user.
	 * @return The purchased Premium Course List.
	 */
	public static ArrayList<PremiumCourse> getPurchasedCourses() {
		// Filled only with courses that pass both filters in the query below.
		ArrayList<PremiumCourse> amcList = new ArrayList<PremiumCourse>();

		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase db = databaseInterface.getReadableDatabase();
		Cursor cursor = null;

		// Selects rows with courseStatus 1 (PURCHASED) and hwblock_status 0, both bound as strings
		// and converted by SQLite for the INTEGER columns. PENDING courses and rows with any
		// non-zero hwblock_status are left out.
		cursor = db.query("premium_course_list", null, "courseStatus=? and hwblock_status=?",
				new String[] { String.valueOf(PremiumCourse.PURCHASED),"0" }, null, null, null);

		// No try block here, so a database error reaches the caller; an empty result returns an
		// empty list.
		if(cursor.moveToFirst()) {
			do{
				new PremiumCourse();
				PremiumCourse premiumCourse = new PremiumCourse();

				// Each row is copied field by field in the same way as getAll.
				premiumCourse.setOrganisationId(cursor.getInt(getOrganisationIdIndex(cursor)));
				premiumCourse.setCourseId(cursor.getInt(getCourseIdIndex(cursor)));;
				premiumCourse.setCourseName(cursor.getString(getCourseNameIndex(cursor)));
				premiumCourse.setCourseTitle(cursor.getString(getCourseTitleIndex(cursor)));
				premiumCourse.setCourseDescription(cursor.getString(getCourseDescriptionIndex(cursor)));
				premiumCourse.setCourseDate(cursor.getString(getCourseDateIndex(cursor)));
				premiumCourse.setCourseUnitCount(cursor.getInt(getCourseUnitCountIndex(cursor)));
				premiumCourse.setCoursePrice(cursor.getString(getCoursePriceIndex(cursor)));
				premiumCourse.setCourseMrp(cursor.getString(getCourseMrpIndex(cursor)));
				premiumCourse.setCourseCurrency(cursor.getString(getCourseCurrencyIndex(cursor)));
				premiumCourse.setCourseCategory(cursor.getString(getCourseCategoryIndex(cursor)));
				premiumCourse.setCoursePaymentPackage(cursor.getString(getCoursePaymentPackageIndex(cursor)));
				premiumCourse.setCourseImageName(cursor.getString(getCourseImageNameIndex(cursor)));
				premiumCourse.setCourseLanguage(cursor.getString(getCourseLanguageIndex(cursor)));
				premiumCourse.setCourseFromLanguageId(cursor.getInt(getCourseFromLanguageIdIndex(cursor)));
				premiumCourse.setCourseFromLanguage(cursor.getString(getCourseFromLanguageIndex(cursor)));
				premiumCourse.setCourseToLanguageId(cursor.getInt(getCourseToLanguageIdIndex(cursor)));
				premiumCourse.setCourseToLanguage(cursor.getString(getCourseToLanguageIndex(cursor)));
				premiumCourse.setCourseStatus(cursor.getInt(getCourseStatusIndex(cursor)));
				premiumCourse.setLessonVersion(cursor.getInt(getLessonVersionIndex(cursor)));
				premiumCourse.setSnippetVersion(cursor.getInt(getSnippetVersionIndex(cursor)));
				premiumCourse.setIconVersion(cursor.getInt(getIconVersionIndex(cursor)));
				premiumCourse.setBuyButtonText(cursor.getString(getBuyButtonTextIndex(cursor)));
				premiumCourse.setHyperLink(cursor.getString(getLinkIndex(cursor)));
				premiumCourse.setContent(cursor.getString(getContentIndex(cursor)));
				premiumCourse.setEnforceCondition(cursor.getString(getEnforceConditionIndex(cursor)));
				premiumCourse.setMinAppVersion(cursor.getInt(getMinAppVersionIndex(cursor)));
				premiumCourse.setVideoLink(cursor.getString(getVideoLinkIndex(cursor)));
				premiumCourse.setposition(cursor.getInt(getpositionIndex(cursor)));
				premiumCourse.setInternationalCoursePrice(cursor.getString(getInternationalPriceIndex(cursor)));
				premiumCourse.setInternationalCourseMrp(cursor.getString(getInternationalMrpIndex(cursor)));
				premiumCourse.setInternationalCourseCurrency(cursor.getString(getInternationalCurrencyIndex(cursor)));
				premiumCourse.hwStatus =  cursor.getInt(getBlockStatusIndex(cursor));
				premiumCourse.nonPurchasableDetails =  cursor.getString(getNonPurchasableDetailsIndex(cursor));
				premiumCourse.instructorDetails =  cursor.getString(getInstructorIndex(cursor));
				premiumCourse.instructorId =  cursor.getString(getInstructorIdIndex(cursor));
				premiumCourse.rating =  cursor.getString(getRatingIndex(cursor));
				premiumCourse.priority =  cursor.getString(cursor.getColumnIndex("priority"));
				premiumCourse.type =  cursor.getString(cursor.getColumnIndex("type"));
				premiumCourse.isSampleTest =  cursor.getString(cursor.getColumnIndex("isSampeTest"));

				amcList.add(premiumCourse);

			}while(cursor.moveToNext());
		}
		cursor.close();                

		return amcList;
	}
	
	/**
	 * Column for the rating field; onUpgrade gives existing rows '-1' when it adds this column.
	 */
	public static final int getRatingIndex(Cursor cursor){
		return getColumnIndex(cursor, "rating");
	}
}
