// Stand-in for the Facebook Android SDK 4.x com.facebook.ProfileTracker: tracks from its
// construction, hearing Profile's change broadcasts through LocalBroadcastManager.
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public abstract class ProfileTracker
{
	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onCurrentProfileChanged((Profile) intent.getSerializableExtra(Profile.EXTRA_OLD_PROFILE),
					(Profile) intent.getSerializableExtra(Profile.EXTRA_NEW_PROFILE));
		}
	};

	/**
	 * Unlike the SDK, there is no startTracking or isTracking, so tracking cannot be resumed after
	 * stopTracking.
	 */
	public ProfileTracker()
	{
		LocalBroadcastManager.getInstance(FacebookSdk.getApplicationContext()).registerReceiver(receiver,
				new IntentFilter(Profile.ACTION_CURRENT_PROFILE_CHANGED));
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void stopTracking()
	{
		LocalBroadcastManager.getInstance(FacebookSdk.getApplicationContext()).unregisterReceiver(receiver);
	}
}
