package com.drarinia.kitchentimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	Application context;
	ShadowAlarmManager alarmManager;
	NotificationManager notifications;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Arms timer N as a Start does and lets its alarm fire; returns the popup intent it starts. */
	Intent timerEnds(int n) {
		Stored.put("v" + n, "" + (System.currentTimeMillis() + 60_000));
		Common.setAlarm(context);
		alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(context).getNextStartedActivity();
	}

	/** Job 9: the alarm empties vN, posts "Finish !" under id N and opens PopupN. */
	@Test
	public void timerEndNotifiesAndOpensPopup() {
		Intent popup = timerEnds(2);
		assertEquals("", Stored.get("v2"));
		assertEquals(Popup2.class.getName(), popup.getComponent().getClassName());
		assertEquals("2", popup.getStringExtra("alarmId"));
		assertEquals("Finish !", popup.getStringExtra("cont"));

		Notification notification = shadowOf(notifications).getNotification(2);
		assertEquals("Kitchen Timer", notification.getChannelId());
		assertEquals("Kitchen Timer", notifications.getNotificationChannel("Kitchen Timer").getName().toString());
		assertEquals("Finish !", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** Job 10: after a reboot every stored deadline is armed again, one already past included. */
	@Test
	public void bootReArmsStoredTimers() {
		long soon = System.currentTimeMillis() + 60_000;
		long past = System.currentTimeMillis() - 60_000;
		Stored.put("v1", "" + soon);
		Stored.put("v3", "" + past);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		List<ScheduledAlarm> alarms = alarmManager.getScheduledAlarms();
		assertEquals(2, alarms.size());
		assertEquals(past, alarms.get(0).triggerAtTime);
		assertEquals(soon, alarms.get(1).triggerAtTime);
		assertNull(shadowOf(context).getNextStartedActivity());
	}

	/** Calls a bridge method as the page's script does, then lets the main thread run it. */
	static void call(WebView webView, String method) throws Exception {
		Object bridge = shadowOf(webView).getJavascriptInterface("android");
		java.lang.reflect.Method m = bridge.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(bridge, "");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Job 11: the popup page is filled through the bridge, rings, and its buttons close it. */
	@Test
	public void popupPageRingsAndCloses() throws Exception {
		Uri uri = Uri.parse("content://media/internal/audio/media/9");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(60_000, 0));
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
		Stored.put("rUri", uri.toString());

		ActivityController<Popup3> controller3 = Robolectric.buildActivity(Popup3.class, timerEnds(3)).setup();
		Popup3 popup3 = controller3.get();
		assertNotNull(shadowOf(notifications).getNotification(3));
		WebView page = Popup3.webView;
		assertEquals("file:///android_asset/popup.htm", shadowOf(page).getLastLoadedUrl());
		assertTrue(popup3.alarmRingtone.isPlaying());

		// The page's onload calls initJs; fillPage fills the page through the popup's WebView.
		final List<String> urls = new ArrayList<>();
		Popup3.webView = new WebView(popup3) {
			@Override
			public void loadUrl(String url) {
				urls.add(url);
			}
		};
		call(page, "initJs");
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		assertEquals("javascript:sp2set('" + day + " Day')", urls.get(0));
		assertTrue(urls.get(1).startsWith("javascript:sp3set('Finish "));
		assertEquals("javascript:imgset('3')", urls.get(2));

		// A second Popup3 silences the first, and the first page's Cancel closes only the first.
		Popup3 newer3 = Robolectric.buildActivity(Popup3.class, timerEnds(3)).setup().get();
		assertFalse(popup3.alarmRingtone.isPlaying());
		assertTrue(newer3.alarmRingtone.isPlaying());
		call(page, "cancelUpdate");
		assertTrue(popup3.isFinishing());
		assertFalse(newer3.isFinishing());
		controller3.destroy();
		assertFalse(popup3.alarmRingtone.isPlaying());
		assertNull(shadowOf(notifications).getNotification(3));

		// Popup4 silences an open Popup1, so two alarms do not sound together.
		Popup1 popup1 = Robolectric.buildActivity(Popup1.class, timerEnds(1)).setup().get();
		assertTrue(popup1.alarmRingtone.isPlaying());
		Popup4 popup4 = Robolectric.buildActivity(Popup4.class, timerEnds(4)).setup().get();
		assertFalse(popup1.alarmRingtone.isPlaying());
		assertTrue(popup4.alarmRingtone.isPlaying());

		WebView page4 = Popup4.webView;

		// A stored sound that no longer resolves leaves the next popup silent instead of crashing.
		Stored.put("rUri", "content://media/internal/audio/media/404");
		Popup4 silent4 = Robolectric.buildActivity(Popup4.class, timerEnds(4)).setup().get();
		assertNull(silent4.alarmRingtone);

		call(page4, "okUpdate");
		Intent main = shadowOf(popup4).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(popup4.isFinishing());
		assertFalse(silent4.isFinishing());
	}
}
