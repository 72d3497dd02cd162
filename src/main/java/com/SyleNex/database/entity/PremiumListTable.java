/*
 * Holds one premium item as public fields that callers fill in, stores it in the premium_list
 * table, and carries it between Android components through a Parcel. update creates the table on
 * demand and inserts the item under a type. The table's unique constraint on type and feature name
 * turns that insert into a replacement of an earlier row. The Parcel constructor and writeToParcel
 * must move the same fields in the same order, since a Parcel holds no field names.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

/**
 * One premium item of a list (a feature the user can buy), as the list shows it and the
 * premium_list table stores it, keyed on its type and name.
 */
public class PremiumListTable implements Parcelable {
    public static final String TABLE_NAME = "premium_list";

    public String featureTitle;
    public String content;
    public String buyButtonText;
    public String featureName;
    public String featurePrice;
    public String featureMrp;
    public String internationalPrice;
    public String internationalMrp;
    public String featureCurrency;
    public String internationalCurrency;
    public String featurePaymentPackage;
    public String featureImageName;
    public String enforceCondition;
    /**
     * Stored in a REAL column and parcelled as a float.
     */
    public float minAppVersion;
    /**
     * 1 once the user owns the feature, else 0.
     */
    public int featureStatus;

    /**
     * Lets callers build an item field by field before calling update; the Parcel constructor is
     * the only other way to make one.
     */
    public PremiumListTable() {
    }

    /**
     * Stores the item under the type (e.g. "features"), replacing the row of the same type and
     * name.
     */
    public static void update(PremiumListTable item, String type) {
        try {
            SQLiteDatabase db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
            // Runs on every call so that update works before any other code has created the table;
            // IF NOT EXISTS makes later runs do nothing. ON CONFLICT REPLACE on (type,
            // feature_name) lets the plain insert below replace an earlier row for the same item
            // instead of failing.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (type TEXT, feature_name TEXT, feature_title TEXT,"
                    + " content TEXT, buy_button_text TEXT, feature_price TEXT, feature_mrp TEXT, international_price TEXT,"
                    + " international_mrp TEXT, feature_currency TEXT, international_currency TEXT, payment_package TEXT,"
                    + " image_name TEXT, enforce_condition TEXT, min_app_version REAL, feature_status INTEGER,"
                    + " UNIQUE(type, feature_name) ON CONFLICT REPLACE)");
            ContentValues values = new ContentValues();
            // type is not an item field, so the same item can be stored once under each type.
            values.put("type", type);
            values.put("feature_name", item.featureName);
            values.put("feature_title", item.featureTitle);
            values.put("content", item.content);
            values.put("buy_button_text", item.buyButtonText);
            values.put("feature_price", item.featurePrice);
            values.put("feature_mrp", item.featureMrp);
            values.put("international_price", item.internationalPrice);
            values.put("international_mrp", item.internationalMrp);
            values.put("feature_currency", item.featureCurrency);
            values.put("international_currency", item.internationalCurrency);
            values.put("payment_package", item.featurePaymentPackage);
            values.put("image_name", item.featureImageName);
            values.put("enforce_condition", item.enforceCondition);
            values.put("min_app_version", item.minAppVersion);
            values.put("feature_status", item.featureStatus);
            db.insert(TABLE_NAME, null, values);
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one must
     * be added at the same place in the other, or every later field reads the wrong bytes.
     */
    protected PremiumListTable(Parcel in) {
        featureTitle = in.readString();
        content = in.readString();
        buyButtonText = in.readString();
        featureName = in.readString();
        featurePrice = in.readString();
        featureMrp = in.readString();
        internationalPrice = in.readString();
        internationalMrp = in.readString();
        featureCurrency = in.readString();
        internationalCurrency = in.readString();
        featurePaymentPackage = in.readString();
        featureImageName = in.readString();
        enforceCondition = in.readString();
        // The float and the int come after the thirteen strings, matching writeFloat and writeInt
        // at the end of writeToParcel.
        minAppVersion = in.readFloat();
        featureStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(featureTitle);
        out.writeString(content);
        out.writeString(buyButtonText);
        out.writeString(featureName);
        out.writeString(featurePrice);
        out.writeString(featureMrp);
        out.writeString(internationalPrice);
        out.writeString(internationalMrp);
        out.writeString(featureCurrency);
        out.writeString(internationalCurrency);
        out.writeString(featurePaymentPackage);
        out.writeString(featureImageName);
        out.writeString(enforceCondition);
        out.writeFloat(minAppVersion);
        out.writeInt(featureStatus);
    }

    @Override
    public int describeContents() {
        // 0 because the Parcel carries no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild items, and arrays of them, when a Parcel
     * is read back.
     */
    public static final Creator<PremiumListTable> CREATOR = new Creator<PremiumListTable>() {
        @Override
        public PremiumListTable createFromParcel(Parcel in) {
            return new PremiumListTable(in);
        }

        @Override
        public PremiumListTable[] newArray(int size) {
            return new PremiumListTable[size];
        }
    };
}
