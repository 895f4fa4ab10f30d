package com.welvinex.strummingpartner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The pattern editor is pro-only, so it is started here directly, on a stored user pattern. */
public class PatternEditTest extends AppTestBase {

	/** Opens the editor, picks the bar layout (the spinner's row) and the time, saves, and reads back the strums. */
	private static String saveEdited(String strums, int bars, int time, int barLayout, int timeButton) throws Exception {
		// The stored pattern is given the time and the bar count, so the editor starts from that
		// layout.
		seedUserPatterns("<pattern id=\"8000\" time=\"" + time + "\" bars=\"" + bars + "\" strums=\"" + strums + "\" />");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatternEditActivity.class).putExtra("id", 8000);
		PatternEditActivity editor = Robolectric.buildActivity(PatternEditActivity.class, intent).setup().get();
		((Spinner) editor.findViewById(R.id.spinnerBars)).setSelection(barLayout);
		((RadioButton) editor.findViewById(timeButton)).setChecked(true);
		editor.findViewById(R.id.buttonSave).performClick();
		// Saving ends the editor with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// A fresh list reads back what the editor wrote to the file.
		return new PatternList(editor, "user_patterns.xml").findPattern(8000).getStrums();
	}

	@Test
	public void savingAnotherLayoutKeepsTheStrumsOnTheirBeats() throws Exception {
		// One bar of sixteenths as eighths keeps every other strum.
		assertEquals("DdDdDdDD", saveEdited("D-duD-duD-duDUDU", 1, 4, 0, R.id.radio4));
		// Two bars of eighths lose or gain a beat at the end of each bar.
		assertEquals("D-DU-UDDDDUU", saveEdited("D-DU-UDUDDDDUUUU", 2, 4, 2, R.id.radio3));
		// Two bars of 3/4 eighths become 4/4, and each bar gains two rests at its end.
		assertEquals("DDDDDD--UUUUUU--", saveEdited("DDDDDDUUUUUU", 2, 3, 2, R.id.radio4));
	}
}
