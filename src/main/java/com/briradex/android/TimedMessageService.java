/*
 * Runs as an unbound Android service that, when created, reads the last login time from a shared
 * preferences file and sets a basicAlert flag there once more than daysBeforeAlert days have
 * passed and the flag is still unset. postReminderNotification separately builds and posts a
 * notification that opens MainActivity, with the given message as its title and the conversation
 * ID as its text.
 */
package com.briradex.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ChatforDubsmash.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class TimedMessageService extends Service 
{
	public static SharedPreferences savedValues;
	public SharedPreferences alertPrefs;
	private GoogleCloudMessaging gcm;
	SharedPreferences userPrefs;
	
	int daysBeforeAlert = 3;
	/**
	 * Equals 86,400,000; times daysBeforeAlert of 3 it gives 259,200,000, which still fits in the
	 * int arithmetic of the threshold check.
	 */
	int millisecondsInADay = 24 * 60 * 60 * 1000;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	// flags the basic alert once the last login is older than daysBeforeAlert
	@Override
	public void onCreate()
	{
		super.onCreate();
		userPrefs = getApplicationContext().getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", Context.MODE_MULTI_PROCESS);
		// Defaulting to the current time makes a missing lastLogin give an elapsed time near zero,
		// so no alert flag is set on that run.
		long lastLoginMillis = userPrefs.getLong("lastLogin", System.currentTimeMillis());
		long currentMillis = System.currentTimeMillis();
		
		boolean alertShown = userPrefs.getBoolean("basicAlert", false);
		
		// Example: a login four days ago gives 345,600,000 ms, above 259,200,000, so the flag is
		// set; once true, nothing here clears it.
		if ((currentMillis - lastLoginMillis) > (daysBeforeAlert * millisecondsInADay) && !alertShown)
		{
			SharedPreferences.Editor editor = userPrefs.edit();
			editor.putBoolean("basicAlert", true);
			editor.commit();
		}
		
		
	}
	
    // posts an alert
	protected void postReminderNotification(String message, String conversationID, Context context)
	{  
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed ID means each new reminder replaces the previous one instead of stacking.
		int id = R.string.notification_number;
		
		
		if (userPrefs == null) userPrefs =  context.getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", Context.MODE_MULTI_PROCESS);
	    
	    Log.i("GUM", "MessageReceivingService postAlertNotification()");
		try
		{ 


				Intent intent = new Intent(context, MainActivity.class);
				Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
				PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 20);
		
				Notification notification = new NotificationCompat.Builder(context)
		        .setWhen(System.currentTimeMillis())
		        .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
		        .setLights(Color.BLUE, 3000, 3000)
		        .setSound(alarmSound)        
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle(message)
		        .setContentText(conversationID)
		        .setContentIntent(pi)
		        .setAutoCancel(true).getNotification();	
		    
				
			    // These fields are set after the build, so the green 300 ms on, 1000 ms off
			    // pattern replaces the blue one passed to setLights.
			    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				notification.ledARGB = Color.GREEN;
				notification.ledOnMS = 300;
				notification.ledOffMS = 1000;

			
				mNotificationManager.notify(id, notification);
			
			
			}
		  	catch(Exception e)
	        {

	        }  
	   }

}
