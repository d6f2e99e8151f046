/*
 * Checks the four timer slots end to end. Each slot has a stored deadline vN, and MainActivity
 * shows it as a countdown with an on or off image. The tests also exercise the Start, Reset, Stop
 * and Close buttons on AddItem and the alarms Common.setAlarm arms, setting deadlines through
 * Stored or by typing, then reading them back from the store and the shadow AlarmManager. openSlot
 * and back move between the screens as the user does and share the main controller, so a test must
 * assign main before calling them.
 */
package com.drarinia.kitchentimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimerSlotsTest {

	Context context;
	/**
	 * Set by each test that uses openSlot or back; both read it and drive its lifecycle.
	 */
	ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	List<ScheduledAlarm> alarms() {
		// Lists alarms still pending on the shadow AlarmManager; cancelled ones are dropped, so an
		// empty list means nothing is armed.
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	static int imageOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Taps slot N on the main screen, which leaves it for AddItem as the user would. */
	AddItem openSlot(int slotId) {
		main.get().findViewById(slotId).performClick();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		// Main is paused and stopped as if covered by AddItem, so back can restart and resume it.
		main.pause().stop();
		return Robolectric.buildActivity(AddItem.class, next).setup().get();
	}

	/** Closes AddItem and comes back to the main screen. */
	void back(AddItem addItem) {
		assertTrue(addItem.isFinishing());
		main.restart().resume();
		// Runs anything posted to the main thread on resume before the asserts after back read the
		// views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void type(AddItem addItem, String min, String sec) {
		addItem.editText1.setText(min);
		addItem.editText2.setText(sec);
	}

	/** Job 2: a stored future deadline counts down with the on image, then shows 00:00 off. */
	@Test
	public void runningSlotCountsDownThenRunsOut() {
		Stored.put("v2", "" + (System.currentTimeMillis() + 90_000));
		// An empty vN counts as idle, so slot 3 shows 00:00 with the off image.
		Stored.put("v3", "");
		main = Robolectric.buildActivity(MainActivity.class).setup();

		// 90 s left reads 01:30; the pattern also allows 01:2x in case seconds pass during setup.
		assertTrue(MainActivity.textView2.getText().toString().matches("01:[23]\\d"));
		assertEquals(R.drawable.g2_on, imageOf(MainActivity.imageView2));
		assertEquals("00:00", MainActivity.textView3.getText().toString());
		assertEquals(R.drawable.g3_off, imageOf(MainActivity.imageView3));

		// Advancing the main looper 91 s, one past the deadline, lets the countdown reach zero and
		// switch slot 2 off.
		shadowOf(Looper.getMainLooper()).idleFor(91, TimeUnit.SECONDS);
		assertEquals("00:00", MainActivity.textView2.getText().toString());
		assertEquals(R.drawable.g2_off, imageOf(MainActivity.imageView2));
	}

	/** Job 3: Start stores the deadline, arms alarm N and the slot counts down; a running slot prefills. */
	@Test
	public void startArmsAlarmAndSlotCountsDown() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		AddItem addItem = openSlot(R.id.LinearLayout02);
		assertEquals(2, addItem.pID);
		assertEquals(R.drawable.g2_on, imageOf(addItem.imageView1));
		assertEquals("", addItem.editText1.getText().toString());

		// Minutes 2 with empty seconds: the deadline must be now plus 120 000 ms, so an empty
		// seconds field counts as zero.
		type(addItem, "2", "");
		long before = System.currentTimeMillis();
		addItem.findViewById(R.id.bStart).performClick();
		long deadline = Long.parseLong(Stored.get("v2"));
		assertTrue(deadline >= before + 120_000 && deadline <= System.currentTimeMillis() + 120_000);

		List<ScheduledAlarm> alarms = alarms();
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).type);
		assertEquals(deadline, alarms.get(0).triggerAtTime);
		// The alarm's PendingIntent is a broadcast to AlarmReceiver carrying the slot number as
		// the int extra alarmId.
		Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		assertEquals(2, fired.getIntExtra("alarmId", -1));

		back(addItem);
		// Just under two minutes left shows 01:59 or 02:00, hence 0[12]; the prefill below pads
		// minutes and seconds to two digits the same way.
		assertTrue(MainActivity.textView2.getText().toString().matches("0[12]:\\d\\d"));
		assertEquals(R.drawable.g2_on, imageOf(MainActivity.imageView2));

		// The running slot's time is prefilled as minutes and seconds.
		addItem = openSlot(R.id.LinearLayout02);
		assertTrue(addItem.editText1.getText().toString().matches("0[12]"));
		assertTrue(addItem.editText2.getText().toString().matches("\\d\\d"));
	}

	/** Job 3: with both fields empty every button only closes the screen. */
	@Test
	public void emptyFieldsOnlyClose() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Each button gets a fresh AddItem on slot 3; back asserts that it finished.
		for (int button : new int[] { R.id.bStart, R.id.bReset, R.id.bStop }) {
			AddItem addItem = openSlot(R.id.LinearLayout03);
			addItem.findViewById(button).performClick();
			back(addItem);
		}
		// null, not empty, means the key was never written, which is what get returns for a
		// missing row.
		assertNull(Stored.get("v3"));
		assertTrue(alarms().isEmpty());
	}

	/** Job 4: Reset empties both fields and the screen stays. */
	@Test
	public void resetClearsFields() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		AddItem addItem = openSlot(R.id.LinearLayout01);
		type(addItem, "5", "30");
		addItem.findViewById(R.id.bReset).performClick();
		assertEquals("", addItem.editText1.getText().toString());
		assertEquals("", addItem.editText2.getText().toString());
		assertFalse(addItem.isFinishing());
	}

	/** Job 5: Stop empties vN, cancels alarm N and the slot shows 00:00 again. */
	@Test
	public void stopClearsDeadlineAndCancelsAlarm() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		AddItem addItem = openSlot(R.id.LinearLayout04);
		type(addItem, "1", "0");
		addItem.findViewById(R.id.bStart).performClick();
		back(addItem);
		assertEquals(1, alarms().size());

		addItem = openSlot(R.id.LinearLayout04);
		addItem.findViewById(R.id.bStop).performClick();
		back(addItem);
		assertEquals("", Stored.get("v4"));
		assertTrue(alarms().isEmpty());
		assertEquals("00:00", MainActivity.textView4.getText().toString());
		assertEquals(R.drawable.g4_off, imageOf(MainActivity.imageView4));
	}

	/** Job 6: Close finishes the screen and refreshes the ringtone line. */
	@Test
	public void closeRefreshesRingtoneLine() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		AddItem addItem = openSlot(R.id.LinearLayout01);
		// Stored after AddItem opened, so the line can only show Bell if Close reads the store
		// again.
		Stored.put("rTitle", "Bell");
		type(addItem, "3", "");
		addItem.findViewById(R.id.bClose).performClick();
		assertTrue(addItem.isFinishing());
		// Main is not resumed here, so the ringtone line is updated during Close itself; the typed
		// 3 minutes are not stored, leaving v1 absent.
		assertEquals("♬:Bell", MainActivity.textView5.getText().toString());
		assertNull(Stored.get("v1"));
	}

	/** putKeyData inserts once, then updates that row; quotes become backticks. */
	@Test
	public void keyDataInsertsThenUpdatesOneRow() {
		assertNull(Stored.get("rUri"));
		Stored.put("rUri", "a");
		Stored.put("rUri", "Rock'n");
		// The apostrophe is stored as a backtick, and the row count below shows the second put
		// replaced the first value in place.
		assertEquals("Rock`n", Stored.get("rUri"));
		SQLiteDatabase db = Stored.helper().getReadableDatabase();
		Cursor rows = db.rawQuery("SELECT data FROM MultiTimerConfig WHERE key=?", new String[] { "rUri" });
		assertEquals(1, rows.getCount());
		rows.close();
		db.close();
	}

	/** setAlarm arms slots with a positive time, cancels the others, and does nothing when none has one. */
	@Test
	public void setAlarmArmsPositiveSlotsOnly() {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// Request code 3 with an AlarmReceiver intent matches what setAlarm uses for slot 3, so
		// setAlarm can cancel this alarm.
		PendingIntent slot3 = PendingIntent.getBroadcast(context, 3, intent, 0);
		am.set(AlarmManager.RTC_WAKEUP, 5_000, slot3);

		Stored.put("v1", "");
		Common.setAlarm(context);
		// With no slot holding a positive time, setAlarm leaves even slot 3's alarm in place.
		assertEquals(1, alarms().size());

		Stored.put("v1", "7000");
		Common.setAlarm(context);
		List<ScheduledAlarm> alarms = alarms();
		// Still one alarm, but now slot 1's at 7000: arming slot 1 also cancelled slot 3, whose vN
		// is unset.
		assertEquals(1, alarms.size());
		assertEquals(7000, alarms.get(0).triggerAtTime);
		assertEquals(1, shadowOf(alarms.get(0).operation).getRequestCode());
	}
}
