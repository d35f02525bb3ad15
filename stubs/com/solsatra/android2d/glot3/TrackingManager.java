// Stand-in for the tracking SDK's event manager (com.solsatra.android2d.glot3.TrackingManager),
// which would send the game's tracking events to a tracking server that cannot be reached here.
// One manager per process keeps, in order, each event it is given (its type id and data),
// except events whose type the server has deactivated; ResyncDeactivatedEvents takes that list
// from the "tracking" section of the server's config (its "disabled_events" ids), or from a plain
// JSON array of ids. GetEvents() gives the kept events to the game and the tests.
package com.solsatra.android2d.glot3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TrackingManager
{
	public static final class Event
	{
		public final int m_type;
		public final String[] m_data;

		Event(int type, String[] data)
		{
			m_type = type;
			m_data = data;
		}
	}

	private static TrackingManager s_manager = null;

	private final List<Event> m_events = new ArrayList<Event>();
	private final Set<Integer> m_deactivated = new HashSet<Integer>();

	private TrackingManager()
	{
	}

	public static synchronized TrackingManager GetManager()
	{
		if (s_manager == null) {
			s_manager = new TrackingManager();
		}
		return s_manager;
	}

	public synchronized void AddEvent(int type, String[] data)
	{
		if (m_deactivated.contains(type)) {
			return;
		}
		m_events.add(new Event(type, data == null ? new String[0] : data.clone()));
	}

	/** Replaces the deactivated event ids with those the text names; text it cannot read changes nothing. */
	public synchronized void ResyncDeactivatedEvents(String tracking)
	{
		if (tracking == null) return;
		String text = tracking.trim();
		JSONArray ids;
		try {
			if (text.startsWith("{")) {
				JSONObject section = new JSONObject(text);
				ids = section.optJSONArray("disabled_events");
				if (ids == null) ids = new JSONArray();
			} else if (text.startsWith("[")) {
				ids = new JSONArray(text);
			} else {
				return;
			}
			Set<Integer> deactivated = new HashSet<Integer>();
			for (int i = 0; i < ids.length(); i++) {
				deactivated.add(Integer.parseInt(ids.get(i).toString().trim()));
			}
			m_deactivated.clear();
			m_deactivated.addAll(deactivated);
		} catch (JSONException e) {
		} catch (NumberFormatException e) {
		}
	}

	public synchronized List<Event> GetEvents()
	{
		return new ArrayList<Event>(m_events);
	}
}
