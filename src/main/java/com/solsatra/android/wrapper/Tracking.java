package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import javax.microedition.midlet.MIDlet;

/**
 * Launch tracking: the first launch time and the number of launches, kept in the preferences; each
 * launch is also sent to the game's analytics tracker.
 */
public class Tracking {

	private static final String PREFS_TRACKING = "tracking";

	private static Activity s_activity = null;

	public static void init(Activity activity) {
		s_activity = activity;
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_TRACKING, Context.MODE_PRIVATE);
		if (!prefs.contains("first_launch_time")) {
			prefs.edit().putLong("first_launch_time", System.currentTimeMillis()).commit();
		}
	}

	/** Counts a launch once per focus of the game (MIDlet clears m_have_tracking_launch_game). */
	public static void onLaunchGame() {
		if (s_activity == null || MIDlet.m_have_tracking_launch_game) {
			return;
		}
		SharedPreferences prefs = s_activity.getSharedPreferences(PREFS_TRACKING, Context.MODE_PRIVATE);
		int count = prefs.getInt("launch_count", 0) + 1;
		prefs.edit().putInt("launch_count", count).putLong("last_launch_time", System.currentTimeMillis()).commit();
		MIDlet.m_have_tracking_launch_game = true;
		if (s_activity instanceof MIDlet) {
			((MIDlet) s_activity).SendTrackerEventMessage("tracking", "launch_game", Long.valueOf(count));
		}
	}
}
