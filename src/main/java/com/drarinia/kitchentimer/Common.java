/*
 * Shared helpers, chiefly setAlarm, which re-arms the four timer alarms from the database. Each
 * key from "v1" to "v4" holds a wall-clock time in milliseconds for RTC_WAKEUP, and an empty or
 * missing value counts as 0, meaning no alarm for that timer.
 */
package com.drarinia.kitchentimer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Common {

	public static MyDBHelper mDBHelper;

	public static String server1 = "http://timer-server.example";
	
	public static String CursorToJson(Cursor c) {

		while (c.moveToNext()) {
			for (int j=0; j<c.getCount(); j++) {
				c.getString(0);
			}
		}
		return "";
	}
	
	public static String toStringYN(boolean b) {
		if (b) {
			return "Y";
		} else {
			return "N";
		}
	}

	// 디비버전
	public static int dbVer = 39;
	
	public static void setAlarm(Context context) {

		MyDBHelper dbHelper = new MyDBHelper(context, MyDBHelper.dbNm, null, MyDBHelper.dbVer);

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// db에서 불러오기
		String v1 = dbHelper.getKeyData(db, "v1");
		String v2 = dbHelper.getKeyData(db, "v2");
		String v3 = dbHelper.getKeyData(db, "v3");
		String v4 = dbHelper.getKeyData(db, "v4");

		db.close();

		if (v1 == null || v1.equals("")) v1 = "0";
		if (v2 == null || v2.equals("")) v2 = "0";
		if (v3 == null || v3.equals("")) v3 = "0";
		if (v4 == null || v4.equals("")) v4 = "0";

		long waitLong[] = new long[4];
		waitLong[0] = Long.valueOf(v1);
		waitLong[1] = Long.valueOf(v2);
		waitLong[2] = Long.valueOf(v3);
		waitLong[3] = Long.valueOf(v4);

		// When no timer has a positive time, it returns before touching AlarmManager, so nothing
		// is cancelled either.
		if (waitLong[0] <= 0 && waitLong[1] <= 0 && waitLong[2] <= 0 && waitLong[3] <= 0)
			return;

		for (int i=1; i<=4; ++i) {
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.putExtra("alarmId", i);
			// Request code i plus the AlarmReceiver target identify timer i's alarm, so calling
			// set again replaces its earlier alarm, and AddItem cancels it by the same key.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, 0);
			AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

			if (waitLong[i - 1] <= 0) {
				alarmMgr.cancel(pendingIntent);
			} else {
				// A trigger time already in the past makes the alarm fire almost at once.
				alarmMgr.set(AlarmManager.RTC_WAKEUP, waitLong[i - 1], pendingIntent);
			}
		}
	}
}
