package com.solsatra.android.wrapper;

public interface IGoogleAnalyticsInitialTrackers
{	
	// Sends the default initial trackers
	public void sendInitialTrackers();
}
