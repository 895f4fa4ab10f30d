/*
 * Plays strumming patterns in a loop as mixed audio, and lets the user browse, edit, copy and
 * delete them. Patterns come from two PatternList files, one built-in and one for the user, and
 * their ids tell them apart. loadPattern copies a pattern's strum string, bar count, swing and cut
 * factor into fields that a background AudioThread reads on every slot. That thread mixes four
 * streams (click, spoken count, spoken stroke name, instrument strum) from PCM arrays that
 * LoadPCMSAsync loads off the UI thread. It writes the mix to a streaming AudioTrack and posts
 * beat-marker updates back to the UI thread. Start-up runs in a fixed order: instrument choice,
 * then a save test of the user patterns, then completeOnCreate, which loads the pattern, settings,
 * sliders and sounds.
 */
package com.welvinex.strummingpartner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class MainActivity extends ActivityBase 
	implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Indexes into mPCM: 0 to 3 hold the spoken counts, 4 to 7 the instrument strokes, 8 the
     * spoken "and", 9 to 12 the spoken stroke names, and 13 and 14 the high and low clicks, so
     * PCM_TOTAL is the array size.
     */
    private static final int PCM_1 = 0;
    private static final int PCM_2 = 1;
    private static final int PCM_3 = 2;
    private static final int PCM_4 = 3;
    private static final int PCM_AND = 8;
    private static final int PCM_UP = 9;
    private static final int PCM_DOWN = 10;
    private static final int PCM_CHUNK = 11;
    private static final int PCM_MUTE = 12;
    private static final int PCM_HIGH = 13;
    private static final int PCM_LOW = 14;
    private static final int PCM_TOTAL = 15;
    
    /**
     * These four slots are the only samples chosen by instrument, which is why an instrument
     * change reloads just PCM_INST_TOTAL of them.
     */
    private static final int PCM_INST_UP = 4;
    private static final int PCM_INST_DOWN = 5;
    private static final int PCM_INST_CHUNK = 6;
    private static final int PCM_INST_MUTE = 7;
    private static final int PCM_INST_TOTAL = 4;
    
    /**
     * Indexes into mVolume and into the per-slot mixing buffers, one per layer of the mix.
     */
    private static final int STREAM_CLICK = 0;
    private static final int STREAM_COUNT = 1;
    private static final int STREAM_STRUM = 2;
    private static final int STREAM_DESC = 3;
    private static final int STREAM_TOTAL = 4;
    
    private static final int SAMPLE_RATE = 44100;
    
    private static final int INT_VOLUME_MAX = 100;
    private static final int INT_VOLUME_MIN = 0;
    private static final float FLOAT_VOLUME_MAX = 1.0f;
    private static final float FLOAT_VOLUME_MIN = 0.0f;
    
    private static final int MAX_BEAT = 16;
    
    /**
     * Tempo slider progress is offset by this value, so progress 50 means 90 BPM.
     */
    private static final int BPM_BASE = 40;
    
    private static final int REQUEST_EDIT = 1;
    /**
     * Pattern ids at or above this value belong to the user list; lower ids are looked up in the
     * built-in list.
     */
    private static final int USER_PATTERN_FIRST_ID = 8000;
    
    /**
     * Compared against whole elapsed seconds, so free playback is stopped once 31 seconds have
     * passed.
     */
    private static final long FREE_TIME_LIMIT = 30; // seconds
    
    /**
     * Indexes into mLimitShown and values passed to showLimitation.
     */
    private static final int LIMIT_PLAY = 0;
    private static final int LIMIT_EDIT = 1;
    private static final int LIMIT_TOTAL = 2;
    
    private AudioTrack mTrack = null;    
    /**
     * Replaced in onCreate by Build.isPro before anything reads it.
     */
    private boolean mPro = true;
    private TextView mPatternName;
    private boolean mLimitShown[]; // track display of limitations messages
    private Button mPlay;
    /**
     * Set by play and cleared by stop and onDestroy; the audio thread checks it once per slot, so
     * it ends after finishing the slot it is writing.
     */
    private boolean mRunning = false;
    private int mTimeSig = 4;
    private int mPatternId;
    /**
     * Slider positions from 0 to 100 for each stream; getVolume turns them into gain factors when
     * mixing.
     */
    private int mVolume[] = new int[STREAM_TOTAL];
    /**
     * Decoded 16-bit samples, filled by readPCM and read by transferBuffer on the audio thread.
     */
    private short mPCM[][] = new short[PCM_TOTAL][];
    private Button mBeatMarker[];
    /**
     * Slot currently being rendered by the audio thread; mUIBeat is a copy handed to the UI thread
     * so the marker shows the slot whose first half has just been queued.
     */
    private int mBeat;
    private int mUIBeat;
    private boolean mUkulele = true;
    private boolean mAnd = true;
    private Thread mAudioThread;
    /**
     * Marker that is currently highlighted, or -1 when none is.
     */
    private int mLastBeat;
    /**
     * Stays -1 until completeOnCreate reads the saved tempo; loadPattern checks this so that it
     * does not overwrite the saved tempo with the pattern's own during start-up.
     */
    private int mBPM = -1;
    private int mBeatTotal;
    private int mBarTotal;
    /**
     * Samples per strum slot, recomputed by the audio thread whenever the tempo changes and used
     * by transferBuffer to cap each copy.
     */
    private int mInterval;
    private float mDescCutFactor;
    private float mCutFactor;
    private float mSwing;
    private String mStrums;
    private PatternList mPatternList;
    private PatternList mUserPatternList;
    private Pattern mPattern;
    private SharedPreferences mSharedPrefs;
    /**
     * Selects whether LoadPCMSAsync reads every sound or only the four instrument ones.
     */
    private int mLoad;
    private static final int LOAD_ALL = 0;
    private static final int LOAD_INST = 1;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so an
     * unreferenced listener could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mListener;
    private long mTime;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        mPro = Build.isPro(this);
        
        if (!mPro) 
        	findViewById(R.id.rowEdit).setVisibility(View.GONE);

        // create the audio track
        
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// A mono 16-bit stream track with the smallest buffer the device reports, so each write
		// blocks until there is room, which paces the audio thread to real time.
		mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, 
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

		mPlay = (Button)findViewById(R.id.buttonPlay);
        mPatternName = (TextView)findViewById(R.id.textPatternName);

		mLimitShown = new boolean[LIMIT_TOTAL];
		for (int i=0; i<LIMIT_TOTAL; i++)
			mLimitShown[i] = false;
        
        // Start at full volume; completeOnCreate replaces these with the saved values.
        for (int i=0; i<STREAM_TOTAL; i++) mVolume[i] = INT_VOLUME_MAX;
        
        // Slot i of the strum string is shown on marker i, so at most MAX_BEAT slots can be
        // displayed.
        mBeatMarker = new Button[MAX_BEAT];
        mBeatMarker[0] = (Button)findViewById(R.id.buttonBeat1);
        mBeatMarker[1] = (Button)findViewById(R.id.buttonBeat2);
        mBeatMarker[2] = (Button)findViewById(R.id.buttonBeat3);
        mBeatMarker[3] = (Button)findViewById(R.id.buttonBeat4);
        mBeatMarker[4] = (Button)findViewById(R.id.buttonBeat5);
        mBeatMarker[5] = (Button)findViewById(R.id.buttonBeat6);
        mBeatMarker[6] = (Button)findViewById(R.id.buttonBeat7);
        mBeatMarker[7] = (Button)findViewById(R.id.buttonBeat8);
        mBeatMarker[8] = (Button)findViewById(R.id.buttonBeat9);
        mBeatMarker[9] = (Button)findViewById(R.id.buttonBeat10);
        mBeatMarker[10] = (Button)findViewById(R.id.buttonBeat11);
        mBeatMarker[11] = (Button)findViewById(R.id.buttonBeat12);
        mBeatMarker[12] = (Button)findViewById(R.id.buttonBeat13);
        mBeatMarker[13] = (Button)findViewById(R.id.buttonBeat14);
        mBeatMarker[14] = (Button)findViewById(R.id.buttonBeat15);
        mBeatMarker[15] = (Button)findViewById(R.id.buttonBeat16);

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean stopSleeping = mSharedPrefs.getBoolean("pref_stop_sleeping", true);
		if (stopSleeping)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The spoken-description cut factor comes from the built-in list and is applied to every
		// pattern, user ones included.
		mPatternList = new PatternList(this, "patterns.xml");
		mUserPatternList = new PatternList(this, "user_patterns.xml");
		mDescCutFactor = mPatternList.getDescCutFactor();

		// With no instrument stored yet, the rest of start-up is deferred to the dialog's click
		// handler, so mUkulele is settled before LoadPCMSAsync picks the instrument samples.
		String inst = mSharedPrefs.getString("pref_inst", null);
		if (inst == null) // first time
		{
			mUkulele = false; // means we chose guitar
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select Instrument");
			// Not cancelable, because dismissing without a choice would leave checkPatternSave and
			// completeOnCreate uncalled.
			builder.setCancelable(false);
			builder.setItems(R.array.listInst, new DialogInterface.OnClickListener() {
	
			    public void onClick(DialogInterface dialog, int item) {
			    	
			    	String [] instList = getResources().getStringArray(R.array.listInst);
			    	SharedPreferences.Editor e = mSharedPrefs.edit();
					e.putString("pref_inst", instList[item]);
					e.commit();
					
					// The stored string decides the instrument here and on later launches;
					// anything other than "Ukulele" counts as guitar.
					mUkulele = instList[item].equals("Ukulele");
			        
					checkPatternSave();
			    }
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
		else
		{
			mUkulele = inst.equals("Ukulele");
			checkPatternSave();
		}
    }

    private void checkPatternSave() 
    {
		if (mPro)
		{
	        // Saving the user list here doubles as a write test. On failure editing is disabled,
	        // and beatPressed also refuses pro edits while the Edit button is disabled.
	        mUserPatternList.save();
	        if (!mUserPatternList.getSuccess())
	        {
				findViewById(R.id.buttonNew).setEnabled(false);
				findViewById(R.id.buttonEdit).setEnabled(false);
				AlertDialog alertDialog = showMessage("Save Error", "There was a problem saving your user patterns to the SD card. You wont be able to edit patterns until this has been resolved");
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					   completeOnCreate();
					}
		        });
	        }
	        else
	        	completeOnCreate();
		}
		else
			completeOnCreate();
    }
    
	private void completeOnCreate() 
	{
		// loadPattern runs while mBPM is still -1, so the pattern's own tempo does not replace the
		// saved one read below; an unknown saved id falls back to the first built-in pattern.
		int pid = mSharedPrefs.getInt("pref_default_pattern", 50);
        loadPattern(pid);
        
        mVolume[STREAM_CLICK] = mSharedPrefs.getInt("pref_metronome_volume", 75);
        mVolume[STREAM_COUNT] = mSharedPrefs.getInt("pref_count_volume", 80);
        mVolume[STREAM_STRUM] = mSharedPrefs.getInt("pref_strum_volume", 100);
        mVolume[STREAM_DESC] = mSharedPrefs.getInt("pref_desc_volume", 92);
        mAnd = mSharedPrefs.getBoolean("pref_and", false);
        
        mBPM = mSharedPrefs.getInt("pref_bpm", 90);        

		// Setting progress fires onProgressChanged, which writes the same values back into mVolume
		// and mBPM and updates the tempo label; the BPM bar is shifted by BPM_BASE, so 90 BPM
		// becomes progress 50.
		setupSeekBar(R.id.seekBarMetronome, mVolume[STREAM_CLICK]);
		setupSeekBar(R.id.seekBarCount, mVolume[STREAM_COUNT]);
		setupSeekBar(R.id.seekBarDesc, mVolume[STREAM_DESC]);
		setupSeekBar(R.id.seekBarStrum, mVolume[STREAM_STRUM]);
		setupSeekBar(R.id.seekBarBPM, mBPM - BPM_BASE);
		setupCheckbox(R.id.checkBoxAnd, mAnd);

        // Started only now that the instrument is known; the Play button stays disabled until
        // every sound has loaded.
        mLoad = LOAD_ALL;
        LoadPCMSAsync lpa = new LoadPCMSAsync();
        lpa.execute();

		mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

	        @Override            
	        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	        	if (key.equals("pref_default_pattern"))
	        	{
	        		// A newly stored default pattern id is loaded at once, and playback restarts
	        		// if it was running.
	        		loadPattern(prefs.getInt("pref_default_pattern", 1));
	        	}
	        	else if (key.equals("pref_inst"))
	        	{
	        		// Only the four instrument samples are reloaded; clicks and voice clips are
	        		// the same for both instruments.
	        		mUkulele = prefs.getString("pref_inst", "Ukulele").equals("Ukulele");
	        		mLoad = LOAD_INST;
	                LoadPCMSAsync lpa = new LoadPCMSAsync();
	                lpa.execute();
	        	}
	        	else if (key.equals("pref_stop_sleeping"))
	        	{
	        		boolean stopSleeping = prefs.getBoolean("pref_stop_sleeping", true);
		    		if (stopSleeping)
		    			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    		else
		    			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	        		
	        	}
	        }
	    };
	    mSharedPrefs.registerOnSharedPreferenceChangeListener(mListener);
	    
	    // Swipes step through one combined sequence of built-in patterns followed by user
	    // patterns, crossing to the other list at either end.
	    findViewById(R.id.topLevelLayout).setOnTouchListener(new OnSwipeTouchListener() {

			public void onSwipeTop() {
			}
			public void onSwipeRight() {
				// Right steps back: from the first user pattern to the last built-in one, and from
				// the first built-in pattern to the last user one.
				Pattern p = null;
				if (mPatternId >= USER_PATTERN_FIRST_ID)
				{
					p = mUserPatternList.findPreviousPattern(mPatternId);
					if (p == null)
						p = mPatternList.getLastPattern();
				}
				else
				{
					p = mPatternList.findPreviousPattern(mPatternId);
					if (p == null)
						p = mUserPatternList.getLastPattern();
				}
				if (p != null)
				{
					// Saving first keeps tempo or beat edits made to the current user pattern
					// before another pattern replaces it.
					saveUserPatternList();
					loadPattern(p);
				}
			}
			public void onSwipeLeft() {
				// Left steps forward, crossing between the lists the same way at their last
				// entries.
				Pattern p = null;
				if (mPatternId >= USER_PATTERN_FIRST_ID)
				{
					p = mUserPatternList.findNextPattern(mPatternId);
					if (p == null)
						p = mPatternList.getFirstPattern();
				}
				else
				{
					p = mPatternList.findNextPattern(mPatternId);
					if (p == null)
						p = mUserPatternList.getFirstPattern();
				}
				if (p != null)
				{
					saveUserPatternList();
					loadPattern(p);
				}
			}
			public void onSwipeBottom() {
			}
	    });
	    
        Log.d("MainActivity", "onCreate complete");

	}
    
	/**
	 * Looks the id up in the list its range belongs to and falls back to the first built-in
	 * pattern; an id of -1 loads nothing and only redraws the beat markers, which is how play
	 * resets them.
	 */
	private void loadPattern(int id) 
	{
		Pattern p = null;
		if (id != -1)
		{
			if (id >= USER_PATTERN_FIRST_ID)
				p = mUserPatternList.findPattern(id);
			else
				p = mPatternList.findPattern(id);
			if (p == null)
				p = mPatternList.getFirstPattern();
		}
        
		loadPattern(p);
	}
	
	/**
	 * Copies the pattern's settings into the fields the audio thread reads and redraws the labels
	 * and markers; a null pattern only redraws the markers from the current strum string.
	 */
	private void loadPattern(Pattern p)
	{
		if (p != null)
		{
			// Playback is stopped before the fields change and restarted afterwards, so the thread
			// never mixes one pattern's strum string with another's slot counts.
			boolean running = mRunning;
			
			if (mRunning)
				stop();

			mPatternId = p.getId();
			mPattern = p;
			mPatternName.setText(mPattern.getName());
	    	mTimeSig = mPattern.getTimeSig();
	    	((TextView)findViewById(R.id.textPatternTimeSig)).setText(String.format("%d/4", mTimeSig));
	    	((TextView)findViewById(R.id.textPatternDesc)).setText(mPattern.getDescription());
	    	
			mStrums = mPattern.getStrums();
	        mBeatTotal = mStrums.length();
	        mBarTotal = mPattern.getBarCount();
	        mSwing = mPattern.getSwing();
	        
	        if (mBPM != -1) // otherwise, we are constructing the object, so we don't want this to run
	        {
		        // After start-up each pattern brings its own tempo; the slider update also
		        // refreshes the label through onProgressChanged.
		        mBPM = mPattern.getBPM();
				setupSeekBar(R.id.seekBarBPM, mBPM - BPM_BASE);
	        }
	        
			mCutFactor = mPattern.getCutFactor();
			
			// Only user patterns can be deleted.
			findViewById(R.id.buttonDelete).setEnabled(mPatternId >= USER_PATTERN_FIRST_ID);
			
			if (running)
				play(); // so if we are running, when we change the pattern, we don't stop
		}
        
        // Markers past the pattern's length are blanked and disabled, so beatPressed never matches
        // them; every marker's highlight is reset here as well.
        for (int i=0; i<MAX_BEAT; i++)
        {
        	if (i < mBeatTotal)
        	{
	        	mBeatMarker[i].setEnabled(true);
	        	mBeatMarker[i].setText(mStrums.substring(i, i+1));
	        	mBeatMarker[i].setBackgroundResource(R.drawable.button_small);
        	}
        	else
        	{
        		mBeatMarker[i].setText("");
        		mBeatMarker[i].setBackgroundResource(R.drawable.button_small);
        		mBeatMarker[i].setEnabled(false);
        	}
        }
	}
	
	/**
	 * The listener is attached before the progress is set, so setting it runs onProgressChanged
	 * with the new value.
	 */
	private void setupSeekBar(int id, int val) {
		
		SeekBar sb = (SeekBar) findViewById(id);
		sb.setOnSeekBarChangeListener(this);
		sb.setProgress(val);
	}
	
	/**
	 * Same order as setupSeekBar, so onCheckedChanged stores the value in mAnd.
	 */
	private void setupCheckbox(int id, boolean val) {
		
		CheckBox cb = (CheckBox) findViewById(id);
		cb.setOnCheckedChangeListener(this);
		cb.setChecked(val);		
	}
	
	@Override
	protected void onDestroy() {
		
        // once we are here, we will stop and clear
        // resources
		super.onDestroy();
    	// Clearing the flag ends the audio loop after its current slot; the interrupt is an extra
    	// signal to a thread that is still alive.
    	mRunning = false;
    	if (mAudioThread != null && mAudioThread.isAlive())
    		mAudioThread.interrupt();
    	mTrack.release();
    	
        // Sliders, the "and" setting and the current pattern are stored so that the next onCreate
        // and completeOnCreate restore them.
        SharedPreferences.Editor e = mSharedPrefs.edit();
        e.putInt("pref_metronome_volume", mVolume[STREAM_CLICK]);
        e.putInt("pref_count_volume", mVolume[STREAM_COUNT]);
        e.putInt("pref_desc_volume", mVolume[STREAM_DESC]);
        e.putInt("pref_strum_volume", mVolume[STREAM_STRUM]);
        e.putInt("pref_bpm", mBPM);
        e.putBoolean("pref_and", mAnd);
        e.putInt("pref_default_pattern", mPatternId);
    	e.commit();
    	
    	saveUserPatternList();
	}
	
	@Override
    public void onLowMemory() {
        System.out.println("Low memory");
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_help:
			showHelp();
			break;
		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.action_about:
			// The About text differs between the pro and free builds.
			if (mPro)
				showAbout(getResources().getString(R.string.app_name_pro), "");
			else
				showAbout(getResources().getString(R.string.app_name_free), "<p><b>Why not upgrade to the Pro version to remove all restrictions</b></p><p>https://play.google.com/store/apps/details?id=com.example.proapp</p>");
			break;
		}
		return true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		switch (seekBar.getId()) 
		{
			case R.id.seekBarMetronome:
				mVolume[STREAM_CLICK] = progress;
				break;
			case R.id.seekBarCount:
				mVolume[STREAM_COUNT] = progress;
				break;
			case R.id.seekBarDesc:
				mVolume[STREAM_DESC] = progress;
				break;
			case R.id.seekBarStrum:
				mVolume[STREAM_STRUM] = progress;
				break;
			case R.id.seekBarBPM:
				// Progress 0 maps to BPM_BASE, so progress 50 is 90 BPM; the audio thread sees the
				// new tempo on its next slot and resizes its buffers.
				mBPM = progress + BPM_BASE;
				((TextView)findViewById(R.id.textBPM)).setText(String.format("%d BPM:", mBPM));
				// Only user patterns remember a changed tempo; marking the list changed lets the
				// next saveUserPatternList write it.
				if (mPatternId >= USER_PATTERN_FIRST_ID && mBPM != mPattern.getBPM())
				{
					mPattern.putBPM(mBPM);
					mUserPatternList.mChanged = true;
				}
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
    	mAnd = isChecked;
	}
	
	/**
	 * Reads the raw PCM resources into mPCM off the UI thread while a progress dialog is shown,
	 * and keeps Play disabled until done so playback never starts with unloaded samples.
	 */
	private class LoadPCMSAsync extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog dialog = new ProgressDialog(MainActivity.this);

		@Override
		protected void onPreExecute() 
		{
	    	mPlay.setEnabled(false);
			this.dialog.setMessage("Loading sound files...");
			this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The dialog maximum matches the number of reads: fifteen for a full load, four for an
			// instrument change.
			if (mLoad == LOAD_INST) 
				this.dialog.setMax(PCM_INST_TOTAL);
			else
				this.dialog.setMax(PCM_TOTAL);
			this.dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) 
		{	
			long start = System.nanoTime();
			// Progress counts completed reads starting at 1, so a full load ends at 15 (eleven
			// shared sounds plus four instrument ones), matching the maximum.
			int progress = 1;
			
			if (mLoad == LOAD_ALL)
			{
		        readPCM(PCM_HIGH, R.raw.high);
		        this.dialog.setProgress(progress++);
	
		        readPCM(PCM_LOW, R.raw.low);
		        this.dialog.setProgress(progress++);
		        
		        readPCM(PCM_1, R.raw.f1);
		        this.dialog.setProgress(progress++);
		        
		        readPCM(PCM_2, R.raw.f2);
		        this.dialog.setProgress(progress++);
		        
		        readPCM(PCM_3, R.raw.f3);
		        this.dialog.setProgress(progress++);
		        
		        readPCM(PCM_4, R.raw.f4);
		        this.dialog.setProgress(progress++);
		        
		        readPCM(PCM_AND, R.raw.fand);
		        this.dialog.setProgress(progress++);
		        
		        readPCM(PCM_UP, R.raw.fup);
		        this.dialog.setProgress(progress++);
		        
		        readPCM(PCM_DOWN, R.raw.fdown);
		        this.dialog.setProgress(progress++);
		        
		        readPCM(PCM_CHUNK, R.raw.fchunk);
		        this.dialog.setProgress(progress++);
		        
		        readPCM(PCM_MUTE, R.raw.fmute);
		        this.dialog.setProgress(progress++);
			}
	
	        // The instrument samples are read in both modes, after any shared ones.
	        readPCM(PCM_INST_DOWN, mUkulele ? R.raw.udown : R.raw.gdown);
	        this.dialog.setProgress(progress++);
	        
	        readPCM(PCM_INST_UP, mUkulele ? R.raw.uup : R.raw.gup);
	        this.dialog.setProgress(progress++);
	        
	        readPCM(PCM_INST_CHUNK, mUkulele ? R.raw.uchunk : R.raw.gchunk);
	        this.dialog.setProgress(progress++);
	        
	        readPCM(PCM_INST_MUTE, mUkulele ? R.raw.umute : R.raw.gmute);
	        this.dialog.setProgress(progress++);

			long stop = System.nanoTime();
			Log.i("LoadPCmAsync", "Load time: " + (stop-start)/1000000);

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			dialog.dismiss();
			mPlay.setEnabled(true);
			super.onPostExecute(result);
		}
	}
	
	public void helpPressed(View v)
	{
		showHelp();
	}
	
	public void selectPressed(View v)
	{
		// stash default pattern
		SharedPreferences.Editor e = mSharedPrefs.edit();
        // Stores the current pattern under the key the preference listener watches, so the stored
        // default matches what is shown when the picker opens.
        e.putInt("pref_default_pattern", mPatternId);
    	e.commit();

		Intent intent = new Intent(this, PatternPickerActivity.class);
		startActivity(intent);		
	}
	
	public void playPressed(View v)
	{
    	if (mRunning)
    		stop();
    	else
    		play();
	}
	
	/**
	 * Finds which marker was tapped, searching only the first mBeatTotal markers; a tap that
	 * matches none of them does nothing.
	 */
	public void beatPressed(View v)
	{
		int beat = -1;
		
		int id = v.getId();
		
		for (int i=0; i<mBeatTotal; i++)
		{
    		if (mBeatMarker[i].getId() == id)
    		{
    			beat = i;
    			break;
    		}
		}
		if (beat != -1)
		{
			// In the pro version, edits need a working save (Edit button enabled) and a user
			// pattern, and built-in ones are offered for copying first. The free version edits
			// whichever pattern is loaded, but saveUserPatternList never writes there, so those
			// edits are not kept.
			if (mPro)
			{
				if (findViewById(R.id.buttonEdit).isEnabled())
				{
					if (mPatternId >= USER_PATTERN_FIRST_ID)
			    		showBeatEditor(beat);
					else
						showCopyPrompt(beat);
				}
			}
			else
				showBeatEditor(beat);
		}
	}
	
	/**
	 * listBeatValues runs parallel to listBeatTypes, and the first character of the chosen value
	 * becomes the stroke code at slot replace, for example 'u' for a soft upstroke.
	 */
	private void showBeatEditor(final int replace)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Set Beat");
		builder.setItems(R.array.listBeatTypes, new DialogInterface.OnClickListener() {

		    public void onClick(DialogInterface dialog, int item) {
		    	
		    	String [] beatValues = getResources().getStringArray(R.array.listBeatValues);
		    	char code = beatValues[item].charAt(0);
		    	char c = mStrums.charAt(replace);
		    	// The strum string is replaced only when the code differs, and the change flag is
		    	// set on whichever list holds the pattern so a later save includes it.
		    	if (c != code)
		    	{
		    		StringBuilder sb = new StringBuilder(mStrums);
		    		sb.setCharAt(replace, code);
		    		mStrums = sb.toString();
		    		
		    		mBeatMarker[replace].setText(beatValues[item]);
		    		
		    		mPattern.putStrums(mStrums);
		    		
		    		if (mPatternId >= USER_PATTERN_FIRST_ID)
		    			mUserPatternList.mChanged = true;
		    		else
		    			mPatternList.mChanged = true;
		    	}
		    	
		    	// Shown after every choice; it has an effect only in the free version.
		    	showLimitation(LIMIT_EDIT);
		    }		    	
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * On copy, the pattern becomes a copy in the user list and is reloaded by its id; a replace of
	 * -1 opens the full editor, and any other value opens the beat editor for that slot.
	 */
	private void showCopyPrompt(final int replace)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Copy Pattern");
		builder.setCancelable(true);
		builder.setMessage("Do you want to copy this Present Pattern to a User Pattern in order to edit it?");
		builder.setPositiveButton("Copy", new DialogInterface.OnClickListener() {

		      public void onClick(DialogInterface dialog, int id) {
		          dialog.cancel();
		          mPattern = mUserPatternList.copyPattern(mPattern);
		          loadPattern(mPattern.getId());
		          if (replace == -1)
		        	  showEditor();
		          else
		        	  showBeatEditor(replace);
		      }
		  });
		  builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int id) {
		          dialog.cancel();
		      }
		  });

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	@Override   
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
	    if (requestCode == REQUEST_EDIT) 
	    {
		    Log.d("onActivityResult", "rc: " + resultCode);

		    if (resultCode == RESULT_OK)
		    {
				// reset user patterns
				mUserPatternList = new PatternList(this, "user_patterns.xml");
		    	// The edit screen returns the id of the pattern to show, which is loaded from the
		    	// freshly reread user list.
		    	Bundle extras = intent.getExtras();
		    	int id = extras.getInt("id");
				loadPattern(id);
		    }
	    }		
	}
	
	/**
	 * The current list is saved first so the edit screen reads an up-to-date file; an id of -1
	 * asks it for a new pattern.
	 */
	public void newPressed(View v)
	{	
		saveUserPatternList();
		
	    Intent intent = new Intent(this, PatternEditActivity.class);
	    intent.putExtra("id", -1);
	    startActivityForResult(intent, REQUEST_EDIT);
	}
	
	/**
	 * Built-in patterns must be copied into the user list before they can be edited.
	 */
	public void editPressed(View v)
	{
		if (mPatternId >= USER_PATTERN_FIRST_ID)
    		showEditor();
		else
    		showCopyPrompt(-1);
	}
	
	private void showEditor()
	{	
		// Saved first so the edit screen starts from the current state of this pattern, including
		// tempo and beat changes.
		saveUserPatternList();
		
	    Intent intent = new Intent(this, PatternEditActivity.class);
	    intent.putExtra("id", mPatternId);
	    startActivityForResult(intent, REQUEST_EDIT);
	}
	
	public void deletePressed(View v)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete Pattern");
		builder.setCancelable(true);
		builder.setMessage("Are you sure you want to delete this User Pattern?");
		builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

		      public void onClick(DialogInterface dialog, int id) {
		          dialog.cancel();
		          
		          // The replacement is chosen before deleting: the next user pattern, else the
		          // previous one if another user pattern remains, else the first built-in pattern.
		          Pattern p = mUserPatternList.findNextPattern(mPatternId);
		          if (p == null)
		          {
		        	  if (mUserPatternList.size() > 1)
		        		  p = mUserPatternList.findPreviousPattern(mPatternId);
		          	else
		          		p = mPatternList.getFirstPattern();
		          }

		          mUserPatternList.deletePattern(mPatternId);
		          saveUserPatternList();
		          
		          loadPattern(p);
		      }
		  });
		  builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int id) {
		          dialog.cancel();
		      }
		  });

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Renders the pattern one strum slot at a time. Each pass starts or continues a sample in each
	 * of four stream buffers, mixes them into buffer[STREAM_COUNT] and writes that slot to the
	 * track. It loops over the strum string until mRunning is cleared.
	 */
	private class AudioThread implements Runnable {
		public void run()
		{    	
			try
			{
		    	mBeat = 0;
		    	boolean save = false;
		    	long start = System.nanoTime();
		    	FileOutputStream os = null;
		    	
		    	if (save)
		    	{
			    	File f = new File(getExternalFilesDir(null), "sample.pcm");
			    	os = new FileOutputStream(f);
		    	}
		    	else
		    		mTrack.play();

		        // Slots per spoken count and per half-count: 8 slots in one bar of 4/4 give
		        // countBeat 2 and andBeat 1, and 16 slots give 4 and 2. There must be at least
		        // mTimeSig times mBarTotal slots, or countBeat is zero and the modulo below
		        // throws, ending the thread through the outer catch.
		        int countBeat = mBeatTotal / (mTimeSig * mBarTotal);
		        int andBeat = mBeatTotal / (mTimeSig * mBarTotal * 2);
		        
		        short buffer[][] = new short[STREAM_TOTAL][];
		        
		        int last[] = new int[STREAM_TOTAL]; // last pcm sample used for each stream
		        int lastOffset[] = new int[STREAM_TOTAL]; // if less than interval, then offset into pcm list
		        // Swing delay of the last started description and strum samples, needed to resume
		        // them at the right sample.
		        int lastSwingOffset = 0;
		        // Last stroke code started on the strum stream; its case decides whether the tail
		        // that keeps ringing stays softened.
		        char lastStrum = '-';
		        
		        for (int i=0; i<STREAM_TOTAL; i++)
		        	last[i]= -1;
		        
		        // Starts at 0 so the first pass always computes mInterval and allocates the
		        // buffers.
		        int lastBPM = 0;

				while (mRunning)
				{					
		        	// calculate next beat and swing offset if any
					
					int nextBeat;
					// nextBeat wraps to 0, so at the last slot the ducking check below looks at
					// the pattern's first slot.
					if (mBeat == mBeatTotal-1)
						nextBeat = 0;
					else
						nextBeat = mBeat + 1;
					
					int swingOffset;
					// Odd slots are delayed by mSwing of a slot: with mInterval 14700 and mSwing
					// 0.2, the stroke starts 2940 samples late.
					if (mBeat % 2 == 1)
						swingOffset = (int)(mInterval * mSwing);
					else
						swingOffset = 0;

					// Buffers are reallocated only when the tempo changes.
					if (lastBPM != mBPM)
					{
						lastBPM = mBPM;
						// calculate interval: samples per beat slot at the current tempo
						mInterval = SAMPLE_RATE * 60 * mTimeSig * mBarTotal / (mBPM * mBeatTotal);
	
				        // At 90 BPM in 4/4 with one bar and 8 slots this gives 44100*60*4*1/(90*8)
				        // = 14700 samples, a third of a second per eighth note; every stream
				        // buffer is exactly one slot long.
				        for (int i=0; i<STREAM_TOTAL; i++)
				        	buffer[i] = new short[mInterval];
					}
					
					mTime = System.nanoTime(); // find sync offset
	
					// fill buffer streams with zero
			        
			        for (int i=0; i<STREAM_TOTAL; i++)
			        	Arrays.fill(buffer[i], (short) 0);

			        log("P1");
	
			        // grab volume levels in float format
	
			        float floatCountVolume = getVolume(STREAM_COUNT);
			        float floatDescVolume = getVolume(STREAM_DESC);
			        float floatRhythmVolume = getVolume(STREAM_STRUM);
			        float floatClickVolume = getVolume(STREAM_CLICK);
	
			        // Subtracts up to 0.125 from the strum gain on each slot; the clamp keeps it
			        // from going negative.
			        floatRhythmVolume -= (float)Math.random()/8; // add some cheesy humanisation
			        if (floatRhythmVolume < 0)
			        	floatRhythmVolume = 0;
	
			        // set the counting clicks
			        
			        int clickStream = -1;		        
			        // A slot that starts a count gets a click, high on the first count of each
			        // bar: with 16 slots over two bars of 4/4, countBeat is 2, and slot 8 gives
			        // (8/2) % 4 = 0, the second bar's downbeat.
			        if (mBeat % countBeat == 0)
			        {
			        	if (((mBeat/countBeat) % mTimeSig) == 0)
			        		clickStream = PCM_HIGH;
			        	else
			        		clickStream = PCM_LOW;
			        }
			        
			        if (clickStream != -1)
			        {
				        // A started sample sets lastOffset to 1, so the next slot without a new
				        // one continues it mInterval samples further in; the clip keeps playing
				        // across slots until transferBuffer finds it used up.
				        transferBuffer(clickStream, buffer[STREAM_CLICK], 0);
			        	last[STREAM_CLICK] = clickStream;
			        	lastOffset[STREAM_CLICK] = 1;
			        }
			        else
			        {
			        	// we already have a stream so just fill it!
			        	
			        	if (last[STREAM_CLICK] != -1)
			        	{
			        		transferBuffer(last[STREAM_CLICK], buffer[STREAM_CLICK], mInterval * lastOffset[STREAM_CLICK]);
			        		++lastOffset[STREAM_CLICK];
			        	}
			        }
			        
					// set numeric counting
			        
					int countStream = -1;

					if (mBeat % countBeat == 0)
		        	{
						// Only counts one to four have samples, so in a longer bar the later
						// counts start nothing and the previous count clip rings on.
						switch ((mBeat/countBeat) % mTimeSig)
						{
							case 0:
								countStream = PCM_1;
								break;
							case 1:
								countStream = PCM_2;
								break;
							case 2:
								countStream = PCM_3;
								break;
							case 3:
								countStream = PCM_4;
								break;
						}
		        	}
					else if ((mBeat%countBeat + andBeat) == countBeat)
					{
						// The "and" falls midway between counts: with countBeat 4 and andBeat 2 it
						// lands on the slot where mBeat % 4 is 2, since 2 + 2 == 4; when andBeat
						// is 0 the test never holds.
						if (mAnd)
							countStream = PCM_AND;
					}
					
			        log("P2");

					if (countStream != -1)
					{
				        transferBuffer(countStream, buffer[STREAM_COUNT], 0);
			        	last[STREAM_COUNT] = countStream;
			        	lastOffset[STREAM_COUNT] = 1;
					}
					else
					{
			        	// we already have a stream so just fill it!
			        	
			        	if (last[STREAM_COUNT] != -1)
			        	{
			        		transferBuffer(last[STREAM_COUNT], buffer[STREAM_COUNT], mInterval * lastOffset[STREAM_COUNT]);
			        		++lastOffset[STREAM_COUNT];
			        	}					
					}

			        log("P2");

			        // set the instrument desc (u/d) and add swing delay if appropriate
			        
			        int descStream = -1;
			        // Upper-case letters are full strokes and lower-case ones soft; '-' or any
			        // other character starts nothing, so earlier samples keep ringing.
			        char c = mStrums.charAt(mBeat);
			        
			        switch(Character.toUpperCase(c))
			        {
			        	case 'U':
			        		descStream = PCM_UP;
			        		break;
			        		
			        	case 'D':
			        		descStream = PCM_DOWN;
			        		break;
			        		
			        	case 'C':
			        		descStream = PCM_CHUNK;
			        		break;
			        		
			        	case 'M':
			        		descStream = PCM_MUTE;
			        		break;		        		
			        }
			        
			        if (descStream != -1)
				    {
				    	// Soft strokes divide the spoken-name gain by mDescCutFactor, so a factor
				    	// of 2 halves it.
				    	if (c == 'd' || c == 'u' || c == 'c' || c == 'm')
					        floatDescVolume /= mDescCutFactor;
				    	
				        // The stroke is placed swingOffset samples into the slot, so only
				        // mInterval minus swingOffset samples are copied now.
				        transferBuffer(descStream, buffer[STREAM_DESC], 0, swingOffset);
			        	last[STREAM_DESC] = descStream;
			        	lastOffset[STREAM_DESC] = 1;
			        	lastSwingOffset = swingOffset;
				    }
			        else
			        {
			        	// we already have a stream so just fill it!
			        	
			        	if (last[STREAM_DESC] != -1)
			        	{
					    	// The continuing tail keeps the soft reduction, judged by lastStrum,
					    	// the code that started it.
					    	if (lastStrum == 'd' || lastStrum == 'u' || lastStrum == 'c' || lastStrum == 'm')
						        floatDescVolume /= mDescCutFactor;

			        		// Subtracting the swing offset from when the sample started continues it
			        		// from exactly where the delayed first slot stopped copying.
			        		transferBuffer(last[STREAM_DESC], buffer[STREAM_DESC], (mInterval * lastOffset[STREAM_DESC]) - lastSwingOffset, 0);
			        		++lastOffset[STREAM_DESC];
			        	}
			        }
			        
			        log("P4");
			        
					// set the instrument strum
			        
			        int strumStream = -1;
			        
			        switch(Character.toUpperCase(c))
			        {
			        	case 'U':
		            		strumStream = PCM_INST_UP;
		            		break;
			        		
			        	case 'D':
		            		strumStream = PCM_INST_DOWN;
		            		break;
		            		
			        	case 'C':
			        		strumStream = PCM_INST_CHUNK;
		            		break;
			        		
			        	case 'M':
			        		strumStream = PCM_INST_MUTE;
		            		break;	
			        }
			        
			        if (strumStream != -1)
			        {
						// Soft strokes divide the strum gain by the pattern's mCutFactor; a
						// humanised gain of 0.9 and a factor of 3 play the stroke at 0.3.
						if (c == 'd' || c == 'u' || c == 'c' || c == 'm')
						{
					   		floatRhythmVolume /= mCutFactor;
						}

						transferBuffer(strumStream, buffer[STREAM_STRUM], 0, swingOffset);
						last[STREAM_STRUM] = strumStream;
						lastOffset[STREAM_STRUM] = 1;
						lastStrum = c;
			        }
			        else
			        {
						if (last[STREAM_STRUM] != -1)
						{
							if (lastStrum == 'd' || lastStrum == 'u' || lastStrum == 'c' || lastStrum == 'm')
								floatRhythmVolume /= mCutFactor;

			        		// Same rule as the description stream: with mInterval 14700 and a
			        		// 2940-sample swing, the next slot resumes at 14700 - 2940 = 11760,
			        		// where the first copy ended.
			        		transferBuffer(last[STREAM_STRUM], buffer[STREAM_STRUM], (mInterval * lastOffset[STREAM_STRUM]) - lastSwingOffset, 0);
			        		++lastOffset[STREAM_STRUM];
			        	}
			        }

			        log("P5");
			        
			        // add slight ducking at the end of the strum if the next beat is not a rest
			        
			        if (mStrums.charAt(nextBeat) != '-')
			        {
			        	// Fades the last 100 samples of the strum buffer from 0.99 down to about
			        	// zero so a ringing stroke does not run into the next one; each slot must
			        	// hold at least 100 samples.
			        	float quickFade = 1;
				        for (int i=0; i<100; i++)
				        {
				        	quickFade -= 0.01f;
				        	buffer[STREAM_STRUM][mInterval-100+i] = (short)(buffer[STREAM_STRUM][mInterval-100+i] * quickFade);
				        }
			        }
			        
			        log("P6");

			        // mix all the streams
			        
					for (int i=0; i<mInterval; i++)
					{			
						float f1 = buffer[STREAM_COUNT][i];
						float fd = buffer[STREAM_DESC][i];			
						float f2 = buffer[STREAM_STRUM][i];
						float f3 = buffer[STREAM_CLICK][i];
						
						// Each gain scales one stream, and the sum is written back into
						// buffer[STREAM_COUNT] at an index already read, so that buffer becomes
						// the slot's output.
						float fmix = (f1 * floatCountVolume) + (fd * floatDescVolume) + (f2 * floatRhythmVolume) + (f3 * floatClickVolume);

						// Clip the float result to the 16-bit sample range.
						if (fmix > 32767.0)
						{
							fmix = 32767.0f;
						}
						else if (fmix < -32768.0)
						{
							fmix = -32768.0f;
						}
						
						buffer[STREAM_COUNT][i] = (short) fmix;
					}
					
					// write output
					
					log("P7");


			        if (save)
			        {
				        try {
				            ByteBuffer bybuff = ByteBuffer.allocate(mInterval * 2);
							for (int i = 0; i < mInterval; i++) {
								bybuff.putShort(buffer[STREAM_COUNT][i]);
							}
				            byte bytes[] = bybuff.array();
							os.write(bytes, 0, mInterval * 2);
				        } catch (Exception e) {
				            e.printStackTrace();
				        }        	
			        }
			        else
			        {
						// The track write blocks while its buffer is full, so posting the marker
						// update between the two halves lights slot mBeat about when its audio is
						// reached.
						int half = mInterval/2;
			        	
			        	mTrack.write(buffer[STREAM_COUNT], 0, half); // so we update beat light half way through!
			        	
						mUIBeat = mBeat;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								updateBeatMarkers();
							}
							
						});
		
			        	mTrack.write(buffer[STREAM_COUNT], half, mInterval-half);			        	
			        }
			
					log("P8");
	
					++mBeat;
					// Wrapping to 0 makes the pattern loop without a pause between passes.
					if (mBeat == mBeatTotal)
					{
						if (save)
						{
							os.close();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									
									stop();
								}
								
							});
						}
						mBeat = 0;
					}
										
					// In the free version, elapsed time is counted in whole seconds from start, so
					// 30.9 seconds still counts as 30 and the stop comes at 31. Resetting start
					// stops the same stop being posted again on each later slot.
					if (!mPro)
					{
						long late = System.nanoTime();
						long duration = TimeUnit.SECONDS.convert(late - start, TimeUnit.NANOSECONDS);
						if (duration > FREE_TIME_LIMIT)
						{
							start = late;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									stop();
									showLimitation(LIMIT_PLAY);
								}								
							});
						}
					}
				}
			} catch (Throwable e) {
			    // Any failure not caught inside the loop ends the thread here with only a printed
			    // message.
			    System.out.println("thread exception: "+e.toString());
			}
		}
		
	}
	
	/**
	 * Runs on the UI thread: clearing mRunning lets the loop finish its current slot, and the join
	 * waits up to a second for that so a following play does not overlap it.
	 */
	private void stop()
	{
    	mPlay.setText("Play");
    	mPlay.setBackgroundResource(R.drawable.button_go);
		mRunning = false;
		clearBeatMarkers();

		// wait for thread to die
		
		try
		{
			mAudioThread.join(1000);
		}
		catch (Exception e)
		{
			Log.e("stop()", e.toString());
		}		
	}
	
	/**
	 * Resets the markers through loadPattern(-1), then starts a fresh AudioThread, which begins at
	 * slot 0; an older thread that is still alive is interrupted first.
	 */
	private void play()
	{
    	loadPattern(-1); // reset the beat markers
        mLastBeat = -1;
    	mPlay.setText("Stop");
    	mPlay.setBackgroundResource(R.drawable.button_stop);

    	mRunning = true;
    	
    	if (mAudioThread != null && mAudioThread.isAlive())
    	{
    		mAudioThread.interrupt();
    	}
    		
    	mAudioThread = new Thread(new AudioThread());
    	mAudioThread.start();
	}
	
	/**
	 * Maps a slider position from 0 to 100 onto a gain with 1 - ln(100 - i)/ln(100): 0 gives 0, 75
	 * about 0.30, 90 gives 0.5 and 99 gives 1. At 100 the log of zero is negative infinity, which
	 * makes the result infinite, and the final clamp turns it into 1.
	 */
	private float getVolume(int index)
	{
		int i = mVolume[index];
		
		// clip
		
		if (i < INT_VOLUME_MIN)
			i = INT_VOLUME_MIN;
		else if (i > INT_VOLUME_MAX)
			i = INT_VOLUME_MAX;
		
		// map to log scale
		
		float f = FLOAT_VOLUME_MAX - ((float)Math.log(INT_VOLUME_MAX - i)/((float)Math.log(INT_VOLUME_MAX)));
		
		// clip again
		
		if (f < FLOAT_VOLUME_MIN)
			f = FLOAT_VOLUME_MIN;
		else if (f > FLOAT_VOLUME_MAX)
			f = FLOAT_VOLUME_MAX;
		
		return f;
	}
	
	/**
	 * Reads a raw resource as big-endian 16-bit samples and takes the count from the bytes
	 * available, so 88200 bytes give 44100 samples, one second at SAMPLE_RATE. Errors are printed
	 * and do not stop the other loads.
	 */
	private void readPCM(int target, int id) {

		try 
		{
			DataInputStream in = new DataInputStream(getResources().openRawResource(id));
			
			int len = in.available()/2;
			mPCM[target] = new short[len]; 
			
			for (int i=0; i<len; i++)
			{				
				mPCM[target][i] = in.readShort();
			}
			
			in.close();
			
		} catch (Exception e) {
			System.out.println("Error reading PCM: " + e.toString());
		}
	}
	
	private void transferBuffer(int stream, short buffer[], int offset)
	{
		transferBuffer(stream, buffer, offset, 0);
	}
	
	/**
	 * Copies samples of one stream from position offset into buffer at forwardOffset, capped so
	 * the copy ends at the slot boundary: with mInterval 14700, forwardOffset 2940 and a
	 * 30000-sample clip at offset 0, 11760 samples are copied. Once offset passes the clip's
	 * length nothing is copied and that stream stays silent; stream -1 is ignored.
	 */
	private void transferBuffer(int stream, short buffer[], int offset, int forwardOffset)
	{
		if (stream == -1)
			return;
		try
		{
			int max = mPCM[stream].length - offset;
			if (max > 0)
			{				
				// only include pcm up until boundary so we don't overrun possible buffers
				// of next pcm samples
				
				if (max > mInterval-forwardOffset)
					max = (mInterval-forwardOffset);
				
				System.arraycopy(mPCM[stream], offset, buffer, forwardOffset, max);
			}
		}
		catch (Exception e)
		{
			System.out.println("Error transferring buffer: " + e.toString());
		}
	}
	
	private void log(String s)
	{
	}

	/**
	 * Un-highlights the last lit marker, if there is one, and records that none is lit.
	 */
	private void clearBeatMarkers()
	{
		if (mLastBeat != -1)
		{
			mBeatMarker[mLastBeat].setBackgroundResource(R.drawable.button_small);
			mLastBeat = -1;
		}
	}
	
	/**
	 * Runs on the UI thread, with mUIBeat set by the audio thread just before it posts this.
	 */
	private void updateBeatMarkers()
	{				
		clearBeatMarkers();
		mBeatMarker[mUIBeat].setBackgroundResource(R.drawable.button_small_go);
		mLastBeat = mUIBeat;
	}
	
	private void alert(String message)
	{
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
    	toast.show();
	}
	
	private void showHelp()
	{
		// The stroke codes listed are the ones the audio thread recognises, and letter case
		// decides between full and soft strokes.
		String text = "<h3>Playing Patterns</h3><p>All strumming patterns are played using a C Major chord.</p><p>Select a pattern from the list and then use the sliders to adjust the volume and tempo of the strumming pattern.</p><p>Slow the tempo down to better understand how to play the pattern.</p><h3>Visual Display</h3><p>The 16 squares represent up to 16 beats within either 1 or 2 bars as follows:</p>"
				+ "'<b>D</b>': Full downstroke<br>"
				+ "'<b>U</b>': Full upstroke<br>"
				+ "'<b>d</b>': Soft downstroke<br>"
				+ "'<b>u</b>': Soft upstroke<br>"
				+ "'<b>C</b>': Chunk / Palm Mute<br>"
				+ "'<b>M</b>': Muted downstroke<br>"
				+ "'<b>-</b>': Rest"	
				+ "<h3>Futher Options</h3><p>You can use the 'Settings' dialog to choose the instrument along with various other preferences. This along with further details about this App can be found via the Action Bar or Settings button.</p>";
		showHelp(text);
	}

	/**
	 * Acts only in the free version. The first call in a session shows the full dialog whatever
	 * the limit; later calls show a short notice for the play limit and nothing for edits.
	 */
	private void showLimitation(int limit)
	{
		if (!mPro)
		{
			Log.d("SL", "b: " + mLimitShown[0]);

			if (mLimitShown[0])
			{
				if (limit == LIMIT_PLAY)
				{
					Toast toast = Toast.makeText(this, "Free Version play length reached. Press Play to start the pattern", Toast.LENGTH_SHORT);
			    	toast.show();
				}
			}
			else
			{
				mLimitShown[0] = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Free Version Limitations");
				String text = "<p>There are a couple of limitations with the free version</p>1. Playback of patterns is time limited although you can play each pattern as many times as you like.<br>2. All patterns may be freely edited but any changes will not be saved.<p>Why not upgrade to the Pro version to remove all restrictions and receive extra patterns.</p><p>https://play.google.com/store/apps/details?id=com.example.proapp</p><p><i>Note: This message will be shown only once per session.</i></p>";
				builder.setMessage(Html.fromHtml(text));
				builder.setCancelable(true);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				      public void onClick(DialogInterface dialog, int id) {
				          dialog.cancel();
				      }
				  });
		
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				// The message view exists only once the dialog is shown, so links are added after
				// show.
				Linkify.addLinks((TextView)alertDialog.findViewById(android.R.id.message), Linkify.ALL);
			}
		}
	}
	
	/**
	 * Writes the user list only in the pro version, and shows a toast only when save returns true.
	 */
	private void saveUserPatternList()
	{
		if (mPro)
		{
			if (mUserPatternList.save())
			{
		        Toast toast = Toast.makeText(this, "User Pattens Saved", Toast.LENGTH_SHORT);
		    	toast.show();
			}
		}
	}
}
