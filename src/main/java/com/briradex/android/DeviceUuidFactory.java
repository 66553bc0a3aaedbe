package com.briradex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Gives this install one UUID, made on first use and kept in its own preferences file, so the
 * device reports the same id on every start until the app is reinstalled.
 */
public class DeviceUuidFactory
{
	private static final String PREFS_FILE 		= "device_id";
	private static final String PREFS_DEVICE_ID = "device_uuid";

	private final UUID uuid;

	public DeviceUuidFactory(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		uuid = UUID.fromString(id);
	}

	public String getAndroidId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public UUID getDeviceUuid()
	{
		return uuid;
	}
}
