/*
 * Lets the user create or edit one pattern from the user pattern file. onCreate loads the pattern
 * given by the "id" extra, or creates one when there is no id, and sets the name, description, bar
 * spinner and radio buttons from its stored values. save() reads the controls back and resizes the
 * strum string to fit the chosen time signature and bar layout. It then saves the list and returns
 * the pattern id to the caller. Both buttons close the activity with a result code.
 */
package com.welvinex.strummingpartner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

public class PatternEditActivity extends Activity {
    /**
     * The pattern being edited; it is an element of mUserPatternList, the list whose save()
     * completes the edit.
     */
    private Pattern mPattern;
    private PatternList mUserPatternList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_edit);

        Intent intent = getIntent();
        // An id of -1, which is also the value when no extra was passed, means a new pattern; the
        // name and description fields then keep their layout text.
        int id = intent.getIntExtra("id", -1);
        mUserPatternList = new PatternList(this, "user_patterns.xml");

        if (id == -1) {
            mPattern = mUserPatternList.createPattern();
        } else {
            mPattern = mUserPatternList.findPattern(id);
            EditText editName = (EditText) findViewById(R.id.editName);
            editName.setText(mPattern.getName());

            EditText editDescr = (EditText) findViewById(R.id.editDescription);
            editDescr.setText(mPattern.getDescription());
        }

        int timeSig = mPattern.getTimeSig();
        if (timeSig == 4) {
            RadioButton rb4 = (RadioButton) findViewById(R.id.radio4);
            rb4.setChecked(true);
        } else {
            RadioButton rb3 = (RadioButton) findViewById(R.id.radio3);
            rb3.setChecked(true);
        }

        // Spinner positions encode the strum layout: 0 is one bar in eighths, 1 is one bar in
        // sixteenths and 2 is two bars. For example, one bar of 4/4 with 16 strums selects 1 and
        // with 8 strums selects 0; any bar count other than 1 selects 2.
        int bars = mPattern.getBarCount();
        int strumSize = mPattern.getStrums().length();
        if (bars == 1) {
            if (strumSize == timeSig * 4) {
                Spinner span = (Spinner) findViewById(R.id.spinnerBars);
                span.setSelection(1);
            } else {
                Spinner span = (Spinner) findViewById(R.id.spinnerBars);
                span.setSelection(0);
            }
        } else {
            Spinner span = (Spinner) findViewById(R.id.spinnerBars);
            span.setSelection(2);
        }

        // Any stored swing other than "0" or "1/8" checks the 1/16 button.
        String swing = mPattern.getSwingAsString();
        if (swing.equals("0")) {
            RadioButton button = (RadioButton) findViewById(R.id.radioNoSwing);
            button.setChecked(true);
        } else if (swing.equals("1/8")) {
            RadioButton button = (RadioButton) findViewById(R.id.radioSwing8);
            button.setChecked(true);
        } else {
            RadioButton button = (RadioButton) findViewById(R.id.radioSwing16);
            button.setChecked(true);
        }

        // Matching is on the stored text, so values such as "3" or "1.50" fall through to the 3.0
        // button.
        String cutFactor = mPattern.getCutFactorAsString();
        if (cutFactor.equals("1.5")) {
            RadioButton button = (RadioButton) findViewById(R.id.radioCut15);
            button.setChecked(true);
        } else if (cutFactor.equals("2.0")) {
            RadioButton button = (RadioButton) findViewById(R.id.radioCut20);
            button.setChecked(true);
        } else if (cutFactor.equals("2.5")) {
            RadioButton button = (RadioButton) findViewById(R.id.radioCut25);
            button.setChecked(true);
        } else { // default
            RadioButton button = (RadioButton) findViewById(R.id.radioCut30);
            button.setChecked(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns RESULT_CANCELED without changing the pattern or the file.
     */
    public void cancelPressed(View view) {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    public void savePressed(View view) {
        save();
    }

    /**
     * Writes each control back only when it differs from the stored value, and replaces a blank
     * name or description with fixed default text. Order matters: the strum string is first
     * adapted to a time signature change using the old bar count. It is then resized to the final
     * length derived from the spinner and the new time signature.
     */
    private void save() {
        EditText nameView = (EditText) findViewById(R.id.editName);
        String name = nameView.getText().toString().trim();
        if (name.length() == 0) {
            mPattern.putName("Default name");
        } else if (!name.equals(mPattern.getName())) {
            mPattern.putName(name);
        }

        EditText descrView = (EditText) findViewById(R.id.editDescription);
        String desc = descrView.getText().toString().trim();
        if (desc.length() == 0) {
            mPattern.putDescription("Default description");
        } else if (!desc.equals(mPattern.getDescription())) {
            mPattern.putDescription(desc);
        }

        // Bars
        int newBars;
        // The old bar count is kept because the time signature step below must split the still
        // unchanged strum string into the old bars.
        int oldBars = mPattern.getBarCount();
        Spinner span = (Spinner) findViewById(R.id.spinnerBars);
        int pos = span.getSelectedItemPosition();
        if (pos == 2) // x x / x x
            newBars = 2;
        else
            // x x
            newBars = 1;
        if (oldBars != newBars)
            mPattern.putBarCount(newBars);

        // Time Signature
        RadioButton rb4 = (RadioButton) findViewById(R.id.radio4);
        String strums = mPattern.getStrums();
        int oldStrumCount = strums.length();
        int oldTimeSig = mPattern.getTimeSig();
        int newTimeSig;

        if (rb4.isChecked()) {
            newTimeSig = 4;
        } else {
            newTimeSig = 3;
        }

        if (oldTimeSig != newTimeSig) {
            int delta;

            // Delta is one beat's worth of strums: 4 when the bar is in sixteenths (e.g. 16 strums
            // in one bar of 4/4), otherwise 2. The beat is added or removed at the end of each bar.
            if (oldStrumCount == oldTimeSig * 4 * oldBars)
                delta = 4;
            else
                delta = 2;

            // Example: one bar of 4/4 with 8 strums going to 3/4: 8 is not 16, so delta is 2,
            // barLength is 8 and the bar is cut to its first 6 strums. Going back from 3/4 with 6
            // strums appends "--" to reach 8.
            int barLength = oldStrumCount / oldBars;
            String newStrums = "";
            for (int bar = 0; bar < oldBars; bar++) {
                String barStrums = strums.substring(bar * barLength, (bar + 1) * barLength);
                if (oldTimeSig < newTimeSig) {
                    // insert beats cause we're going from 3 to 4
                    for (int i = 0; i < delta; i++)
                        barStrums += "-";
                } else {
                    // remove beats cause we're going from 4 to 3
                    barStrums = barStrums.substring(0, barLength - delta);
                }
                newStrums += barStrums;
            }
            strums = newStrums;
            // Refreshes the count so the resize step below compares against the converted string
            // rather than the original.
            oldStrumCount = strums.length();
            mPattern.putTimeSig(newTimeSig);
            mPattern.putStrums(strums);
        }

        int newStrumCount;
        int splits;
        // Position 1 is the sixteenth layout with 4 strums per beat; the other positions use 2.
        // Example: two bars of 3/4 give 2 * 3 * 2 = 12 strums.
        if (span.getSelectedItemPosition() == 1)
            splits = 4;
        else
            splits = 2;
        newStrumCount = splits * newTimeSig * newBars;

        if (oldStrumCount != newStrumCount) {
            StringBuilder builder = new StringBuilder();
            if (newStrumCount > oldStrumCount) { // add beats (divisor of 2 or
                // 4)
                if (newBars != 2) {
                    // Growing within one bar puts a rest after each strum, e.g. "abcd" becomes
                    // "a-b-c-d-", and stops once the target length is reached.
                    for (int i = 0; i < oldStrumCount; i++) {
                        builder.append(strums.charAt(i));
                        builder.append("-");
                        if (builder.length() >= newStrumCount)
                            break;
                    }
                } else {
                    // Going to two bars repeats the existing strums as the second bar.
                    builder.append(strums);
                    builder.append(strums); // copy pattern
                }
            } else { // remove some beats (from 4 to 2)
                // Shrinking within the same bar count keeps every other strum; going from two bars
                // to one keeps only the first bar.
                if (oldBars == newBars) {
                    // Example: 16 sixteenth strums shrink to 8 by keeping the strums at positions
                    // 0, 2, 4 and so on.
                    for (int i = 0; i < oldStrumCount; i += 2) {
                        builder.append(strums.charAt(i));
                        if (builder.length() >= newStrumCount)
                            break;
                    }
                } else {
                    builder.append(strums.substring(0, newStrumCount));
                }
            }
            mPattern.putStrums(builder.toString());
        }

        // Swing
        String swing = mPattern.getSwingAsString();
        // If neither swing button is checked, the no-swing value "0" is used; the cut factor below
        // likewise falls back to "3.0".
        String newSwing = "0";

        RadioButton rb = (RadioButton) findViewById(R.id.radioSwing8);
        if (rb.isChecked()) {
            newSwing = "1/8";
        } else {
            rb = (RadioButton) findViewById(R.id.radioSwing16);
            if (rb.isChecked()) {
                newSwing = "1/16";
            }
        }
        if (!swing.equals(newSwing)) {
            mPattern.putSwingAsString(newSwing);
        }

        // Cut Factor
        String factor = mPattern.getCutFactorAsString();
        String newFactor = "3.0";

        rb = (RadioButton) findViewById(R.id.radioCut15);
        if (rb.isChecked()) {
            newFactor = "1.5";
        } else {
            rb = (RadioButton) findViewById(R.id.radioCut20);
            if (rb.isChecked()) {
                newFactor = "2.0";
            } else {
                rb = (RadioButton) findViewById(R.id.radioCut25);
                if (rb.isChecked()) {
                    newFactor = "2.5";
                }
            }
        }
        if (!factor.equals(newFactor)) {
            mPattern.putCutFactorAsString(newFactor);
        }

        mUserPatternList.mChanged = mPattern.mChanged;
        Intent returnIntent = new Intent();
        // On success the caller gets RESULT_OK with the pattern's id, otherwise RESULT_CANCELED;
        // the activity finishes in both cases.
        if (mUserPatternList.save()) {
            Toast toast = Toast.makeText(this, "User Pattens Saved",
                    Toast.LENGTH_SHORT);
            toast.show();
            returnIntent.putExtra("id", mPattern.getId());
            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED, returnIntent);
        }
        finish();
    }
}
