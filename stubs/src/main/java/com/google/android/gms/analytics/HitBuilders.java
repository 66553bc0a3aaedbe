// Stand-in for Google Play services com.google.android.gms.analytics.HitBuilders: builds a hit's
// Map<String,String> of measurement-protocol fields.
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
	public static class HitBuilder<T extends HitBuilder<T>>
	{
		private final Map<String, String> fields = new HashMap<String, String>();

		@SuppressWarnings("unchecked")
		public final T set(String name, String value)
		{
			fields.put(name, value);
			return (T) this;
		}

		public Map<String, String> build()
		{
			return new HashMap<String, String>(fields);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder>
	{
		public EventBuilder()
		{
			set("&t", "event");
		}

		public EventBuilder setCategory(String category)
		{
			return set("&ec", category);
		}

		public EventBuilder setAction(String action)
		{
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label)
		{
			return set("&el", label);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder>
	{
		public AppViewBuilder()
		{
			set("&t", "screenview");
		}

		/** Copies the campaign parameters (utm_*, gclid) found in the URL's query. */
		public AppViewBuilder setCampaignParamsFromUrl(String url)
		{
			Uri uri = Uri.parse(url);
			String[][] names = { { "utm_source", "&cs" }, { "utm_medium", "&cm" }, { "utm_campaign", "&cn" },
					{ "utm_term", "&ck" }, { "utm_content", "&cc" }, { "gclid", "&gclid" } };
			for (String[] name : names)
			{
				String value = uri.getQueryParameter(name[0]);
				if (value != null)
				{
					set(name[1], value);
				}
			}
			return this;
		}
	}
}
