// Plain stand-in for Google Play services com.google.android.gms.analytics.GoogleAnalytics: trackers
// keep their hits in memory (Tracker.getSentHits); automatic activity reports send nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics
{
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * Ignores the config resource, from which the SDK reads tracker settings.
	 */
	public Tracker newTracker(int configResId)
	{
		return new Tracker();
	}

	public void reportActivityStart(Activity activity)
	{
	}

	public void reportActivityStop(Activity activity)
	{
	}
}
