// Stand-in for the Google Analytics SDK tracker (com.google.android.gms.analytics.Tracker).
// No analytics server can be reached here: each hit it is sent is kept, in order, with the
// tracking id it was sent under ("tid"), and getHits() gives them to the game and the tests.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker
{
	private final String m_trackingId;
	private final List<Map<String, String>> m_hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId)
	{
		m_trackingId = trackingId;
	}

	public void send(Map<String, String> params)
	{
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("tid", m_trackingId);
		synchronized (m_hits) {
			m_hits.add(Collections.unmodifiableMap(hit));
		}
	}

	public List<Map<String, String>> getHits()
	{
		synchronized (m_hits) {
			return new ArrayList<Map<String, String>>(m_hits);
		}
	}
}
