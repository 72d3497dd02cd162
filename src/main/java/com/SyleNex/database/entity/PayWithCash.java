/*
 * Keeps cash-payment orders as rows of the local SQLite table "paywithcash_new" and moves them
 * between Android components as Parcels. Each static database method builds a DatabaseInterface
 * from the application context, does one insert, delete, query or update, and closes the database.
 * Lookup, update and delete all key on the product_name column, not on _id. getValues writes the
 * same column names that the index helpers read back, so a column rename has to change both. The
 * field order in writeToParcel must match the order the Parcel constructor reads.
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
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

public class PayWithCash implements Parcelable {
	/**
	 * Values for productStatus, which is persisted in the INTEGER column productStatus.
	 */
	public static final int				NOT_PURCHASED	= 0;
	public static final int				PURCHASED = 1;
	public static final int				PENDING = 2;

	/**
	 * Persisted in the product_id column; the table's own _id key is never copied into this
	 * object.
	 */
	public String						orderId;
	public String						productName;	
	public String						productPrice;			
	public String						productMrp;		
	public String						productCurrency;
	public int							productStatus;
	/**
	 * Persisted in the column spelled "adddress"; getValues and getAddressIndex both use that
	 * exact spelling.
	 */
	public String						address;
	public String						city;
	public String						pinCode;
	public String						name;
	
	

	public PayWithCash() {
	}

	/**
	 * getValues never sets _id, and no other column is unique. So CONFLICT_IGNORE rarely applies,
	 * and adding the same product_name twice gives two rows.
	 */
	public static void add(PayWithCash product) {
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase database = databaseInterface.getWritableDatabase();
		database.insertWithOnConflict("paywithcash_new", null, product.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
		database.close();
	}

	/**
	 * A null whereClause makes delete remove every row in the table.
	 */
	public static void clearAll() {
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase database = databaseInterface.getWritableDatabase();
		database.delete("paywithcash_new", null, null);
		database.close();
	}

	/**
	 * Removes every row whose product_name equals the argument. An SQLiteException is printed and
	 * swallowed, so the caller gets no sign of failure.
	 */
	public static void deleteEntry(String name) {
		try {
			Context context = CAApplication.getApplication();
			DatabaseInterface databaseInterface = new DatabaseInterface(context);
			SQLiteDatabase database = databaseInterface.getWritableDatabase();
			database.delete("paywithcash_new", "product_name=?", new String[] {
					name
			});
			database.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Returns the first row whose product_name matches, or null when none does. With duplicate
	 * names, which row comes first is not fixed, because the query has no ORDER BY.
	 */
	public static PayWithCash get(String name) {
		PayWithCash result = null;
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase database = databaseInterface.getReadableDatabase();
		Cursor cursor = database.query("paywithcash_new", null, "product_name=?", new String[] {
			name
		}, null, null, null);

		// moveToFirst returns false on an empty result, which leaves result null.
		if (cursor.moveToFirst()) {
			result = new PayWithCash();
			// Each field looks up its column by name, so the mapping does not depend on column
			// order in the table.
			result.orderId = cursor.getString(getIdIndex(cursor));
			result.productName = cursor.getString(getNameIndex(cursor));
			result.productPrice = cursor.getString(getPriceIndex(cursor));
			result.productMrp = cursor.getString(getMrpIndex(cursor));
			result.productCurrency = cursor.getString(getCurrencyIndex(cursor));
			result.productStatus = cursor.getInt(getStatusIndex(cursor));
			result.address = cursor.getString(getAddressIndex(cursor));
			result.city = cursor.getString(getCityIndex(cursor));
			result.pinCode = cursor.getString(getPincdeIndex(cursor));
			result.name = cursor.getString(getUserNameIndex(cursor));

		}
		cursor.close();
		database.close();

		return result;
	}
	
	public static final int getAddressIndex(Cursor cursor) {
		return getColumnIndex(cursor, "adddress");
	}

	/**
	 * Reads every row into a new list; an empty table gives an empty list, never null.
	 */
	public static ArrayList<PayWithCash> getAll() {
		ArrayList<PayWithCash> results = new ArrayList<PayWithCash>();
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase database = databaseInterface.getReadableDatabase();
		Cursor cursor = database.query("paywithcash_new", null, null, null, null, null, null);

		// The do/while reads the row moveToFirst landed on before advancing, so the first row is
		// not skipped.
		if (cursor.moveToFirst()) {
			do {
				PayWithCash result = new PayWithCash();
				result.orderId = cursor.getString(getIdIndex(cursor));
				result.productName = cursor.getString(getNameIndex(cursor));
				result.productPrice = cursor.getString(getPriceIndex(cursor));
				result.productMrp = cursor.getString(getMrpIndex(cursor));
				result.productCurrency = cursor.getString(getCurrencyIndex(cursor));
				result.productStatus = cursor.getInt(getStatusIndex(cursor));
				result.address = cursor.getString(getAddressIndex(cursor));
				result.city = cursor.getString(getCityIndex(cursor));
				result.pinCode = cursor.getString(getPincdeIndex(cursor));
				result.name = cursor.getString(getUserNameIndex(cursor));
				results.add(result);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return results;
	}
	
	

	public static final int getCityIndex(Cursor cursor) {
		return getColumnIndex(cursor, "city");
	}

	/**
	 * Cursor.getColumnIndex returns -1 when the cursor has no column with that name.
	 */
	public static final int getColumnIndex(Cursor cursor, String columnName) {
		return cursor.getColumnIndex(columnName);
	}

	public static final int getCurrencyIndex(Cursor cursor) {
		return getColumnIndex(cursor, "currency");
	}
	public static final int getIdIndex(Cursor cursor) {
		return getColumnIndex(cursor, "product_id");
	}

	public static final int getMrpIndex(Cursor cursor) {
		return getColumnIndex(cursor, "mrp");
	}

	public static final int getNameIndex(Cursor cursor) {
		return getColumnIndex(cursor, "product_name");
	}

	public static final int getPincdeIndex(Cursor cursor) {
		return getColumnIndex(cursor, "pincode");
	}
	public static final int getPriceIndex(Cursor cursor) {
		return getColumnIndex(cursor, "price");
	}
	
	/**
	 * The status column is named in camelCase, unlike the other snake_case columns; getValues uses
	 * the same name.
	 */
	public static final int getStatusIndex(Cursor cursor) {
		return getColumnIndex(cursor, "productStatus");
	}
	public static final int getUserNameIndex(Cursor cursor) {
		return getColumnIndex(cursor, "name");
	}
	/**
	 * _id INTEGER PRIMARY KEY is assigned by SQLite on insert. Prices and MRP are TEXT, matching
	 * their String fields.
	 */
	public static void onCreate(SQLiteDatabase database) {
		String createQuery = "";
		createQuery = "CREATE TABLE paywithcash_new(_id INTEGER PRIMARY KEY,product_id TEXT,product_name TEXT,price TEXT,mrp TEXT,"
				+ "currency TEXT,adddress TEXT,city TEXT,"
				+ "pincode TEXT,name TEXT,productStatus INTEGER )";

		database.execSQL(createQuery);
	}

	/**
	 * Every oldVersion from 1 through 41 falls through to the single block below. It creates
	 * paywithcash_new and then drops the legacy table paywithcash without copying its rows. For
	 * example, 41 runs the block, while 42 or 0 does nothing.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String upgradeQuery = "";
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
		case 38:
		case 39:
		case 40:
		case 41:
			try {
				// The create runs before the drop. If CREATE TABLE throws, for example because the
				// table already exists, the catch also skips the DROP.
				onCreate(db);
				upgradeQuery = "DROP TABLE IF EXISTS paywithcash";
				db.execSQL(upgradeQuery);
			} catch (Throwable e) {
				if (CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(e);
				}
			}
		}
	}


	/**
	 * Overwrites every column of all rows whose product_name equals product.productName. If no row
	 * matches, nothing is written and nothing is inserted. Errors are printed only in debug mode,
	 * and the database is still closed afterwards.
	 */
	public static void update(PayWithCash product) {
		String arg[] = null;
		String clause = "";

		Context context = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(context);
		SQLiteDatabase database = databaseInterface.getWritableDatabase();

		try {
			arg = new String[] {
				product.productName
			};
			clause = "product_name=?";
			database.update("paywithcash_new", product.getValues(), clause, arg);
		} catch (Throwable e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		database.close();
	}



	@Override
	public int describeContents() {
		// No file descriptors are written into the Parcel.
		return 0;
	}

	/**
	 * _id is left out, so SQLite assigns it on insert and update leaves it unchanged.
	 */
	public final ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("product_id", orderId);
		values.put("product_name", productName);
		values.put("price", productPrice);
		values.put("mrp", productMrp);
		values.put("currency", productCurrency);
		values.put("productStatus", productStatus);
		values.put("adddress", address);
		values.put("city", city);
		values.put("pincode", pinCode);
		values.put("name", name);
		return values;
	}

	/**
	 * Writes fields in a fixed order that the Parcel constructor must read back identically.
	 * productStatus is the only int.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orderId);
		dest.writeString(productName);
		dest.writeString(productPrice);
		dest.writeString(productMrp);
		dest.writeString(productCurrency);
		dest.writeInt(productStatus);
		dest.writeString(address);
		dest.writeString(city);
		dest.writeString(pinCode);
		dest.writeString(name);
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<PayWithCash>	CREATOR	= new Parcelable.Creator<PayWithCash>() {
																	@Override
																	public PayWithCash createFromParcel(Parcel source) {
																		return new PayWithCash(source);
																	}

																	@Override
																	public PayWithCash[] newArray(int size) {
																		return new PayWithCash[size];
																	}
															};

	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them.
	 */
	public PayWithCash(Parcel source) {
		orderId = source.readString();
		productName = source.readString();
		productPrice = source.readString();
		productMrp = source.readString();
		productCurrency = source.readString();
		productStatus = source.readInt();
		address = source.readString();
		city = source.readString();
		pinCode = source.readString();
		name = source.readString();
	}

	
	
}
