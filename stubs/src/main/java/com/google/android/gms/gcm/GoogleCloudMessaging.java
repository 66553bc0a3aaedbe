// Plain stand-in for Google Play services com.google.android.gms.gcm.GoogleCloudMessaging: register
// answers, without a network, with a new registration id derived from the sender ids.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class GoogleCloudMessaging
{
	private static final AtomicInteger registrations = new AtomicInteger();

	/**
	 * A new object per call, unlike the SDK's single instance.
	 */
	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException
	{
		return "gcm-" + String.join(",", senderIds) + "-" + registrations.incrementAndGet();
	}
}
