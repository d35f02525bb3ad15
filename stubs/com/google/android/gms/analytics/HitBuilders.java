// Stand-in for the Google Analytics SDK hit builders (com.google.android.gms.analytics.HitBuilders):
// an event hit is a map of its fields, keyed as the measurement protocol names them
// ("t" hit type = "event", "ec" category, "ea" action, "ev" value).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
	public static class EventBuilder
	{
		private final Map<String, String> m_fields = new HashMap<String, String>();

		public EventBuilder()
		{
			m_fields.put("t", "event");
		}

		public EventBuilder setCategory(String category)
		{
			m_fields.put("ec", category);
			return this;
		}

		public EventBuilder setAction(String action)
		{
			m_fields.put("ea", action);
			return this;
		}

		public EventBuilder setValue(long value)
		{
			m_fields.put("ev", Long.toString(value));
			return this;
		}

		public Map<String, String> build()
		{
			return new HashMap<String, String>(m_fields);
		}
	}
}
