// Plain stand-in for the Facebook Android SDK 4.x com.facebook.Profile: fetching asks the stand-in
// Graph "me" for the current token on the main looper, after the calling method returns; changes
// reach ProfileTrackers through LocalBroadcastManager, as in the SDK.
package com.facebook;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;

import java.io.Serializable;

public final class Profile implements Serializable
{
	static final String ACTION_CURRENT_PROFILE_CHANGED = "com.facebook.sdk.ACTION_CURRENT_PROFILE_CHANGED";
	static final String EXTRA_OLD_PROFILE = "com.facebook.sdk.EXTRA_OLD_PROFILE";
	static final String EXTRA_NEW_PROFILE = "com.facebook.sdk.EXTRA_NEW_PROFILE";

	static Profile current;
	private final String id, name;

	/**
	 * Takes only an id and a name, where the SDK's constructor also takes first, middle and last
	 * names and a link Uri.
	 */
	public Profile(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public static synchronized Profile getCurrentProfile()
	{
		return current;
	}

	public static synchronized void setCurrentProfile(Profile profile)
	{
		Profile old = current;
		current = profile;
		boolean same = old == profile || (old != null && profile != null && old.id.equals(profile.id) && old.name.equals(profile.name));
		if (!same)
		{
			Intent intent = new Intent(ACTION_CURRENT_PROFILE_CHANGED);
			intent.putExtra(EXTRA_OLD_PROFILE, old);
			intent.putExtra(EXTRA_NEW_PROFILE, profile);
			LocalBroadcastManager.getInstance(FacebookSdk.getApplicationContext()).sendBroadcast(intent);
		}
	}

	public static void fetchProfileForCurrentAccessToken()
	{
		final AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null)
		{
			setCurrentProfile(null);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				JSONObject me = GraphRequest.newMeRequest(token, null).executeAndWait().getJSONObject();
				if (me != null)
				{
					setCurrentProfile(new Profile(me.optString("id"), me.optString("name")));
				}
			}
		});
	}
}
