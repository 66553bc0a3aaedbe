// Plain stand-in for Amazon Device Messaging's com.amazon.device.messaging.ADM: supported only when a
// test's own call enabled it (setStandInSupported). startRegister makes a registration id, keeps it
// in the app's preferences and, on the main looper after it returns, hands it to the
// ADMMessageHandlerBase service that asked (the only caller in this project).
package com.amazon.device.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

public class ADM
{
	private static volatile boolean standInSupported;
	private static final AtomicInteger registrations = new AtomicInteger();
	private final Context context;

	public ADM(Context context)
	{
		this.context = context;
	}

	/** Test hook: whether this device has ADM (false until a test enables it). */
	public static void setStandInSupported(boolean supported)
	{
		standInSupported = supported;
	}

	public boolean isSupported()
	{
		return standInSupported;
	}

	private SharedPreferences prefs()
	{
		return context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
	}

	public String getRegistrationId()
	{
		return prefs().getString("registration_id", null);
	}

	public void startRegister()
	{
		final String registrationId = "adm-" + context.getPackageName() + "-" + registrations.incrementAndGet();
		prefs().edit().putString("registration_id", registrationId).commit();
		// The context must itself be an ADMMessageHandlerBase, or this cast throws
		// ClassCastException; the real ADM accepts any Context and delivers the id as a
		// registration broadcast to the app's receiver.
		final ADMMessageHandlerBase handler = (ADMMessageHandlerBase) context;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				handler.onRegistered(registrationId);
			}
		});
	}
}
