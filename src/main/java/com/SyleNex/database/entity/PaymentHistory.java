package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

/**
 *
 * Purpose :
 * This entity stores payment requests and their gateway and server states.
 */

public class PaymentHistory implements Parcelable
{
    /**
     * Primary key of the Payment_history row; add ignores a second insert with the same value, and
     * update, get and the parcel round trip all identify a record by it.
     */
    public String transId;
    public String userId;
    public String paymentId;
    /**
     * Kept as text, like every amount and time column in the table, so any number formatting is
     * left to the code that fills it in.
     */
    public String amount;
    public String paymentGateWayState;
    /**
     * Stored in the column spelled paymentSeverState; fromCursor, getValues and the unsynced query
     * all use that spelling, and they must keep matching onCreate.
     */
    public String paymentServerState;
    public String paymentGateWayTime;
    public String paymentServerTime;
    public String initTime;
    public String product;
    /**
     * Holds SYNCED or NOT_SYNCED; the active package queries match it against the literal "1",
     * which equals SYNCED.
     */
    public int syncStatus;
    public String gateWayName;
    public String validity;
    public String friendEmail;
    public String productId;
    public String googleExtra;
    public String currency;
    public String actualAmount;
    public String actualCurrency;
    public String location;
    public String couponCode;
    public String couponCodeRecordId;
    /**
     * Stored in the column isBillingPeriodAmountDiffer, so the field name and column name differ
     * here.
     */
    public String billingOffer;

    /**
     * These state and gateway strings are written verbatim into the table and reused as query
     * arguments, so changing a value would stop old rows from matching the queries that use it.
     */
    public static String SUCCESS = "Success";
    public static String FAILED = "Failed";
    public static String UNKNOWN = "UnKnown";
    public static String GOOGLE_PAYMENT = "Google";
    public static String RAZORPAY_PAYMENT = "RazorPay";
    public static String PAYTM_PAYMENT = "Paytm";
    public static String EBANX_PAYMENT = "Ebanx";

    /**
     * Numeric sync flags kept in the INTEGER syncStatus column.
     */
    public static int SYNCED = 1, NOT_SYNCED = 0;


    /**
     * Both states start as UNKNOWN, so a freshly added record is returned by getUnsyncedPayment
     * until both states are set to something else. The later text fields start empty, which
     * matches the DEFAULT '' given to those columns on upgrade.
     */
    public PaymentHistory()
    {
        paymentGateWayState = UNKNOWN;
        paymentServerState = UNKNOWN;
        syncStatus = NOT_SYNCED;
        googleExtra = "";
        currency = "";
        actualAmount = "";
        actualCurrency = "";
        location = "";
        couponCode = "";
        couponCodeRecordId = "";
        billingOffer = "";
    }

    /**
     * Reads the row the cursor is currently on, so the caller must have positioned it, for example
     * with moveToFirst. Each column is looked up by name, which means column order in the table
     * does not matter.
     */
    public static PaymentHistory fromCursor(Cursor c)
    {
        PaymentHistory entry = new PaymentHistory();
        entry.transId = c.getString(c.getColumnIndex("transId"));
        entry.userId = c.getString(c.getColumnIndex("userId"));
        entry.paymentId = c.getString(c.getColumnIndex("paymentId"));
        entry.amount = c.getString(c.getColumnIndex("amount"));
        entry.paymentGateWayState = c.getString(c.getColumnIndex("paymentGateWayState"));
        // The column name here is paymentSeverState, not the Java field name.
        entry.paymentServerState = c.getString(c.getColumnIndex("paymentSeverState"));
        entry.paymentGateWayTime = c.getString(c.getColumnIndex("paymentGateWayTime"));
        entry.paymentServerTime = c.getString(c.getColumnIndex("paymentSeverTime"));
        entry.initTime = c.getString(c.getColumnIndex("initTime"));
        entry.product = c.getString(c.getColumnIndex("product"));
        entry.syncStatus = c.getInt(c.getColumnIndex("syncStatus"));
        entry.gateWayName = c.getString(c.getColumnIndex("gateWayName"));
        entry.validity = c.getString(c.getColumnIndex("validity"));
        entry.friendEmail = c.getString(c.getColumnIndex("friendEmail"));
        entry.productId = c.getString(c.getColumnIndex("productId"));
        entry.googleExtra = c.getString(c.getColumnIndex("googleExtra"));
        entry.currency = c.getString(c.getColumnIndex("currency"));
        entry.actualAmount = c.getString(c.getColumnIndex("actualAmount"));
        entry.actualCurrency = c.getString(c.getColumnIndex("actualCurrency"));
        entry.location = c.getString(c.getColumnIndex("location"));
        entry.couponCode = c.getString(c.getColumnIndex("couponCode"));
        entry.couponCodeRecordId = c.getString(c.getColumnIndex("couponCodeRecordId"));
        // billingOffer is loaded from the isBillingPeriodAmountDiffer column.
        entry.billingOffer = c.getString(c.getColumnIndex("isBillingPeriodAmountDiffer"));
        return entry;
    }

    /**
     * Inserts the record with CONFLICT_IGNORE. Because transId is the primary key, adding a record
     * whose transId already exists leaves the stored row unchanged and reports nothing, so changes
     * to an existing payment must go through update.
     */
    public static void add(PaymentHistory entry)
    {
        try
        {
            DatabaseInterface db = new DatabaseInterface(CAApplication.getApplication());
            db.getWritableDatabase().insertWithOnConflict("Payment_history", null, entry.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
        }
        catch (SQLException e)
        {
            // A database error is swallowed; the stack trace is printed only when debug mode is
            // on.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the record with this transId, or null when no row matches or the query fails.
     */
    public static PaymentHistory get(String transId)
    {
        PaymentHistory entry = null;
        try
        {
            String selection = "transId=?";
            String[] selectionArgs= { transId };
            Cursor c = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase().query("Payment_history", null, selection, selectionArgs, null, null, null);
            // transId is the primary key, so at most one row can match and only the first is read.
            if (c.moveToFirst())
            {
                entry = fromCursor(c);
            }
            c.close();
        }
        catch (SQLException e)
        {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return entry;
    }

    /**
     * Collects every row whose product column equals productName, whatever its states or sync
     * flag. The result is empty, not null, when nothing matches or the query fails. No ordering is
     * requested.
     */
    public static ArrayList<PaymentHistory> getPaymentPackage(String productName)
    {
        ArrayList<PaymentHistory> paymentHistoryArrayList = new ArrayList<>();
        try
        {
            String selection = "product=?";
            String[] selectionArgs= { productName};
            Cursor c = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase().query("Payment_history", null, selection, selectionArgs, null, null, null);
            // moveToFirst is false on an empty result, which skips the do-while; otherwise the
            // loop reads the first row before calling moveToNext.
            if (c.moveToFirst())
            {
                do {
                    PaymentHistory entry = fromCursor(c);
                    paymentHistoryArrayList.add(entry);
                } while (c.moveToNext());
            }
            c.close();
        }
        catch (SQLException e)
        {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return paymentHistoryArrayList;
    }

    /**
     * Returns one row with this product whose syncStatus is 1 (SYNCED), or null. The query has no
     * ORDER BY, so when several rows match, which one comes back is not fixed by this code.
     */
    public static PaymentHistory getActivePaymentPackage(String productName)
    {
        PaymentHistory history = null;
        try
        {
            String selection = "product=? and syncStatus=?";
            // Selection arguments are bound as strings, so "1" is compared with the INTEGER
            // syncStatus column.
            String[] selectionArgs= { productName, "1" };
            Cursor c = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase().query("Payment_history", null, selection, selectionArgs, null, null, null);
            if (c.moveToFirst())
            {
                history = fromCursor(c);
            }
            c.close();
        }
        catch (SQLException e)
        {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return history;
    }

    /**
     * Same filter as getActivePaymentPackage, but returns every matching row in a list, which is
     * empty when none match.
     */
    public static ArrayList<PaymentHistory> getActivePaymentPackages(String productName)
    {
        ArrayList<PaymentHistory> paymentHistoryArrayList = new ArrayList<>();
        try
        {
            String selection = "product=? and syncStatus=?";
            String[] selectionArgs= { productName, "1" };
            Cursor c = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase().query("Payment_history", null, selection, selectionArgs, null, null, null);
            if (c.moveToFirst())
            {
                do {
                    PaymentHistory entry = fromCursor(c);
                    paymentHistoryArrayList.add(entry);
                } while (c.moveToNext());
            }
            c.close();
        }
        catch (SQLException e)
        {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return paymentHistoryArrayList;
    }

    /**
     * Loads the whole Payment_history table into memory with no filter or ordering; returns an
     * empty list on an empty table or a query error.
     */
    public static ArrayList<PaymentHistory> getAll()
    {
        ArrayList<PaymentHistory> entries= new ArrayList<PaymentHistory>();

        try
        {
            Cursor c = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase().query("Payment_history", null, null, null, null, null, null);
            if (c.moveToFirst())
            {
                do
                {
                    PaymentHistory entry = fromCursor(c);
                    entries.add(entry);
                }while (c.moveToNext());
            }
            c.close();
        }
        catch (SQLException e)
        {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        return entries;
    }

    /**
     * Runs the same unfiltered query as getAll and returns the full table as a list.
     */
    public static ArrayList<PaymentHistory> get()
    {
        ArrayList<PaymentHistory> entries= new ArrayList<PaymentHistory>();

        try
        {
            Cursor c = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase().query("Payment_history", null, null, null, null, null, null);
            if (c.moveToFirst())
            {
                do
                {
                    PaymentHistory entry = fromCursor(c);
                    entries.add(entry);
                }while (c.moveToNext());
            }
            c.close();
        } catch (SQLException e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return entries;
    }

    /**
     * The OR means a row is returned when either the gateway state or the server state is still
     * UNKNOWN. For example, a row with gateway state Success and server state UnKnown is included.
     */
    public static ArrayList<PaymentHistory> getUnsyncedPayment()
    {
        ArrayList<PaymentHistory> entries= new ArrayList<PaymentHistory>();

        try
        {
            String selection = "paymentGateWayState=? or paymentSeverState=?";
            String[] selectionArgs= { UNKNOWN , UNKNOWN };
            Cursor c = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase().query("Payment_history", null, selection, selectionArgs, null, null, null);
            if (c.moveToFirst())
            {
                do {
                    PaymentHistory entry = fromCursor(c);
                    entries.add(entry);
                } while (c.moveToNext());
            }
            c.close();
        }
        catch (SQLException e)
        {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return entries;
    }

    /**
     * Matches only rows from the Google gateway whose gateway state is still UNKNOWN; the server
     * state is not checked here.
     */
    public static ArrayList<PaymentHistory> getUnsyncedGooglePayment()
    {
        ArrayList<PaymentHistory> entries= new ArrayList<PaymentHistory>();

        try
        {
            String selection = "paymentGateWayState=? and gateWayName=?";
            String[] selectionArgs= { UNKNOWN , GOOGLE_PAYMENT};
            Cursor c = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase().query("Payment_history", null, selection, selectionArgs, null, null, null);
            if (c.moveToFirst())
            {
                do {
                    PaymentHistory entry = fromCursor(c);
                    entries.add(entry);
                } while (c.moveToNext());
            }
            c.close();
        }
        catch (SQLException e)
        {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return entries;
    }

    /**
     * paymentId has no unique constraint in the schema, so if several rows share it, only the
     * first row the query returns is used. Returns null when nothing matches.
     */
    public static PaymentHistory getByPaymentId(String paymentId)
    {
        PaymentHistory entry = null;
        try
        {
            String selection = "paymentId=?";
            String[] selectionArgs= { paymentId };
            Cursor c = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase().query("Payment_history", null, selection, selectionArgs, null, null, null);
            if (c.moveToFirst())
            {
                entry = fromCursor(c);
            }
            c.close();
        }
        catch (SQLException e)
        {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return entry;
    }

    /**
     * Rewrites every column of the row with this transId from getValues. If no row has that
     * transId, nothing is updated and nothing is inserted, so a record must have been added first.
     */
    public static void update(PaymentHistory entry)
    {
        try
        {
            SQLiteDatabase db = new DatabaseInterface(CAApplication.getApplication()).getReadableDatabase();
            String selection = "transId=?";
            String[] selectionArgs = { entry.transId };
            db.update("Payment_history", entry.getValues(), selection, selectionArgs);
        }
        catch (SQLException e)
        {
            if (CAUtility.isDebugModeOn) {
                // Errors here are printed through CAUtility only in debug mode and otherwise
                // ignored.
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Creates the payment history table.
     */
    public static void onCreate(SQLiteDatabase db)
    {
        // transId is the primary key; _id is a plain INTEGER that getValues never sets. The state
        // and time columns are spelled paymentSeverState and paymentSeverTime, and every other
        // reader and writer in this class uses those names.
        String CreateMessagesTableSQL = "CREATE TABLE Payment_history("
                + "_id INTEGER,"
                + "transId TEXT PRIMARY KEY,"
                + "userId TEXT,"
                + "paymentId TEXT,"
                + "amount TEXT,"
                + "paymentGateWayState TEXT,"
                + "paymentSeverState TEXT,"
                + "paymentGateWayTime TEXT,"
                + "paymentSeverTime TEXT,"
                + "initTime TEXT,"
                + "product TEXT,"
                + "gateWayName TEXT,"
                + "validity TEXT,"
                + "friendEmail TEXT,"
                + "productId TEXT,"
                + "googleExtra TEXT,"
                + "currency TEXT,"
                + "actualAmount TEXT,"
                + "actualCurrency TEXT,"
                + "couponCode TEXT,"
                + "couponCodeRecordId TEXT,"
                + "location TEXT,"
                + "isBillingPeriodAmountDiffer TEXT,"
                + "syncStatus INTEGER)";
        db.execSQL(CreateMessagesTableSQL);
    }

    /**
     * The version checks are cumulative rather than exclusive, so an older database runs every
     * block whose threshold is at or above its old version, in order. For example, oldVersion 90
     * runs only the last block, while oldVersion 89 runs the last two.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try {
            if (oldVersion <= 84) {
                // Databases at version 84 or below lose all stored payment rows; the table is
                // dropped and rebuilt from onCreate.
                db.execSQL("DROP TABLE IF EXISTS Payment_history");
                onCreate(db);
            }

            if (oldVersion <= 88) {
                // Each added column defaults to an empty string, so existing rows read back "" for
                // the new fields, matching the no-argument constructor.
                db.execSQL("ALTER TABLE Payment_history ADD COLUMN googleExtra TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE Payment_history ADD COLUMN currency TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE Payment_history ADD COLUMN actualAmount TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE Payment_history ADD COLUMN actualCurrency TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE Payment_history ADD COLUMN location TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE Payment_history ADD COLUMN couponCode TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE Payment_history ADD COLUMN couponCodeRecordId TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE Payment_history ADD COLUMN isBillingPeriodAmountDiffer TEXT DEFAULT ''");
            }

            if (oldVersion <= 89) {
                db.execSQL("ALTER TABLE Payment_history ADD COLUMN couponCode TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE Payment_history ADD COLUMN couponCodeRecordId TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE Payment_history ADD COLUMN isBillingPeriodAmountDiffer TEXT DEFAULT ''");
            }

            if (oldVersion <= 90) {
                db.execSQL("ALTER TABLE Payment_history ADD COLUMN isBillingPeriodAmountDiffer TEXT DEFAULT ''");
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Builds the column map used by both add and update. The keys must match the column names in
     * onCreate, including paymentSeverState, paymentSeverTime and isBillingPeriodAmountDiffer.
     * Null fields are stored as SQL NULL.
     */
    public final ContentValues getValues()
    {
        ContentValues values = new ContentValues();
        values.put("transId", transId);
        values.put("userId", userId);
        values.put("paymentId", paymentId);
        values.put("amount", amount);
        values.put("paymentGateWayState", paymentGateWayState);
        values.put("paymentSeverState", paymentServerState);
        values.put("paymentGateWayTime", paymentGateWayTime);
        values.put("paymentSeverTime", paymentServerTime);
        values.put("initTime", initTime);
        values.put("product", product);
        values.put("syncStatus", syncStatus);
        values.put("gateWayName", gateWayName);
        values.put("validity", validity);
        values.put("friendEmail", friendEmail);
        values.put("productId", productId);
        values.put("googleExtra", googleExtra);
        values.put("currency", currency);
        values.put("actualAmount", actualAmount);
        values.put("actualCurrency", actualCurrency);
        values.put("location", location);
        values.put("couponCode", couponCode);
        values.put("couponCodeRecordId", couponCodeRecordId);
        values.put("isBillingPeriodAmountDiffer", billingOffer);
        return values;
    }

    /**
     * Includes only the core payment fields; the currency, amount, location, coupon and billing
     * fields are left out, and product is printed under the label userinfo.
     */
    public String toString()
    {
        return "transId = " + transId + " paymentId= "+ paymentId + " userId = " + userId + " amount = " + amount +
        " paymentGateWayState = " + paymentGateWayState + " paymentServerState = " + paymentServerState +
        " paymentGateWayTime = " + paymentGateWayTime + " paymentServerTime = " + paymentServerTime +
        " syncstatus = " + syncStatus + " initTime = " + initTime + " gateWayName = " + gateWayName + " validity = " + validity + " friendEmail = " + friendEmail +
                " productId = " + productId+ " userinfo = " + product;
    }

    /**
     * No file descriptors are written to the parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor exactly. syncStatus
     * is the only int, and it is written between product and gateWayName. Adding a field means
     * adding it at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transId);
        dest.writeString(userId);
        dest.writeString(paymentId);
        dest.writeString(amount);
        dest.writeString(paymentGateWayState);
        dest.writeString(paymentServerState);
        dest.writeString(paymentGateWayTime);
        dest.writeString(paymentServerTime);
        dest.writeString(initTime);
        dest.writeString(product);
        dest.writeInt(syncStatus);
        dest.writeString(gateWayName);
        dest.writeString(validity);
        dest.writeString(friendEmail);
        dest.writeString(productId);
        dest.writeString(googleExtra);
        dest.writeString(currency);
        dest.writeString(actualAmount);
        dest.writeString(actualCurrency);
        dest.writeString(location);
        dest.writeString(couponCode);
        dest.writeString(couponCodeRecordId);
        dest.writeString(billingOffer);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances; it simply delegates to the
     * Parcel constructor.
     */
    public static final Creator<PaymentHistory> CREATOR = new Parcelable.Creator<PaymentHistory>() {
        @Override
        public PaymentHistory createFromParcel(Parcel in) {
            return new PaymentHistory(in);
        }

        @Override
        public PaymentHistory[] newArray(int size) {
            return new PaymentHistory[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel wrote them. The no-argument constructor's
     * defaults are not applied, so fields that were null when written come back as null rather
     * than UNKNOWN or "".
     */
    public PaymentHistory(Parcel in) {
        transId = in.readString();
        userId = in.readString();
        paymentId = in.readString();
        amount = in.readString();
        paymentGateWayState = in.readString();
        paymentServerState = in.readString();
        paymentGateWayTime = in.readString();
        paymentServerTime = in.readString();
        initTime = in.readString();
        product = in.readString();
        syncStatus = in.readInt();
        gateWayName = in.readString();
        validity = in.readString();
        friendEmail = in.readString();
        productId = in.readString();
        googleExtra = in.readString();
        currency = in.readString();
        actualAmount = in.readString();
        actualCurrency = in.readString();
        location = in.readString();
        couponCode = in.readString();
        couponCodeRecordId = in.readString();
        billingOffer = in.readString();
    }
}
