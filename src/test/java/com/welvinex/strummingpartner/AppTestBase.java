package com.welvinex.strummingpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Runs the app under Robolectric, with an AudioTrack that keeps what is played and plays it in
 * real time, as a device does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PlayedTrack.class)
public abstract class AppTestBase {

	@Implements(AudioTrack.class)
	public static class PlayedTrack extends ShadowAudioTrack {
		/**
		 * Ten seconds at 44100 samples a second; later samples are dropped, but the write still
		 * sleeps and reports its full size.
		 */
		static final short[] played = new short[44100 * 10];
		static int playedLength;

		@Implementation
		protected int native_write_short(short[] data, int off, int size, int format, boolean blocking) {
			// The player writes from its own thread while the test thread reads, so both sides
			// lock on played.
			synchronized (played) {
				// Clamps at the end of the buffer, so a long run never overflows it.
				int n = Math.min(size, played.length - playedLength);
				System.arraycopy(data, off, played, playedLength, n);
				playedLength += n;
			}
			try {
				// Sleeps as long as the samples last, so 4410 samples take 100 ms and playback
				// keeps a device's pace.
				Thread.sleep(size * 1000L / 44100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Reports every sample as written, so the player never sees a short write.
			return size;
		}
	}

	protected ActivityController<MainActivity> controller;

	@Before
	public void clearPlayed() {
		// played is static and so shared by every test; each test starts from empty.
		synchronized (PlayedTrack.played) {
			PlayedTrack.playedLength = 0;
		}
	}

	protected static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Volumes are metronome, count, stroke names and strum. */
	protected static void storeSettings(int pattern, int... volumes) {
		// A stored instrument skips the first-start question.
		SharedPreferences.Editor e = prefs().edit().putString("pref_inst", "Guitar").putInt("pref_default_pattern", pattern);
		String[] keys = { "pref_metronome_volume", "pref_count_volume", "pref_desc_volume", "pref_strum_volume" };
		// Volumes are set in key order; missing ones keep their stored values, and more than four
		// throws.
		for (int i = 0; i < volumes.length; i++)
			e.putInt(keys[i], volumes[i]);
		// commit writes before returning, so the activity built next reads these values.
		e.commit();
	}

	/** A later start, after the instrument is chosen: waits until the sounds are loaded. */
	protected MainActivity startMain() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Play stays disabled until the sounds are loaded.
		idleUntil(() -> main.findViewById(R.id.buttonPlay).isEnabled());
		return main;
	}

	protected static void seedUserPatterns(String patterns) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "user_patterns.xml");
		try (FileWriter w = new FileWriter(file)) {
			w.write("<patterns nextid=\"8001\">" + patterns + "</patterns>");
		}
	}

	protected static void idleUntil(BooleanSupplier done) {
		// A wall-clock limit of 45 seconds, above the 30 seconds of a free play.
		long end = System.currentTimeMillis() + 45000;
		while (true) {
			// Runs what other threads posted to the main looper before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// A short sleep lets the audio thread move on between checks.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static int playedLength() {
		synchronized (PlayedTrack.played) {
			return PlayedTrack.playedLength;
		}
	}

	/** Presses Play, waits for the given number of samples, presses Stop. */
	protected static short[] play(MainActivity main, int samples) {
		View play = main.findViewById(R.id.buttonPlay);
		play.performClick();
		// Counts from the last clear, so samples is measured from the start of this play.
		idleUntil(() -> playedLength() >= samples);
		play.performClick();
		// Only the first samples are copied; writing may go on briefly after Stop.
		return Arrays.copyOf(PlayedTrack.played, samples);
	}

	protected static void setProgress(MainActivity main, int id, int progress) {
		((SeekBar) main.findViewById(id)).setProgress(progress);
	}

	protected static short[] raw(int id) throws Exception {
		try (DataInputStream in = new DataInputStream(RuntimeEnvironment.getApplication().getResources().openRawResource(id))) {
			// 16-bit big-endian samples, as DataInputStream reads them; available() is taken as
			// the whole length, and an odd last byte is ignored.
			short[] pcm = new short[in.available() / 2];
			for (int i = 0; i < pcm.length; i++)
				pcm[i] = in.readShort();
			return pcm;
		}
	}

	/** The played samples from at on are the sum of the given sounds, each from its start. */
	protected static void assertSum(short[] played, int at, int count, short[]... sounds) {
		for (int i = 0; i < count; i++) {
			int sum = 0;
			for (short[] s : sounds)
				sum += i < s.length ? s[i] : 0;
			assertEquals("sample " + (at + i), sum, played[at + i]);
		}
	}

	/**
	 * The played samples from at on are the sound scaled by a factor in [min, max]; the strum
	 * volume has a small random part, so the factor is read off the loudest sample.
	 */
	protected static void assertScaled(short[] played, int at, int count, short[] sound, float min, float max) {
		int loudest = 0;
		// The loudest sample is sought among the first count only, so the sound needs at least
		// count samples.
		for (int i = 0; i < count; i++)
			if (Math.abs(sound[i]) > Math.abs(sound[loudest]))
				loudest = i;
		// An all-zero sound gives a factor of 0/0, which fails the range check.
		float factor = played[at + loudest] / (float) sound[loudest];
		assertTrue("factor " + factor, factor >= min && factor <= max);
		for (int i = 0; i < count; i++)
			assertEquals("sample " + (at + i), sound[i] * factor, played[at + i], 2);
	}

	protected static Intent nextStarted(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
