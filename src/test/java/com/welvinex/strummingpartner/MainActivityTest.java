/*
 * Drives MainActivity under Robolectric through the first-start prompt, Play and Stop, the sliders
 * and their persistence, swipes, marker edits, the free edition's time limit and the help and
 * about dialogs. Audio checks wait until the shadowed AudioTrack holds enough samples at 44100 a
 * second, then compare slots with the raw sounds, so each offset is worked out from the BPM and
 * the slots per beat.
 */
package com.welvinex.strummingpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	/**
	 * The sixteen beat markers in screen order; slots past the pattern's length leave markers
	 * blank.
	 */
	private static final int[] MARKERS = { R.id.buttonBeat1, R.id.buttonBeat2, R.id.buttonBeat3, R.id.buttonBeat4,
			R.id.buttonBeat5, R.id.buttonBeat6, R.id.buttonBeat7, R.id.buttonBeat8, R.id.buttonBeat9, R.id.buttonBeat10,
			R.id.buttonBeat11, R.id.buttonBeat12, R.id.buttonBeat13, R.id.buttonBeat14, R.id.buttonBeat15, R.id.buttonBeat16 };

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * A marker counts as lit when its background was created from button_small_go.
	 */
	private static int litMarkers(MainActivity main) {
		int lit = 0;
		for (int id : MARKERS)
			if (shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.button_small_go)
				lit++;
		return lit;
	}

	@Test
	public void firstStartAsksForTheInstrumentThenShowsTheDefaultPattern() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog instruments = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select Instrument", shadowOf(instruments).getTitle());
		assertFalse(shadowOf(instruments).isCancelable());
		assertEquals("Ukulele", shadowOf(instruments).getItems()[1]);

		shadowOf(instruments).clickOnItem(1);
		assertEquals("Ukulele", prefs().getString("pref_inst", null));
		assertEquals("Down Down-Up", text(main, R.id.textPatternName));
		assertEquals("4/4", text(main, R.id.textPatternTimeSig));
		assertTrue(text(main, R.id.textPatternDesc).startsWith("The everyday pop pattern"));
		// Down Down-Up has eight slots, so marker i shows letter i of D-DU-UDU and only the first
		// eight are enabled.
		for (int i = 0; i < 16; i++) {
			Button marker = main.findViewById(MARKERS[i]);
			assertEquals(i < 8 ? "D-DU-UDU".substring(i, i + 1) : "", marker.getText().toString());
			assertEquals(i < 8, marker.isEnabled());
		}
		// The chosen instrument loads behind a progress dialog of 15 steps, and Play stays
		// disabled until that dialog closes.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(15, loading.getMax());
		assertFalse(main.findViewById(R.id.buttonPlay).isEnabled());
		idleUntil(() -> main.findViewById(R.id.buttonPlay).isEnabled());
		assertFalse(loading.isShowing());

		// With pref_inst stored, a second start skips the prompt and goes straight to loading.
		startMain();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void playLightsTheMarkersUntilStop() throws Exception {
		storeSettings(50);
		MainActivity main = startMain();
		Button play = main.findViewById(R.id.buttonPlay);
		play.performClick();
		assertEquals("Stop", play.getText().toString());
		idleUntil(() -> litMarkers(main) == 1 && playedLength() > 0);

		play.performClick();
		assertEquals("Play", play.getText().toString());
		assertEquals(0, litMarkers(main));
		// Half a second after Stop no more samples may arrive, so Stop ends the audio writing and
		// not only the markers.
		int length = playedLength();
		Thread.sleep(500);
		assertEquals(length, playedLength());
	}

	@Test
	public void slidersSetTheMixAndComeBackAtTheNextStart() throws Exception {
		storeSettings(50);
		MainActivity main = startMain();
		swipe(main, 300, 100);
		setProgress(main, R.id.seekBarMetronome, 100);
		setProgress(main, R.id.seekBarCount, 100);
		setProgress(main, R.id.seekBarDesc, 0);
		setProgress(main, R.id.seekBarStrum, 0);
		setProgress(main, R.id.seekBarBPM, 80);
		((CheckBox) main.findViewById(R.id.checkBoxAnd)).setChecked(true);
		// Slider progress 80 reads as 120 BPM, the tempo the slot size below rests on.
		assertEquals("120 BPM:", text(main, R.id.textBPM));

		// Soft Upstrokes: 8 slots in 4/4; at 120 BPM a slot is 11025 samples, and a beat two slots.
		int slot = 11025;
		// A 120 BPM beat is 22050 samples; seven slots plus 2205 samples, 0.05 seconds, reach into
		// the last beat.
		short[] played = play(main, 7 * slot + 2205);
		short[] high = raw(R.raw.high), low = raw(R.raw.low), and = raw(R.raw.fand);
		// High click on beat 1 and low on the others, each summed with its count; with the and box
		// checked the odd slots carry the and sound; names and strums are muted.
		assertSum(played, 0, 2205, high, raw(R.raw.f1));
		assertSum(played, slot, 2205, and);
		assertSum(played, 2 * slot, 2205, low, raw(R.raw.f2));
		assertSum(played, 3 * slot, 2205, and);
		assertSum(played, 4 * slot, 2205, low, raw(R.raw.f3));
		assertSum(played, 6 * slot, 2205, low, raw(R.raw.f4));

		// A new activity after destroy shows that the sliders, tempo, pattern and and box were
		// stored.
		controller.pause().stop().destroy();
		MainActivity next = startMain();
		assertEquals(100, ((SeekBar) next.findViewById(R.id.seekBarMetronome)).getProgress());
		assertEquals(0, ((SeekBar) next.findViewById(R.id.seekBarDesc)).getProgress());
		assertEquals("120 BPM:", text(next, R.id.textBPM));
		assertEquals("Soft Upstrokes", text(next, R.id.textPatternName));
		assertTrue(((CheckBox) next.findViewById(R.id.checkBoxAnd)).isChecked());
	}

	@Test
	public void strokesPlayAtThePatternsSwingAndCutFactor() throws Exception {
		// Funk Chunk: D-duC-du..., 16 slots of 7350 samples at 90 BPM, swing 1/16, cut factor 1.5,
		// and the stroke names of soft strokes at half volume (desccutfactor 2).
		int slot = 7350, swing = slot / 16;
		storeSettings(100, 0, 0, 100, 0);
		short[] names = play(startMain(), 4 * slot);
		short[] down = raw(R.raw.fdown), up = raw(R.raw.fup);
		for (int i = 0; i < slot; i++) {
			// The soft down in slot 2 plays at half volume, cast to short so fractions go toward
			// zero; the soft up in slot 3 starts swing samples late, with silence before it.
			assertEquals((short) (down[i] / 2f), names[2 * slot + i]);
			assertEquals(i < swing ? 0 : (short) (up[i - swing] / 2f), names[3 * slot + i]);
		}

		controller.pause().stop().destroy();
		clearPlayed();
		storeSettings(100, 0, 0, 0, 100);
		short[] strums = play(startMain(), 4 * slot);
		// The full downstroke lies between 0.87 and 1 of the raw strum; the swung soft upstroke
		// between 0.87 / 1.5 = 0.58 and 1 / 1.5 ≈ 0.67, from the cut factor.
		assertScaled(strums, 0, 2000, raw(R.raw.gdown), 0.87f, 1f);
		assertScaled(strums, 3 * slot + swing, 2000, raw(R.raw.gup), 0.58f, 0.67f);
	}

	@Test
	public void freePlayStopsAfterThirtySecondsEachTime() {
		storeSettings(50);
		MainActivity main = startMain();
		Button play = main.findViewById(R.id.buttonPlay);
		long begin = System.nanoTime();
		play.performClick();
		// A free play ends itself after at least thirty seconds; the first such end shows the
		// limitations dialog.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Free Version Limitations".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertTrue((System.nanoTime() - begin) / 1000000000L >= 30);
		assertEquals("Play", play.getText().toString());
		Dialog limitation = ShadowDialog.getLatestDialog();

		begin = System.nanoTime();
		play.performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue((System.nanoTime() - begin) / 1000000000L >= 30);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Free Version play length reached"));
		assertEquals("Play", play.getText().toString());
		// The second end shows a toast while the latest dialog is still the first, so the dialog
		// is not shown again.
		assertEquals(limitation, ShadowDialog.getLatestDialog());
	}

	private static void swipe(MainActivity main, float fromX, float toX) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View top = main.findViewById(R.id.topLevelLayout);
		float y = top.getHeight() - 10; // below the views, clear of the "and" box
		long t = SystemClock.uptimeMillis();
		// 200 pixels in 40 ms is far past the swipe thresholds; fromX above toX gives a left
		// swipe.
		top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		top.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		top.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void swipesMoveThroughTheUserAndBuiltInPatterns() throws Exception {
		seedUserPatterns("<pattern id=\"8000\" name=\"Mine\" strums=\"DDDDDDDD\" />");
		storeSettings(20);
		MainActivity main = startMain();
		swipe(main, 300, 100);
		// Left from pattern 20 is Down Down-Up; two right swipes lead back through 20 to Basic
		// Downstrokes, the first built-in.
		assertEquals("Down Down-Up", text(main, R.id.textPatternName));
		swipe(main, 100, 300);
		swipe(main, 100, 300);
		assertEquals("Basic Downstrokes", text(main, R.id.textPatternName));
		// Right of the first built-in is the user pattern and right of that Two Bar Reggae, while
		// left from there returns to Mine, so the user and built-in lists form one cycle.
		swipe(main, 100, 300);
		assertEquals("Mine", text(main, R.id.textPatternName));
		swipe(main, 100, 300);
		assertEquals("Two Bar Reggae", text(main, R.id.textPatternName));
		swipe(main, 300, 100);
		assertEquals("Mine", text(main, R.id.textPatternName));
	}

	@Test
	public void tappingAMarkerChangesTheStrumButSavesNothing() throws Exception {
		storeSettings(50, 0, 0, 100, 0);
		MainActivity main = startMain();
		// Item 1 of the beat choice makes marker 2 an upstroke, after which the free edition shows
		// its limitations dialog.
		main.findViewById(R.id.buttonBeat2).performClick();
		AlertDialog beats = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Set Beat", shadowOf(beats).getTitle());
		shadowOf(beats).clickOnItem(1);
		assertEquals("U", text(main, R.id.buttonBeat2));
		assertEquals("Free Version Limitations", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// 8 slots of 14700 samples at 90 BPM; the new upstroke sounds in slot 2.
		short[] played = play(main, 2 * 14700);
		// Only the stroke-name volume is up, so these 8820 samples, 0.2 seconds, are the
		// upstroke's name alone.
		assertSum(played, 14700, 8820, raw(R.raw.fup));

		controller.pause().stop().destroy();
		// No patterns.xml appears and a restart shows the rest again, so the edit lived only in
		// memory.
		assertFalse(new File(main.getExternalFilesDir(null), "patterns.xml").exists());
		assertEquals("-", text(startMain(), R.id.buttonBeat2));
	}

	@Test
	public void helpAndAboutShowTheirDialogs() {
		storeSettings(50);
		MainActivity main = startMain();
		main.findViewById(R.id.buttonHelp).performClick();
		assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		AlertDialog fromButton = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(main).clickMenuItem(R.id.action_help);
		// Help from the button and help from the menu are separate dialogs.
		assertNotEquals(fromButton, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Playing Patterns"));

		shadowOf(main).clickMenuItem(R.id.action_about);
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(main.getString(R.string.app_name_free), about.getTitle());
		assertTrue(about.getMessage().toString().contains("upgrade to the Pro version"));
	}
}
