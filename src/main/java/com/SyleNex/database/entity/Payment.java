/*
 * Keeps payment records in the local SQLite table "Payment" and passes them between components as
 * Parcels. Static methods get a database through DatabaseInterface with the application context.
 * They map each row to an object by looking up every column by name, the same names getValues
 * writes. Rows are located by transId or paymentId. syncStatus tracks upload progress:
 * getUnsyncedPayment selects rows at 0, and setSyncStatusSyncing moves a batch of those to 2.
 * update either overwrites or inserts the row for a transId, which keeps one row per transaction
 * when callers use it instead of add.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

public class Payment implements Parcelable {
	/**
	 * Values for isActive; getPendingTests filters on PAYMENT_ACTIVE.
	 */
	public static final int     PAYMENT_ACTIVE = 1;
	public static final int     PAYMENT_INACTIVE = 0;
	public String				transactionId;
	public String				userId;
	public String				paymentId;			
	public String				amount;			
	/**
	 * Stored as TEXT; getPendingTests matches it against the string "1".
	 */
	public String				paymentState;			
	public int					isActive;
	public String				transactionStartTime;
	public String              userInfo;
	public int                 syncStatus; // 0 = unsynced, 2 = syncing
	
	

	public Payment() {
	}

	
	// DB methods
	public static void add(Payment payment) {
		// insertOrThrow throws SQLException on failure instead of returning -1, and nothing here
		// catches it. transId has no UNIQUE constraint, so adding the same transaction twice gives
		// two rows.
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase database = databaseInterface.getWritableDatabase();
		database.insertOrThrow("Payment", null, payment.getValues());
	}

	/**
	 * Returns the first row whose transId matches, or null when none does.
	 */
	public static Payment get(String transactionId) {
		Payment result = null;
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase database = databaseInterface.getReadableDatabase();
		Cursor cursor = database.query("Payment", null, "transId=?", new String[] {
			transactionId
		}, null, null, null);

		if (cursor.moveToFirst()) {
			result = new Payment();
			// getTransactionId(Cursor) is the static overload that returns a column index; the
			// instance getter of the same name returns the stored id.
			result.setTransactionId(cursor.getString(getTransactionId(cursor)));
			result.setUserId(cursor.getString(getUserId(cursor)));
			result.setPaymentId(cursor.getString(getPaymentIdIndex(cursor)));
			result.setAmount(cursor.getString(getAmountIndex(cursor)));
			result.setPaymentState(cursor.getString(getPaymentStateIndex(cursor)));
			result.setIsActive(cursor.getInt(Payment.getIsActiveIndex(cursor)));
			result.setTransactionStartTime(cursor.getString(getInitTimeIndex(cursor)));
			result.setUserInfo(cursor.getString(getUserInfoIndex(cursor)));
			// isActive and syncStatus are read with getInt; every other column is read as a
			// string.
			result.setSyncStatus(cursor.getInt(getSyncStatusIndex(cursor)));
		}
		cursor.close();

		return result;
	}
	
	

	public static final int getAmountIndex(Cursor cursor) {
		return getColumnIndex(cursor, "amount");
	}
	
	/**
	 * Same mapping as get, but keyed on the paymentId column. Returns the first match, or null
	 * when none matches.
	 */
	public static Payment getByPaymentId(String paymentId) {
		Payment result = null;
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase database = databaseInterface.getReadableDatabase();
		Cursor cursor = database.query("Payment", null, "paymentId=?", new String[] {
				paymentId
		}, null, null, null);
		
		if (cursor.moveToFirst()) {
			result = new Payment();
			result.setTransactionId(cursor.getString(getTransactionId(cursor)));
			result.setUserId(cursor.getString(getUserId(cursor)));
			result.setPaymentId(cursor.getString(getPaymentIdIndex(cursor)));
			result.setAmount(cursor.getString(getAmountIndex(cursor)));
			result.setPaymentState(cursor.getString(getPaymentStateIndex(cursor)));
			result.setIsActive(cursor.getInt(Payment.getIsActiveIndex(cursor)));
			result.setTransactionStartTime(cursor.getString(getInitTimeIndex(cursor)));
			result.setUserInfo(cursor.getString(getUserInfoIndex(cursor)));
			result.setSyncStatus(cursor.getInt(getSyncStatusIndex(cursor)));
		}
		cursor.close();
		
		return result;
	}

	/**
	 * Cursor.getColumnIndex returns -1 when the cursor has no column with that name.
	 */
	public static final int getColumnIndex(Cursor cursor, String columnName) {
		return cursor.getColumnIndex(columnName);
	}

	public static final int getInitTimeIndex(Cursor cursor) {
		return getColumnIndex(cursor, "initTime");
	}

	public static final int getIsActiveIndex(Cursor cursor) {
		return getColumnIndex(cursor, "isActive");
	}

	public static final int getPaymentIdIndex(Cursor cursor) {
		return getColumnIndex(cursor, "paymentId");
	}

	public static final int getPaymentStateIndex(Cursor cursor) {
		return getColumnIndex(cursor, "paymentState");
	}
	
	/**
	 * Selects rows where isActive equals PAYMENT_ACTIVE and paymentState equals "1". Both values
	 * are bound as strings. isActive has INTEGER affinity, so SQLite converts the bound "1" and it
	 * compares equal to the stored 1. The result is an empty list, never null, when nothing
	 * matches.
	 */
	public static ArrayList<Payment> getPendingTests() {
		ArrayList<Payment> results = new ArrayList<Payment>();
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase database = databaseInterface.getReadableDatabase();
		String clause = "isActive=?" + " and " + "paymentState=?";
		Cursor cursor = database.query("Payment", null,clause,new String[]{String.valueOf(PAYMENT_ACTIVE),"1"}, null, null, null);
		
		if (cursor.moveToFirst()) {
			do {
				Payment result = new Payment();
				result.setTransactionId(cursor.getString(getTransactionId(cursor)));
				result.setUserId(cursor.getString(getUserId(cursor)));
				result.setPaymentId(cursor.getString(getPaymentIdIndex(cursor)));
				result.setAmount(cursor.getString(getAmountIndex(cursor)));
				result.setPaymentState(cursor.getString(getPaymentStateIndex(cursor)));
				result.setIsActive(cursor.getInt(Payment.getIsActiveIndex(cursor)));
				result.setTransactionStartTime(cursor.getString(getInitTimeIndex(cursor)));
				result.setUserInfo(cursor.getString(getUserInfoIndex(cursor)));
				result.setSyncStatus(cursor.getInt(getSyncStatusIndex(cursor)));
				results.add(result);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return results;
	}
	
	
	public static final int getSyncStatusIndex(Cursor cursor) {
		return getColumnIndex(cursor, "syncStatus");
	}
	/**
	 * Returns every row with no filter or ordering; get() at the end of the class does the same.
	 */
	public static ArrayList<Payment> getTests() {
		ArrayList<Payment> results = new ArrayList<Payment>();
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase database = databaseInterface.getReadableDatabase();
		Cursor cursor = database.query("Payment", null, null, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				Payment result = new Payment();
				result.setTransactionId(cursor.getString(getTransactionId(cursor)));
				result.setUserId(cursor.getString(getUserId(cursor)));
				result.setPaymentId(cursor.getString(getPaymentIdIndex(cursor)));
				result.setAmount(cursor.getString(getAmountIndex(cursor)));
				result.setPaymentState(cursor.getString(getPaymentStateIndex(cursor)));
				result.setIsActive(cursor.getInt(Payment.getIsActiveIndex(cursor)));
				result.setTransactionStartTime(cursor.getString(getInitTimeIndex(cursor)));
				result.setUserInfo(cursor.getString(getUserInfoIndex(cursor)));
				result.setSyncStatus(cursor.getInt(getSyncStatusIndex(cursor)));
				results.add(result);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return results;
	}
	
	/**
	 * Only rows with syncStatus exactly 0 are returned. Rows already moved to 2 by
	 * setSyncStatusSyncing are left out, so a batch being synced is not picked up again. A NULL
	 * syncStatus does not match = 0.
	 */
	public static ArrayList<Payment> getUnsyncedPayment() {
		ArrayList<Payment> results = new ArrayList<Payment>();
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase database = databaseInterface.getReadableDatabase();
		Cursor cursor = database.query("Payment", null,"syncStatus=?",new String[] {String.valueOf(0)}, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				Payment result = new Payment();
				result.setTransactionId(cursor.getString(getTransactionId(cursor)));
				result.setUserId(cursor.getString(getUserId(cursor)));
				result.setPaymentId(cursor.getString(getPaymentIdIndex(cursor)));
				result.setAmount(cursor.getString(getAmountIndex(cursor)));
				result.setPaymentState(cursor.getString(getPaymentStateIndex(cursor)));
				result.setIsActive(cursor.getInt(Payment.getIsActiveIndex(cursor)));
				result.setTransactionStartTime(cursor.getString(getInitTimeIndex(cursor)));
				result.setUserInfo(cursor.getString(getUserInfoIndex(cursor)));
				result.setSyncStatus(cursor.getInt(getSyncStatusIndex(cursor)));
				results.add(result);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return results;
	}
	
	

	public static final int getUserInfoIndex(Cursor cursor) {
		return getColumnIndex(cursor, "userInfo");
	}

	/**
	 * _id is the only key. Nothing in the schema makes transId or paymentId unique.
	 */
	public static void onCreate(SQLiteDatabase database) {
		String createQuery = "";
		createQuery = "CREATE TABLE Payment(" + 
				"_id INTEGER PRIMARY KEY," + 
				"transId TEXT," + 
				"userId TEXT," + 
				"paymentId TEXT," + 
				"amount TEXT," +
				"paymentState TEXT," + 
				"isActive INTEGER," +
				"initTime TEXT," +
				"userInfo TEXT," +
				"syncStatus INTEGER)";

		database.execSQL(createQuery);
	}

	/**
	 * Every oldVersion from 1 through 29 runs onCreate. No table is dropped, so rows that already
	 * exist are kept. If the table already exists, the create error is only printed in debug mode.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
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
			try {
				onCreate(db);
			} catch (Throwable e) {
				if (CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(e);
				}
			}
		}
	}



	/**
	 * Marks a whole batch as syncing with one UPDATE, using one placeholder per payment. A null or
	 * empty list returns before the database is opened. For example, three payments give the query
	 * "... where transId=? " with two "or transId=?" appended, and args holds their three transIds
	 * in list order.
	 */
	public static void setSyncStatusSyncing(ArrayList<Payment> payments) {
		
		if(payments==null || payments.size()==0) {
			return;
		}
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase database = databaseInterface.getReadableDatabase();
		
		// setTransactionSuccessful is reached only if execSQL did not throw. endTransaction in
		// finally then commits, or otherwise rolls back.
		database.beginTransaction();
		try {
			String query = "update Payment set syncStatus=2" + " where " + 
					"transId=? ";
	
	        // args has exactly one slot per placeholder. Slot 0 is filled before the loop, so the
	        // loop starts at index 1 and adds one "or" clause for each further payment.
	        String[] args = new String[payments.size()];
	        args[0] = payments.get(0).getTransactionId();
	        for(int i=1;i<payments.size();i++) {
	        	query += "or transId=?";
	        	args[i] = payments.get(i).getTransactionId();
	        }
	        database.execSQL(query,args);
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
	 * Upsert by transId inside one transaction. If a row exists, every mapped column is
	 * overwritten; if not, a new row is inserted. Any failure rolls the transaction back and is
	 * printed only in debug mode.
	 */
	public static void update(Payment payment) {
		String arg[] = null;
		String clause = "";
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase database = databaseInterface.getReadableDatabase();
		database.beginTransaction();
		try {

			// The cursor is used only to test whether a row exists. It is closed in both branches
			// before the write.
			Cursor cursor = database.query("Payment", null, "transId=?", new String[] {
				payment.getTransactionId()
			}, null, null, null);
			if (cursor.moveToFirst()) {
				cursor.close();
				arg = new String[] {
				  payment.getTransactionId()
				};
				clause = "transId=?";
				database.update("Payment", payment.getValues(), clause, arg);
			} else {
				cursor.close();
				// insert new entry
				database.insertOrThrow("Payment", null, payment.getValues());
			}
			// Reached only when the update or insert did not throw, so only then does
			// endTransaction commit.
			database.setTransactionSuccessful();
		} catch (Throwable e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		} finally {
			database.endTransaction();
		}
	}

	
	
	

	@Override
	public int describeContents() {
		// No file descriptors are written into the Parcel.
		return 0;
	}

	/**
	 * Plain accessors; getValues reads the fields through them.
	 */
	public final String getAmount() {
		return amount;
	}

	public final int getIsActive() {
		return isActive;
	}

	public final String getPaymentId() {
		return paymentId;
	}

	public final String getPaymentState() {
		return paymentState;
	}

	public int getSyncStatus() {
		return syncStatus;
	}

	public final String getTransactionId() {
		return transactionId;
	}

	public final String getTransactionStartTime() {
		return transactionStartTime;
	}

	public final String getUserId() {
		return userId;
	}

	public final String getUserInfo() {
		return userInfo;
	}

	

	/**
	 * _id is left out, so SQLite assigns it on insert and update never changes it. isActive and
	 * syncStatus go in as ints.
	 */
	public final ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("transId", getTransactionId());
		values.put("userId", getUserId());
		values.put("paymentId", getPaymentId());
		values.put("amount", getAmount());
		values.put("paymentState", getPaymentState());
		values.put("isActive", getIsActive());
		values.put("initTime", getTransactionStartTime());
		values.put("userInfo", getUserInfo());
		values.put("syncStatus", getSyncStatus());
		
		return values;
	}

	/**
	 * Plain setters; the row-mapping loops fill each new Payment through them.
	 */
	public final void setAmount(String value) {
		this.amount = value;
	}

	public final void setIsActive(int value) {
		this.isActive = value;
	}

	public final void setPaymentId(String value) {
		this.paymentId = value;
	}

	public final void setPaymentState(String value) {
		this.paymentState = value;
	}

	public void setSyncStatus(int syncStatus) {
		this.syncStatus = syncStatus;
	}

	public final void setTransactionId(String value) {
		this.transactionId = value;
	}

	public final void setTransactionStartTime(String transactionStartTime) {
		this.transactionStartTime = transactionStartTime;
	}

	public final void setUserId(String value) {
		this.userId = value;
	}

	public final void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Writes in a fixed order; isActive and syncStatus are the two ints. The Parcel constructor
	 * must read in this same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(transactionId);
		dest.writeString(userId);
		dest.writeString(paymentId);
		dest.writeString(amount);
		dest.writeString(paymentState);
		dest.writeInt(isActive);
		dest.writeString(transactionStartTime);
		dest.writeString(userInfo);
		dest.writeInt(syncStatus);
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<Payment>	CREATOR	= new Parcelable.Creator<Payment>() {
																@Override
																public Payment createFromParcel(Parcel source) {
																	return new Payment(source);
																}

																@Override
																public Payment[] newArray(int size) {
																	return new Payment[size];
																}
														};

	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them.
	 */
	public Payment(Parcel source) {
		transactionId = source.readString();
		userId = source.readString();
		paymentId = source.readString();
		amount = source.readString();
		paymentState = source.readString();
		isActive = source.readInt();
		transactionStartTime = source.readString();
		userInfo = source.readString();
		syncStatus = source.readInt();
	}

	/**
	 * Returns the index of the transId column, not an id. It is distinguished from the instance
	 * getter only by its Cursor parameter.
	 */
	public static final int getTransactionId(Cursor cursor) {
		return getColumnIndex(cursor, "transId");
	}

	/**
	 * Returns the index of the userId column, not a user id.
	 */
	public static final int getUserId(Cursor cursor) {
		return getColumnIndex(cursor, "userId");
	}

	@Override
	public String toString() {
		// Joins every field into one line, including userInfo and the raw syncStatus number.
		return "transId = " + transactionId + " paymentId= " + paymentId + " userId = "+ userId + " amount = " + amount + " paymentState = " + paymentState + " isActive = " + isActive +  " syncstatus = "+syncStatus +
				" initTime = " + transactionStartTime + " userinfo = " + userInfo;
	}

	/**
	 * Returns every row unfiltered, the same result as getTests; an empty table gives an empty
	 * list.
	 */
	public static ArrayList<Payment> get() {
		ArrayList<Payment> results = new ArrayList<Payment>();
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase database = databaseInterface.getReadableDatabase();
		Cursor cursor = database.query("Payment", null, null, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				Payment result = new Payment();
				result.setTransactionId(cursor.getString(getTransactionId(cursor)));
				result.setUserId(cursor.getString(getUserId(cursor)));
				result.setPaymentId(cursor.getString(getPaymentIdIndex(cursor)));
				result.setAmount(cursor.getString(getAmountIndex(cursor)));
				result.setPaymentState(cursor.getString(getPaymentStateIndex(cursor)));
				result.setIsActive(cursor.getInt(Payment.getIsActiveIndex(cursor)));
				result.setTransactionStartTime(cursor.getString(getInitTimeIndex(cursor)));
				result.setUserInfo(cursor.getString(getUserInfoIndex(cursor)));
				result.setSyncStatus(cursor.getInt(getSyncStatusIndex(cursor)));
				results.add(result);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return results;
	}



}
