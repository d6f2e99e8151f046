/*
 * Stores the app's settings as string key and value rows in a single MultiTimerConfig table: slot
 * deadlines under v1 to v4 and the alarm sound under rTitle and rUri. Callers open a database,
 * call putKeyData or getKeyData, and then close it themselves.
 */
package com.drarinia.kitchentimer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {
	public static String dbNm = "eonMultiTimer.db";
	public static int dbVer = 5;

	public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String query = "CREATE TABLE  IF NOT EXISTS  MultiTimerConfig(_id INTEGER PRIMARY KEY AUTOINCREMENT,  key TEXT, data TEXT  );";

		db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only creates the table if it is missing, so rows from earlier versions are
		// kept.
		String query = "CREATE TABLE  IF NOT EXISTS  MultiTimerConfig(_id INTEGER PRIMARY KEY AUTOINCREMENT,  key TEXT, data TEXT  );";
		db.execSQL(query);

	}

	/**
	 * Looks the key up first, then inserts a row if none exists or else updates every row with
	 * that key. Apostrophes in both key and value become backticks, so "Bell's" is stored and read
	 * back as "Bell`s".
	 */
	public void putKeyData(SQLiteDatabase db, String key, String val) {
		String query = "SELECT data FROM MultiTimerConfig WHERE key=?";
		Cursor cursor = db.rawQuery(query, new String[] { key });
		if (cursor.getCount() == 0) {
			query = "insert into MultiTimerConfig (key ,data) values  ( '"
					+ key.replaceAll("'", "`") + "' , '"
					+ val.replaceAll("'", "`") + "' );";
			db.execSQL(query);
		} else {
			query = "update MultiTimerConfig set data = '"
					+ val.replaceAll("'", "`") + "'  where key ='"
					+ key.replaceAll("'", "`") + "'  ";
			db.execSQL(query);
		}

		cursor.close();
	}

	/**
	 * Returns the data of the first matching row, or null when the key has no row.
	 */
	public String getKeyData(SQLiteDatabase db, String key) {
		String query = "SELECT data FROM MultiTimerConfig WHERE key=?";

		Cursor cursor = db.rawQuery(query, new String[] { key });

		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToNext();
		String data = cursor.getString(0);

		cursor.close();

		return data;
	}
}
