/*
 * Opens Settings from the main screen's menu, clicks preference rows and checks that MainActivity
 * reacts while it stays alive: a new instrument reloads its sounds and plays them, and the
 * keep-screen-on row toggles the window flag, also across a restart.
 */
package com.welvinex.strummingpartner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {

	private static final int KEEP_ON = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

	/** Settings from the main screen's menu; position is the preference's row. */
	private static SettingsActivity clickSetting(MainActivity main, int position) {
		// Robolectric records the Settings Intent, so the activity is built from it before a row
		// is clicked.
		shadowOf(main).clickMenuItem(R.id.action_settings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(main)).setup().get();
		settings.getListView().performItemClick(null, position, 0);
		idleFrames();
		return settings;
	}

	/** Lets the windows that were shown or closed run their next frames. */
	private static void idleFrames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static int flags(MainActivity main) {
		return main.getWindow().getAttributes().flags;
	}

	@Test
	public void choosingTheUkuleleReloadsAndPlaysItsStrums() throws Exception {
		storeSettings(50, 0, 0, 0, 100);
		MainActivity main = startMain();
		clickSetting(main, 0);
		// Row 0 opens the instrument list; choosing the ukulele loads four sounds, and with only
		// the strum volume up the first slot of 14700 samples is a scaled ukulele downstroke.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idleFrames();
		assertEquals("Ukulele", prefs().getString("pref_inst", null));
		assertEquals(4, ((ProgressDialog) ShadowDialog.getLatestDialog()).getMax());
		idleUntil(() -> main.findViewById(R.id.buttonPlay).isEnabled());

		short[] played = play(main, 14700);
		assertScaled(played, 0, 14700, raw(R.raw.udown), 0.87f, 1f);
	}

	@Test
	public void keepScreenOnFollowsTheSetting() {
		storeSettings(50);
		MainActivity main = startMain();
		assertEquals(KEEP_ON, flags(main) & KEEP_ON);
		// The screen starts kept on; each click on row 1 flips pref_stop_sleeping and the flag,
		// and the third click's off state survives a restart.
		clickSetting(main, 1);
		assertEquals(false, prefs().getBoolean("pref_stop_sleeping", true));
		assertEquals(0, flags(main) & KEEP_ON);
		clickSetting(main, 1);
		assertEquals(KEEP_ON, flags(main) & KEEP_ON);

		clickSetting(main, 1);
		controller.pause().stop().destroy();
		assertEquals(0, flags(startMain()) & KEEP_ON);
	}
}
