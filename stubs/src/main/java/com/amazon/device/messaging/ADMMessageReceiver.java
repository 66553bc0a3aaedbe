// Stand-in for Amazon Device Messaging's com.amazon.device.messaging.ADMMessageReceiver: forwards
// each ADM broadcast it receives to the app's handler service.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver
{
	private final Class<? extends ADMMessageHandlerBase> handlerClass;

	protected ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass)
	{
		this.handlerClass = handlerClass;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		context.startService(new Intent(intent).setClass(context, handlerClass));
	}
}
