// Stand-in for Google Analytics' GoogleAnalytics: keeps the opt-out, hands out trackers that
// send nothing, and logs what it is given.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private boolean appOptOut;

	private GoogleAnalytics() {}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public void setAppOptOut(boolean optOut) {
		appOptOut = optOut;
		Log.i("GoogleAnalytics", "setAppOptOut " + optOut);
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	boolean isAppOptOut() {
		return appOptOut;
	}
}
