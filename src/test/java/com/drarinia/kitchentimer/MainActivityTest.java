/*
 * Starts MainActivity under Robolectric and checks the screen it builds and how its ad banners
 * follow the activity lifecycle. The first test resolves the package's launch intent, confirms it
 * names MainActivity, and reads the static views MainActivity exposes. The second walks from the
 * main screen into AddItem and back, driving each AdView through pause, resume and destroy with
 * the activity controllers.
 */
package com.drarinia.kitchentimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Job 1: the launcher opens four idle slots, the ringtone line and the banner. */
	@Test
	public void opensWithFourIdleSlots() {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so this fails if another
		// activity is marked as the entry point.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		TextView[] times = { MainActivity.textView1, MainActivity.textView2, MainActivity.textView3,
				MainActivity.textView4 };
		for (int i = 0; i < 4; i++) {
			assertEquals("00:00", times[i].getText().toString());
		}
		// getCreatedFromResId gives the drawable resource the image was loaded from, so g1_off and
		// g4_off mark slots 1 and 4 as idle.
		assertEquals(R.drawable.g1_off, shadowOf(MainActivity.imageView1.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.g4_off, shadowOf(MainActivity.imageView4.getDrawable()).getCreatedFromResId());
		assertTrue(MainActivity.textView5.getText().toString().startsWith("♬:"));
		assertTrue(activity.findViewById(R.id.button1).isShown());
		assertTrue(activity.findViewById(R.id.adMobView).isShown());
	}

	/** Job 12: each screen shows its banner, which pauses, resumes and goes with the screen. */
	@Test
	public void bannersFollowTheScreens() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		AdView mainAd = main.get().findViewById(R.id.adMobView);
		assertTrue(mainAd.isShown());
		assertEquals("Ad", mainAd.getText().toString());

		// Tapping slot 1 starts AddItem; pausing main then pauses its banner, which AdView turns
		// into setEnabled(false).
		main.get().findViewById(R.id.LinearLayout01).performClick();
		main.pause();
		assertFalse(mainAd.isEnabled());
		ActivityController<AddItem> addItem = Robolectric.buildActivity(AddItem.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		AdView addItemAd = addItem.get().findViewById(R.id.adMobView);
		assertTrue(addItemAd.isShown());
		assertEquals("Ad", addItemAd.getText().toString());
		addItem.pause();
		assertFalse(addItemAd.isEnabled());
		addItem.resume();
		assertTrue(addItemAd.isEnabled());
		// Destroying AddItem reaches AdView.destroy, which hides the view as GONE while it stays
		// in the layout.
		addItem.pause().stop().destroy();
		assertEquals(View.GONE, addItemAd.getVisibility());

		main.resume();
		assertTrue(mainAd.isEnabled());
		main.pause().stop().destroy();
		assertEquals(View.GONE, mainAd.getVisibility());
	}
}
