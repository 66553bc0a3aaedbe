// Stand-in for Amazon Device Messaging's com.amazon.device.messaging.ADMMessageHandlerBase: a Service
// that, like the IntentService it replaces, handles each start intent in turn (here on the main
// looper, after onStartCommand returns) and stops itself: ACTION_RECEIVE goes to onMessage;
// ACTION_REGISTRATION to onRegistrationError ("error" extra), onUnregistered ("unregistered" extra)
// or onRegistered ("registration_id" extra).
package com.amazon.device.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public abstract class ADMMessageHandlerBase extends Service
{
	public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
	public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * className is ignored here; the real base is an IntentService and uses it to name its worker
	 * thread.
	 */
	protected ADMMessageHandlerBase(String className)
	{
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistrationError(String errorId);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				if (ACTION_RECEIVE.equals(intent.getAction()))
				{
					onMessage(intent);
				}
				else if (ACTION_REGISTRATION.equals(intent.getAction()))
				{
					if (intent.hasExtra("error"))
					{
						onRegistrationError(intent.getStringExtra("error"));
					}
					else if (intent.hasExtra("unregistered"))
					{
						onUnregistered(intent.getStringExtra("unregistered"));
					}
					else
					{
						onRegistered(intent.getStringExtra("registration_id"));
					}
				}
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}
}
