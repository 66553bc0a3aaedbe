// Plain stand-in for Google Play services com.google.android.gms.analytics.Tracker: each sent hit is
// kept, with the tracker's own fields (the screen name "&cd") merged in, instead of being uploaded.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker
{
	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	Tracker()
	{
	}

	public synchronized void setScreenName(String screenName)
	{
		fields.put("&cd", screenName);
	}

	public void enableAdvertisingIdCollection(boolean enabled)
	{
		// No advertising id exists on this host.
	}

	/**
	 * Only the screen name is merged in; the SDK also adds fields such as the client id.
	 */
	public synchronized void send(Map<String, String> hit)
	{
		Map<String, String> sent = new HashMap<String, String>(fields);
		sent.putAll(hit);
		sentHits.add(sent);
	}

	/** Test hook: a copy of the hits sent so far, oldest first. */
	public synchronized List<Map<String, String>> getSentHits()
	{
		return new ArrayList<Map<String, String>>(sentHits);
	}
}
