// Stand-in for the Facebook Android SDK 4.x com.facebook.AccessTokenTracker: tracks from its
// construction, hearing AccessToken's change broadcasts through LocalBroadcastManager.
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public abstract class AccessTokenTracker
{
	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onCurrentAccessTokenChanged((AccessToken) intent.getSerializableExtra(AccessToken.EXTRA_OLD_ACCESS_TOKEN),
					(AccessToken) intent.getSerializableExtra(AccessToken.EXTRA_NEW_ACCESS_TOKEN));
		}
	};

	public AccessTokenTracker()
	{
		LocalBroadcastManager.getInstance(FacebookSdk.getApplicationContext()).registerReceiver(receiver,
				new IntentFilter(AccessToken.ACTION_CURRENT_ACCESS_TOKEN_CHANGED));
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	/**
	 * Unlike the SDK, there is no startTracking or isTracking, so tracking cannot be resumed after
	 * this.
	 */
	public void stopTracking()
	{
		LocalBroadcastManager.getInstance(FacebookSdk.getApplicationContext()).unregisterReceiver(receiver);
	}
}
