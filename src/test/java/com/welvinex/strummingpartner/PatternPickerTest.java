/*
 * Checks the pattern picker opened from the main screen: user patterns list before built-ins,
 * filter text and kind radios combine, and a chosen row is stored, shown and played. PatternList
 * is also exercised directly for the shape of the built-in data, lookups at both ends and a stored
 * file that fails to parse.
 */
package com.welvinex.strummingpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PatternPickerTest extends AppTestBase {

	/**
	 * Robolectric only records the Intent MainActivity starts, so the picker is built from that
	 * recorded Intent.
	 */
	private PatternPickerActivity openPicker(MainActivity main) {
		main.findViewById(R.id.buttonPatternList).performClick();
		return Robolectric.buildActivity(PatternPickerActivity.class, nextStarted(main)).setup().get();
	}

	private static ListView list(PatternPickerActivity picker) {
		return picker.findViewById(R.id.listViewPatterns);
	}

	/**
	 * Joins the names of the rows the adapter now holds, each followed by a semicolon, for example
	 * My Waltz;Waltz; .
	 */
	private static String names(PatternPickerActivity picker) {
		ListAdapter adapter = list(picker).getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			names.append(((Pattern) adapter.getItem(i)).getName()).append(';');
		return names.toString();
	}

	private static String rowText(PatternPickerActivity picker, int position, int id) {
		View row = list(picker).getAdapter().getView(position, null, list(picker));
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsUserPatternsThenBuiltInOnes() throws Exception {
		seedUserPatterns("<pattern id=\"8000\" name=\"My Waltz\" time=\"3\" strums=\"DDDDDD\" />");
		storeSettings(50);
		PatternPickerActivity picker = openPicker(startMain());
		// Eleven rows: the one seeded user pattern first, then the ten built-ins.
		assertEquals(11, list(picker).getAdapter().getCount());
		assertEquals("My Waltz", rowText(picker, 0, R.id.patternName));
		assertEquals("Basic Downstrokes", rowText(picker, 1, R.id.patternName));
		assertEquals("80 BPM in 4/4", rowText(picker, 1, R.id.patternDetails));
		assertEquals("A downstroke on each beat", rowText(picker, 1, R.id.patternDesc));
	}

	@Test
	public void filtersCombineTextAndKind() throws Exception {
		seedUserPatterns("<pattern id=\"8000\" name=\"My Waltz\" time=\"3\" strums=\"DDDDDD\" />");
		storeSettings(50);
		PatternPickerActivity picker = openPicker(startMain());
		EditText filter = picker.findViewById(R.id.editFilter);
		// Upper case and a leading space still find both waltzes; swing feel is in no name yet
		// finds Shuffle, and 3/4 finds the user waltz through its time of 3, so the match reaches
		// beyond names.
		filter.setText(" WALTZ");
		assertEquals("My Waltz;Waltz;", names(picker));
		filter.setText("swing feel");
		assertEquals("Shuffle;", names(picker));
		filter.setText("3/4");
		assertEquals("My Waltz;Waltz;", names(picker));

		// The kind radios narrow the current text filter, and clearing the text keeps the chosen
		// kind.
		picker.findViewById(R.id.radioFilterPreset).performClick();
		assertEquals("Waltz;", names(picker));
		picker.findViewById(R.id.radioFilterUser).performClick();
		assertEquals("My Waltz;", names(picker));
		filter.setText("");
		assertEquals("My Waltz;", names(picker));
		picker.findViewById(R.id.radioFilterPreset).performClick();
		assertEquals(10, list(picker).getAdapter().getCount());
		picker.findViewById(R.id.radioFilterAll).performClick();
		assertEquals(11, list(picker).getAdapter().getCount());
	}

	@Test
	public void choosingARowShowsAndPlaysThatPattern() throws Exception {
		storeSettings(50, 100, 0, 0, 0);
		MainActivity main = startMain();
		PatternPickerActivity picker = openPicker(main);
		ListView list = list(picker);
		// Row 5 is the built-in Waltz, id 80; choosing it stores that id as the default pattern
		// and finishes the picker.
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		assertEquals(80, prefs().getInt("pref_default_pattern", -1));
		assertTrue(picker.isFinishing());
		assertEquals("Waltz", ((TextView) main.findViewById(R.id.textPatternName)).getText().toString());
		assertEquals("3/4", ((TextView) main.findViewById(R.id.textPatternTimeSig)).getText().toString());

		// Waltz: 6 slots a bar at its own 100 BPM, so a beat (two slots) is 0.6 seconds.
		int beat = 26460;
		short[] played = play(main, 3 * beat + 2205);
		short[] high = raw(R.raw.high), low = raw(R.raw.low);
		assertSum(played, 0, beat, high);
		assertSum(played, beat, beat, low);
		assertSum(played, 2 * beat, beat, low);
		assertSum(played, 3 * beat, 2205, high);
	}

	@Test
	public void builtInPatternsAreWhatThePlayerHandles() {
		storeSettings(50);
		PatternList patterns = new PatternList(startMain(), "patterns.xml");
		assertEquals(2f, patterns.getDescCutFactor(), 0);
		assertEquals("Down Down-Up", patterns.findPattern(50).getName());
		for (Pattern p : patterns.getPatterns()) {
			// Each built-in has two or four strums per beat and at most sixteen in all; for
			// example 4 beats in one bar allow 8 or 16 strums.
			int beats = p.getTimeSig() * p.getBarCount();
			int strums = p.getStrums().length();
			assertTrue(p.getName(), p.getId() < 8000 && strums <= 16 && (strums == 2 * beats || strums == 4 * beats));
		}
	}

	@Test
	public void lookupsStopAtBothEndsOfAList() {
		storeSettings(50);
		MainActivity main = startMain();
		PatternList patterns = new PatternList(main, "patterns.xml");
		// Next and previous return null past either end instead of wrapping, and an unknown id
		// gives null as well.
		assertEquals(20, patterns.findNextPattern(10).getId());
		assertNull(patterns.findNextPattern(120));
		assertEquals(110, patterns.findPreviousPattern(120).getId());
		assertNull(patterns.findPreviousPattern(10));
		assertNull(patterns.findNextPattern(7));
		assertNull(patterns.findPattern(7));
		PatternList user = new PatternList(main, "user_patterns.xml");
		assertNull(user.getFirstPattern());
		assertNull(user.getLastPattern());

		// Swing is a fraction of a slot: an eighth for pattern 90, a sixteenth for Funk Chunk at
		// 100, none for 50.
		assertEquals(0.125f, patterns.findPattern(90).getSwing(), 0);
		assertEquals(0.0625f, patterns.findPattern(100).getSwing(), 0);
		assertEquals(0f, patterns.findPattern(50).getSwing(), 0);
	}

	@Test
	public void aStoredListThatCannotBeReadIsNoSuccess() throws Exception {
		// The seeded tag is never closed, so the list cannot load; saving such a list still leaves
		// it unsuccessful.
		seedUserPatterns("<pattern id=\"8000\"");
		storeSettings(50);
		PatternList user = new PatternList(startMain(), "user_patterns.xml");
		assertFalse(user.getSuccess());
		user.save();
		assertFalse(user.getSuccess());
	}
}
