/*
 * Handles two broadcasts. After boot it re-arms all timers through Common.setAlarm. When a timer's
 * alarm fires it clears that timer's stored value, posts a notification and opens that timer's
 * popup. The timer number comes from the int extra "alarmId", which Common.setAlarm puts on each
 * alarm; a boot broadcast carries none, so handling stops right after rescheduling.
 */
package com.drarinia.kitchentimer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

	MyDBHelper mDBHelper;

	@Override
	public void onReceive(Context context, Intent intent1) {

		mDBHelper = new MyDBHelper(context, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		
		if (intent1.getAction() != null && intent1.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Common.setAlarm(context);
		}

		int alarmId = intent1.getIntExtra("alarmId", -1);
		if (alarmId == -1)	return;

		Intent intent = null;

		if (alarmId == 1) intent = new Intent(context, Popup1.class);
		if (alarmId == 2) intent = new Intent(context, Popup2.class);
		if (alarmId == 3) intent = new Intent(context, Popup3.class);
		if (alarmId == 4) intent = new Intent(context, Popup4.class);

		// db 비우기
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// Emptying "v"+alarmId before notifying means a later reboot will not re-arm this finished
		// timer.
		mDBHelper.putKeyData(db, "v" + alarmId, "");
		db.close();

		// The popup receives alarmId as a String, not as the int this receiver read.
		intent.putExtra("alarmId", "" + alarmId);
		intent.putExtra("dd", "");
		intent.putExtra("cont", "Finish !");

		// Request code 0 is shared by all four timers, but each targets a different Popup class,
		// so their PendingIntents stay distinct.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		NotificationManager nm = (NotificationManager)(context.getSystemService(Context.NOTIFICATION_SERVICE));

		// The app name serves as channel id, channel name and title; creating a channel whose id
		// already exists does not add a second one.
		String CHANNEL_ID = context.getResources().getString(R.string.app_name);
		NotificationCompat.Builder builder = null;
		// 오레오버전이상
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
			nm.createNotificationChannel(mChannel);
			builder = new NotificationCompat.Builder(context.getApplicationContext(), mChannel.getId());
		} else {
			builder = new NotificationCompat.Builder(context.getApplicationContext());
		}

		// Notification 생성하기
		builder.setSmallIcon(R.drawable.ic_access_alarm_black_24dp);
		builder.setTicker("Finish !");
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(CHANNEL_ID);
		builder.setContentText("Finish !");
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

		// 사용자가 탭을클릭하면 자동 제거
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);

		// 고유숫자로Notification 생성하기
		nm.notify(alarmId, builder.build());

		// Besides the notification, the popup is opened at once; the notification id is the
		// alarmId, which PopupN cancels when it closes.
		try {
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
}
