/*
 * Shows the app preferences from an XML resource and keeps the summaries of the temperature, theme
 * and sort preferences in line with their stored values. Summaries are filled once on creation.
 * After that the change listener updates them, and it is registered only between onResume and
 * onPause. A change to the opt-out preference is also passed to Google Analytics as the app-wide
 * opt-out flag.
 */
package com.dravavia.worldtime.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.dravavia.worldtime.R;

public class SettingsFragment extends PreferenceFragment implements 
	SharedPreferences.OnSharedPreferenceChangeListener{
	
    /**
     * findPreference and the stored values are both looked up by these keys.
     */
    public static final String KEY_PREF_OPT_OUT = "prefs_opt_out";
    public static final String KEY_PREF_TEMP_UNIT = "prefs_temp_unit";
    public static final String KEY_PREF_THEME = "prefs_theme";
    public static final String KEY_PREF_HOUR_FORMAT = "prefs_hour_format";
    public static final String KEY_PREF_SORT = "prefs_sort";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences);
	    setSummaries();
	}

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    /**
     * When nothing is stored, the defaults are F for temperature, LD for theme and 1 for sort. The
     * list summaries show the entry label at the stored value's index rather than the raw value. A
     * preference missing from the screen is skipped.
     */
    @SuppressWarnings("deprecation")
	public void setSummaries() {
    	SharedPreferences sharedPrefs = getPreferenceManager().getSharedPreferences();
        
    	Preference tempPref = findPreference(KEY_PREF_TEMP_UNIT);
    	ListPreference themePref = (ListPreference) findPreference(KEY_PREF_THEME);
    	ListPreference sortPref = (ListPreference) findPreference(KEY_PREF_SORT);
    	
    	if (tempPref != null){
            // Appends a degree sign, so a stored C shows as C°.
            tempPref.setSummary(sharedPrefs.getString(KEY_PREF_TEMP_UNIT, "F") + "\u00B0");
    	}
    	if(themePref != null) {
    		String value = sharedPrefs.getString(KEY_PREF_THEME, "LD");
            int index = themePref.findIndexOfValue(value);
            themePref.setSummary(themePref.getEntries()[index]);
    	}
    	if(sortPref != null){
            String sortValue = sharedPrefs.getString(KEY_PREF_SORT, "1");
            int sortIndex = sortPref.findIndexOfValue(sortValue);
            sortPref.setSummary(sortPref.getEntries()[sortIndex]);
    	}
    }
	
	/**
	 * Runs for any changed key, and each branch handles one key. The branches use the same
	 * defaults as setSummaries, so the labels stay in step with the stored values.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        if (key.equals(KEY_PREF_TEMP_UNIT)) {
            Preference tempPref = findPreference(key);
            tempPref.setSummary(sharedPreferences.getString(key, "F") + "\u00B0");
        }

        if (key.equals(KEY_PREF_THEME)) {
            ListPreference themePref = (ListPreference) findPreference(key);
            String value = sharedPreferences.getString(KEY_PREF_THEME, "LD");
            int index = themePref.findIndexOfValue(value);
            themePref.setSummary(themePref.getEntries()[index]);
        }
        if (key.equals(KEY_PREF_SORT)) {
    		ListPreference sortPref = (ListPreference) findPreference(key);
            String sortValue = sharedPreferences.getString(KEY_PREF_SORT, "1");
            int sortIndex = sortPref.findIndexOfValue(sortValue);
            sortPref.setSummary(sortPref.getEntries()[sortIndex]);
        }
        if (key.equals(KEY_PREF_OPT_OUT)) {
        	// Set the opt-out status
        	GoogleAnalytics.getInstance(getActivity().getApplicationContext())
        		.setAppOptOut(sharedPreferences.getBoolean(key, false));
        }

    }
}
