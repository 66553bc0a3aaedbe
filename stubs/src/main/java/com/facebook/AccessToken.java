// Plain stand-in for the Facebook Android SDK 4.x com.facebook.AccessToken: a token names only its
// user. Changes of the current token reach AccessTokenTrackers through LocalBroadcastManager, as in
// the SDK, so they arrive after the call that made them.
package com.facebook;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

public final class AccessToken implements Serializable
{
	static final String ACTION_CURRENT_ACCESS_TOKEN_CHANGED = "com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED";
	static final String EXTRA_OLD_ACCESS_TOKEN = "com.facebook.sdk.EXTRA_OLD_ACCESS_TOKEN";
	static final String EXTRA_NEW_ACCESS_TOKEN = "com.facebook.sdk.EXTRA_NEW_ACCESS_TOKEN";

	static AccessToken current;
	private final String userId;

	/**
	 * Takes only the user id, where the SDK's public constructor also needs the token string,
	 * application id, permissions, source and dates.
	 */
	public AccessToken(String userId)
	{
		this.userId = userId;
	}

	public String getUserId()
	{
		return userId;
	}

	public static synchronized AccessToken getCurrentAccessToken()
	{
		return current;
	}

	public static synchronized void setCurrentAccessToken(AccessToken accessToken)
	{
		AccessToken old = current;
		current = accessToken;
		if (old != accessToken)
		{
			Intent intent = new Intent(ACTION_CURRENT_ACCESS_TOKEN_CHANGED);
			intent.putExtra(EXTRA_OLD_ACCESS_TOKEN, old);
			intent.putExtra(EXTRA_NEW_ACCESS_TOKEN, accessToken);
			LocalBroadcastManager.getInstance(FacebookSdk.getApplicationContext()).sendBroadcast(intent);
		}
	}
}
