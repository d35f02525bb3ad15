package com.solsatra.android.wrapper;

import android.content.Context;

/** Values kept for the game across launches (Federation keeps its anonymous name here). */
public class DataSharing {

	private static final String PREFS_DATA_SHARING = "data_sharing";

	private static Context s_context = null;

	public static void init(Context context) {
		s_context = context == null ? null : context.getApplicationContext();
	}

	public static Context getContext() {
		return s_context;
	}

	/** The value kept under key, null when there is none. */
	public static String getSharedValue(String key) {
		return s_context.getSharedPreferences(PREFS_DATA_SHARING, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setSharedValue(String key, String value) {
		s_context.getSharedPreferences(PREFS_DATA_SHARING, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
