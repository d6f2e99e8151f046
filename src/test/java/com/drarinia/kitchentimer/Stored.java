package com.drarinia.kitchentimer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

/** Reads and writes the app's key/value store as the app does, for the tests' set-up and checks. */
class Stored {

	static MyDBHelper helper() {
		Context context = RuntimeEnvironment.getApplication();
		return new MyDBHelper(context, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
	}

	static void put(String key, String val) {
		MyDBHelper helper = helper();
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.putKeyData(db, key, val);
		db.close();
	}

	static String get(String key) {
		MyDBHelper helper = helper();
		SQLiteDatabase db = helper.getWritableDatabase();
		String val = helper.getKeyData(db, key);
		db.close();
		return val;
	}
}
