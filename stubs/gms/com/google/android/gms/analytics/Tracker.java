// Stand-in for Google Analytics' Tracker: sends nothing, and logs each hit unless the app has
// opted out.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final GoogleAnalytics analytics;
	private final String trackingId;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> hit) {
		if (!analytics.isAppOptOut())
			Log.i("Tracker", trackingId + " " + hit);
	}
}
