// Stand-in for the Google Analytics SDK entry point (com.google.android.gms.analytics.GoogleAnalytics):
// one instance per process that makes Trackers; no analytics server can be reached here.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
	private static GoogleAnalytics s_instance = null;

	private GoogleAnalytics()
	{
	}

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (s_instance == null) {
			s_instance = new GoogleAnalytics();
		}
		return s_instance;
	}

	public Tracker newTracker(String trackingId)
	{
		return new Tracker(trackingId);
	}
}
