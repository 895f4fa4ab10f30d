/*
 * Shows user patterns, then preset patterns, in one list and lets the user pick one as the
 * default. Tapping a row stores that pattern's id in the default shared preferences under
 * "pref_default_pattern" and closes the screen. A text box and type radio buttons narrow the list.
 * Each change refills the adapter from the two source lists, which are loaded once in onCreate and
 * never changed here.
 */
package com.welvinex.strummingpartner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class PatternPickerActivity extends Activity {
    private static final int TYPE_ALL = 1;
    private static final int TYPE_PRESET = 2;
    private static final int TYPE_USER = 3;
    /**
     * Selects which source lists the filter draws from: TYPE_PRESET drops user patterns, TYPE_USER
     * drops presets and TYPE_ALL keeps both.
     */
    int mTypeFilter = TYPE_ALL;
    
    private PatternArrayAdapter adapter;
    private ArrayList<Pattern> mPatternList;
    private ArrayList<Pattern> mUserPatternList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_picker);
        
        PatternList presetPatternList = new PatternList(this, "patterns.xml");
        PatternList userPatternList = new PatternList(this,
                "user_patterns.xml");

        mPatternList = presetPatternList.getPatterns();
        mUserPatternList = userPatternList.getPatterns();

        // The adapter gets its own combined list, so clear() in applyFilter empties only this list
        // and leaves the two source lists intact for refilling.
        ArrayList<Pattern> patternListWorker = new ArrayList<Pattern>();

        patternListWorker.addAll(mUserPatternList);
        patternListWorker.addAll(mPatternList);

        adapter = new PatternArrayAdapter(this, R.layout.pattern_list_layout,
                patternListWorker);
        
        ListView listView = (ListView) findViewById(R.id.listViewPatterns);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Pattern pattern = adapter.getItem(position);
                SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(view.getContext());
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("pref_default_pattern", pattern.getId());
                // commit() writes synchronously, so the choice is stored before this screen
                // finishes.
                editor.commit();
                finish();
            }
        });
        
        EditText editText = (EditText) findViewById(R.id.editFilter);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Filters again on every keystroke, using the full current text.
                applyFilter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Reads the type radio buttons again and reapplies the current text, so the text and type
     * filters always act together.
     */
    public void radioPressed(View view) {
        RadioButton rbPreset = (RadioButton) findViewById(R.id.radioFilterPreset);
        if (rbPreset.isChecked()) {
            mTypeFilter = TYPE_PRESET;
        } else {
            RadioButton rbUser = (RadioButton) findViewById(R.id.radioFilterUser);
            if (rbUser.isChecked())
                mTypeFilter = TYPE_USER;
            else
                mTypeFilter = TYPE_ALL;
        }
        EditText editText = (EditText) findViewById(R.id.editFilter);
        applyFilter(editText.getText().toString());
    }

    /**
     * Text matching ignores case and surrounding spaces. The unfiltered path runs only for blank
     * text with TYPE_ALL. Otherwise each allowed source is added whole when the text is blank, or
     * filtered, and user patterns always come before presets.
     */
    private void applyFilter(String textFilter) {
        adapter.clear();
        String trimmedFilter = textFilter.trim().toLowerCase();
        int textFilterLen = trimmedFilter.length();

        if (textFilterLen == 0 && mTypeFilter == TYPE_ALL) {
            adapter.addAll(mUserPatternList);
            adapter.addAll(mPatternList);
        } else { // need to filter
            ArrayList<Pattern> filteredList = new ArrayList<Pattern>();
            if (mTypeFilter != TYPE_PRESET) {
                if (textFilterLen == 0) // no filter to apply; add all
                    filteredList.addAll(mUserPatternList);
                else
                    applyFilter(filteredList, mUserPatternList, trimmedFilter);
            }
            if (mTypeFilter != TYPE_USER) {
                if (textFilterLen == 0) // no filter to apply; add all
                    filteredList.addAll(mPatternList);
                else
                    applyFilter(filteredList, mPatternList, trimmedFilter);
            }
            adapter.addAll(filteredList);
        }
        adapter.notifyDataSetChanged();
    }

    private void applyFilter(ArrayList<Pattern> destList,
            ArrayList<Pattern> sourceList, String textFilter) {
        int count = sourceList.size();
        for (int i = 0; i < count; i++) {
            Pattern pattern = sourceList.get(i);
            // A pattern matches if the filter appears in its name, its description, or its time
            // signature written as "N/4". For example, "3/4" keeps patterns in 3/4 time, while "3"
            // also matches any name or description containing 3.
            if (pattern.getName().toLowerCase().contains(textFilter)
                    || pattern.getDescription().toLowerCase()
                            .contains(textFilter)
                    || String.format("%d/4", pattern.getTimeSig()).contains(
                            textFilter)) {
                destList.add(pattern);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private class PatternArrayAdapter extends ArrayAdapter<Pattern> {

        private Context mContext;

        public PatternArrayAdapter(Context context, int textViewResourceId,
                ArrayList<Pattern> objects) {
            super(context, textViewResourceId, objects);
            mContext = context;
        }

        /**
         * Takes an ArrayList and adds its items one at a time, in order.
         */
        public void addAll(ArrayList<Pattern> patternList) {
            for (int i = 0; i < patternList.size(); i++)
                add(patternList.get(i));
        }

        @Override
        public View getView(int position, View convertView,
                final ViewGroup parent) {
            // Reuses a recycled row when one is passed in and inflates a new row only otherwise.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater
                        .inflate(R.layout.pattern_list_layout, parent, false);
            }
            Pattern pattern = getItem(position);
            TextView textName = (TextView) view
                    .findViewById(R.id.patternName);
            textName.setText(pattern.getName());

            TextView textDetail = (TextView) view
                    .findViewById(R.id.patternDetails);
            // Example: a pattern with no stored tempo or time signature shows "110 BPM in 4/4",
            // from the Pattern defaults.
            String details = String.format("%d BPM in %d/4",
                    pattern.getBPM(), pattern.getTimeSig());
            textDetail.setText(details);

            TextView textDesc = (TextView) view
                    .findViewById(R.id.patternDesc);
            textDesc.setText(pattern.getDescription());
            return (view);
        }
    }
}
