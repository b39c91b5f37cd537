package com.dravavia.worldtime;

import android.app.Application;
import android.preference.PreferenceManager;

import com.dravavia.worldtime.settings.SettingsFragment;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application. It holds the analytics tracker and applies the stored opt-out at start, since
 * the settings screen pushes it to Analytics only when it changes.
 */
public class MyApp extends Application {
	static final String TRACKING_ID = "UA-00000000-0";
	private static Tracker sTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		analytics.setAppOptOut(PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(SettingsFragment.KEY_PREF_OPT_OUT, false));
		sTracker = analytics.newTracker(TRACKING_ID);
	}

	public static Tracker tracker() {
		return sTracker;
	}
}
