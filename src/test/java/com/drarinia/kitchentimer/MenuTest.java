/*
 * Drives the two entries of button1's popup menu on MainActivity: the alarm-sound picker and the
 * notice dialog. Each test calls pick, which taps button1, takes the PopupMenu Robolectric last
 * saw and fires its click listener with one item. The test then inspects the activity the menu
 * started or the dialog it showed, feeding picker results back through receiveResult and reading
 * the store with Stored.
 */
package com.drarinia.kitchentimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * A fresh, resumed MainActivity for each test; pick and every result go to this instance.
	 */
	MainActivity main;

	@Before
	public void setUp() {
		main = Robolectric.setupActivity(MainActivity.class);
	}

	/** Opens button1's popup menu and picks an item, as the user does. */
	void pick(int itemId) {
		main.findViewById(R.id.button1).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// findItem returns null for an id not in the menu, so the id must belong to the menu
		// button1 inflates.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
	}

	/** Job 7: a picked sound is stored and shown, silent stores empty, a cancelled picker changes nothing. */
	@Test
	public void alarmSoundPicker() {
		pick(R.id.menu_settings0);
		Intent picker = shadowOf(main).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());

		Uri uri = Uri.parse("content://media/internal/audio/media/7");
		// Registers media for the URI so the ringtone lookups below can resolve it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent result = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, result);
		String title = RingtoneManager.getRingtone(main, uri).getTitle(main);
		assertEquals(title, Stored.get("rTitle"));
		assertEquals(uri.toString(), Stored.get("rUri"));
		assertEquals("♬:" + title, MainActivity.textView5.getText().toString());
		// A second MainActivity reads the title back from the store when it starts, so the line
		// survives a new screen.
		Robolectric.setupActivity(MainActivity.class);
		assertEquals("♬:" + title, MainActivity.textView5.getText().toString());

		// The silent entry returns a result without a URI.
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent());
		// After the silent pick the store holds empty strings, not null, for both keys.
		assertEquals("", Stored.get("rTitle"));
		assertEquals("", Stored.get("rUri"));
		assertEquals("♬:", MainActivity.textView5.getText().toString());

		Stored.put("rTitle", "Bell");
		// A cancelled picker changes neither key: the directly stored Bell and the empty URI both
		// remain.
		shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertEquals("Bell", Stored.get("rTitle"));
		assertEquals("", Stored.get("rUri"));
	}

	/** Job 8: the notice's OK opens the market search, its Cancel starts nothing. */
	@Test
	public void developersAppsNotice() {
		pick(R.id.menu_settings1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notice", shadowOf(dialog).getTitle().toString());
		assertEquals("Google Play : Developer's Apps", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button starts nothing; idling first lets any click work posted to the main
		// thread run.
		assertNull(shadowOf(main).getNextStartedActivity());

		pick(R.id.menu_settings1);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The OK label sits on the negative button, and that button is the one that opens the
		// market search.
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:SampleDevStudio", market.getDataString());
	}
}
