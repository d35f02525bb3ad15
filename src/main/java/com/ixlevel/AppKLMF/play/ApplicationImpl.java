package com.ixlevel.AppKLMF.play;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The game's application (the manifest names it): it keeps the analytics tracker that
 * MIDlet.SendTrackerEventMessage sends the game's events through.
 */
public class ApplicationImpl extends Application
{
	public static String ANALYTICS_TRACKING_ID = "YOUR_ANALYTICS_TRACKING_ID";

	private Tracker mTracker;

	/** The application's tracker, made on first use and kept. */
	synchronized public Tracker getDefaultTracker()
	{
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(ANALYTICS_TRACKING_ID);
		}
		return mTracker;
	}
}
