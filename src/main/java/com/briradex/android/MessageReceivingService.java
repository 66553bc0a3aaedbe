/*
 * A started service that registers the device with Google Cloud Messaging and turns push payloads
 * into local broadcasts or status-bar notifications. onCreate opens the shared preference files,
 * gets the messaging instance and calls registerGcm, which registers again only when the installed
 * version code differs from the one saved after the last registration. postGeneralPush, postPMPush
 * and postAlertNotification first ask isMainActivityActive and return if it answers; the first two
 * also honour the notification and vibration preferences. Each posting method builds a
 * notification with sound, lights and an intent that opens MainActivity, posted under one fixed id
 * so a new one replaces the last. broadcastChallengeToRunningApp instead forwards challenge data
 * inside the process.
 */
package com.briradex.android;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ChatforDubsmash.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.briradex.engine.network.PrefType;

import java.io.IOException;
import java.util.Random;

public class MessageReceivingService extends Service 
{
	/**
	 * General preference file read for PM_NOTIFICATION and VIBRATION; the posting methods reopen
	 * it from their context when it is null.
	 */
	SharedPreferences 					userPrefs;
	private GoogleCloudMessaging 		gcm;
	/**
	 * Holds gcmRegId and versionCode from the last successful registration.
	 */
	public SharedPreferences			snsPrefs;
	/**
	 * Static, so it is replaced by each onCreate.
	 */
	public static SharedPreferences 	savedValues;
	
	/**
	 * Builds a local broadcast on GENERAL_ACTION carrying the challenge fields plus every original
	 * extra; it is delivered only to receivers registered with LocalBroadcastManager in this
	 * process.
	 */
	public static void broadcastChallengeToRunningApp(Bundle extras, Context context)
	{
		Intent intent = new Intent();
		
		 String roomName 	= extras.getString("roomName");
		 String fromUserName = extras.getString("fromUserName"); 
		 String categoryName = extras.getString("categoryName");
		 
		 // Integer.parseInt throws NumberFormatException when either id is missing or not numeric,
		 // and the exception reaches the caller.
		 int fromUserId = Integer.parseInt(extras.getString("fromUserId"));
		 int categoryId = Integer.parseInt(extras.getString("categoryId"));
		 
		 
		intent.putExtra("isChallenge", true); 
		intent.putExtra("roomName", roomName);
		intent.putExtra("fromUserName", fromUserName);
		intent.putExtra("categoryName", categoryName);
		intent.putExtra("fromUserId", fromUserId);
		intent.putExtra("categoryId", categoryId);
		
	   // Runs after the typed puts, so any key present in extras replaces the value set above.
	   intent.putExtras(extras); 
	   intent.setAction(CustomBroadcast.GENERAL_ACTION);
	   LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() 
	{ 
		super.onCreate();
		Log.d("GUM","MessageReceivingService onCreate() ");  
		
		String preferencesName = getString(R.string.preferences);
		savedValues = getSharedPreferences(preferencesName, 0);
		snsPrefs = getApplicationContext().getSharedPreferences(
		        "com.drarora.chat.rooms.test.snsPrefs",
		        Context.MODE_MULTI_PROCESS);
		if (Build.VERSION.SDK_INT > 9) 
		{
			savedValues = getSharedPreferences(preferencesName, Context.MODE_MULTI_PROCESS);
		}
		gcm = GoogleCloudMessaging.getInstance(getBaseContext());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		userPrefs = getApplicationContext().getSharedPreferences(
		        "com.drarora.chat.rooms.test.prefsGeneral",
		        Context.MODE_MULTI_PROCESS);
		
	    // Registration runs in an AsyncTask, so onCreate returns before it finishes.
	    registerGcm();
	}
	
	/**
	 * Sends GENERAL_ACTION globally, then locally; the result is the local send's return, true
	 * when any receiver registered with LocalBroadcastManager matches the action, and false when
	 * none does or the send throws.
	 */
	public boolean isMainActivityActive(Context context)
	{
		Log.d("GUM","MessageReceivingService isMainActivityActive()");
		
		Intent intent = new Intent();
		intent.setAction(CustomBroadcast.GENERAL_ACTION);
		boolean broadcastResult = false;
		
		context.sendBroadcast(intent);
		try
		{
			broadcastResult = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return broadcastResult;
	}
	
	@SuppressLint("InlinedApi")
	protected void postGeneralPush(Bundle extras, Context context)
	{
		Log.d("GUM", "MessageReceivingService postGeneralPush()");
	
		if (isMainActivityActive(context))
		{
			Log.d("GUM", "MainActivity is active, ignoring push message!");
			return;
		}
		NotificationManager nmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (userPrefs == null)
		{
			userPrefs = context.getSharedPreferences(
			        "com.drarora.chat.rooms.test.prefsGeneral",
			        Context.MODE_MULTI_PROCESS);
		}
		
		// The preference defaults to true, so a missing entry still posts.
		if (userPrefs.getBoolean(PrefType.PM_NOTIFICATION.name(), true) == false)
		{
			return;
		}
		
		Intent resultIntent = new Intent(context, MainActivity.class);
		
		for (String key: extras.keySet())
		{ 
			Log.d("GUM", "message received, key: " +key+ " , value: "+extras.getString(key));
		}  
		
		// forceTitle must be present, since contains is called on it below.
		String forceMessage = extras.getString("forceMessage");
		String forceTitle 	= extras.getString("forceTitle");

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		// A random request code below 9999999 gives each notification its own PendingIntent.
		PendingIntent intent = PendingIntent.getActivity(context, new Random().nextInt(9999999),
        resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT);
		
		// The builder's lights are later replaced by the fields set on the built notification.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setWhen(System.currentTimeMillis())
		.setLights(0xFF0000FF, 3000, 3000)
		.setSound(alarmSound);
		// The custom vibration pattern is set only when the VIBRATION pref is true (the default).
		if (userPrefs.getBoolean(PrefType.VIBRATION.name(), true) == true)
		{
			builder.setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
		}
		
		// Title text decides the icon; the liked icon is used only from API 21 on.
		boolean isLikedNotification = false;
		if (forceTitle.contains("liked you!"))
		{
			isLikedNotification = true;
		}
		int notificationIconId = R.drawable.ic_launcher; 
		 
		if (Build.VERSION.SDK_INT >= 21)
		{
			notificationIconId = R.drawable.ic_notif_chat_sm;
			if (isLikedNotification == true)
			{
				notificationIconId = R.drawable.ic_notif_liked_sm;
			}
		}
		 
		Notification notification = builder
		.setSmallIcon(notificationIconId)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notif_chat_lg))
		.setContentTitle(forceTitle)
		.setContentText(forceMessage)
		.setContentIntent(intent)
		.setAutoCancel(true)
		.getNotification();
		
		// These fields, set after building, give a green light on for 300 ms and off for 1000 ms
		// instead of the builder's setting.
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledARGB = 0xFF00ff00;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		
	    // The fixed id means each posted notification replaces the previous one from any of these
	    // methods.
	    nmanager.notify(R.string.notification_number, notification);
	}
	
	@SuppressLint("InlinedApi")
	protected void postPMPush(Bundle extras, Context context)
	{
		Log.d("GUM", "MessageReceivingService postPMPush()");
	
		if (isMainActivityActive(context))
		{
			Log.d("GUM", "MainActivity is active, ignoring push message!");
			return;
		}
		NotificationManager nmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (userPrefs == null)
		{
			userPrefs = context.getSharedPreferences(
			        "com.drarora.chat.rooms.test.prefsGeneral",
			        Context.MODE_MULTI_PROCESS);
		}
		
		if (userPrefs.getBoolean(PrefType.PM_NOTIFICATION.name(), true) == false)
		{
			return;
		}
		
		Intent resultIntent = new Intent(context, MainActivity.class);
		
		for (String key: extras.keySet())
		{ 
			Log.d("GUM", "message received, key: " +key+ " , value: "+extras.getString(key));
		} 
		
		// Parsing rejects a non-numeric id with NumberFormatException before anything is posted; a
		// valid id is turned back into text, for example "42" becomes 42 and then "42".
		int otherUserId 	= Integer.parseInt(extras.getString("user_id_other"));  
		String forceMessage = extras.getString("forceMessage");
		String forceTitle 	= extras.getString("forceTitle");
		 
		resultIntent.putExtra("pm_goal", true);
		resultIntent.putExtra("user_id_other", ""+otherUserId);   
 
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		PendingIntent intent = PendingIntent.getActivity(context, new Random().nextInt(9999999),
        resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setWhen(System.currentTimeMillis())
		.setLights(0xFF0000FF, 3000, 3000)  
		.setSound(alarmSound);
		if (userPrefs.getBoolean(PrefType.VIBRATION.name(), true) == true)
		{
			builder.setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
		}
		
		int notificationIconId = R.drawable.ic_launcher;
		if (Build.VERSION.SDK_INT >= 21)
		{
			notificationIconId = R.drawable.ic_notif_chat_sm;
		}
		 
		Notification notification = builder
		.setSmallIcon(notificationIconId)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notif_chat_lg))
		.setContentTitle(forceTitle)
		.setContentText(forceMessage)
		.setContentIntent(intent)
		.setAutoCancel(true)
		.getNotification();
		
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledARGB = 0xFF00ff00;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		
	    nmanager.notify(R.string.notification_number, notification);
	}
	
	/**
	 * Posts a fixed test notification with no activity check and no preference lookups; vibration
	 * is always set.
	 */
	protected void openAppThatsAll(Bundle extras, Context context)
	{
		NotificationManager nmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent resultIntent = new Intent(context, MainActivity.class);
		
		for (String key: extras.keySet())
		{ 
			Log.d("GUM", "message received, key: " +key+ " , value: "+extras.getString(key));
		}  
		
		resultIntent.putExtra("isAsyncChallenge", false);  
		Uri intro = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		PendingIntent intent = PendingIntent.getActivity(context, new Random().nextInt(9999999),
        resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setWhen(System.currentTimeMillis())
		.setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L})
		.setLights(0xFF0000FF, 3000, 3000)
		.setSound(intro);
		
		int notificationIconId = R.drawable.ic_launcher; 
		if (Build.VERSION.SDK_INT >= 21)
		{
			notificationIconId = R.drawable.ic_notif_chat_sm;
		}
		
		Notification notification = builder
		.setSmallIcon(notificationIconId)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notif_chat_lg)) 
		.setContentTitle("Test push title!")
		.setContentText("Test push content!")
		.setContentIntent(intent)
		.setAutoCancel(true)
		.getNotification();
		
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledARGB = 0xFF00ff00;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		
	    nmanager.notify(R.string.notification_number, notification);
	}
	 
	/**
	 * Parses title and message from the text between the first three '#' characters; any parse
	 * failure leaves the catch block empty and posts nothing.
	 */
	protected void postAlertNotification(String messageData, Context context) 
	{
		Log.d("GUM", "MessageReceivingService postAlertNotification()");
		
		if (isMainActivityActive(context))
		{
			Log.d("GUM", "MainActivity is active, ignoring push message!");
			return;
		}
		
		NotificationManager nmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (userPrefs == null)
		{
			userPrefs = context.getSharedPreferences(
			        "com.drarora.chat.rooms.test.prefsGeneral",
			        Context.MODE_MULTI_PROCESS);
		}
		Log.i("GUM", "MessageReceivingService postAlertNotification()");
		try
		{
			// message format: ...#title#message#...
			int startIndex1			= messageData.indexOf("#") + 1;
			int endIndex1 			= messageData.indexOf("#", startIndex1);
			String notificationTitle= messageData.substring(startIndex1,  endIndex1);
			 
			int startIndex2			= endIndex1 + 1; 
			int endIndex2 			= messageData.indexOf("#", startIndex2);
			String notificationMsg	= messageData.substring(startIndex2,  endIndex2);
			
			Intent openApp = new Intent(context, MainActivity.class);
			Uri intro = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// Request code 0 and no extras on openApp.
			PendingIntent intent = PendingIntent.getActivity(context, 0, openApp,
					Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setWhen(System.currentTimeMillis())
			.setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L})
			.setLights(0xFF0000FF, 3000, 3000)
			.setSound(intro);
			
			
			int notificationIconId = R.drawable.ic_launcher; 
			if (Build.VERSION.SDK_INT >= 21)
			{
				notificationIconId = R.drawable.ic_notif_chat_sm;
			}
			
			Notification notification = builder
			.setSmallIcon(notificationIconId)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notif_chat_lg))
			.setContentTitle(notificationTitle)
			.setContentText(notificationMsg)
			.setContentIntent(intent)
			.setAutoCancel(true) 
			.getNotification();
			
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.ledARGB = 0xFF00ff00;
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;
			
		    nmanager.notify(R.string.notification_number, notification);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Registration blocks on the network, so it runs in the background; the returned value is not
	 * used.
	 */
	private void registerGcm() 
	{
		Log.d("GUM", "MessageReceivingService registerGcm() ");
		
		 @SuppressWarnings("rawtypes")
		AsyncTask task = new AsyncTask()
		 {
	            @Override
	            protected Object doInBackground(Object...params)
	            {
	            	String gcmRegId= "";
	            	int versionCode = 0;
	                try
	                {
	                	versionCode = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
		            	// With no stored value the default -1 never equals an installed version
		            	// code, so a first run always registers.
		            	int lastRegVersionCode = snsPrefs.getInt("versionCode", -1); 
		            	Log.d("GUM", "MessageReceivingService registerGcm() lastRegVersionCode "+lastRegVersionCode);
		            	Log.d("GUM", "MessageReceivingService registerGcm() versionCode "+versionCode);
		            	// register again only when the app version changed since the last registration
		            	if (versionCode != lastRegVersionCode) 
		            	{
		            		// On IOException nothing is saved, so the next onCreate tries again.
		            		gcmRegId = gcm.register(getString(R.string.project_number));
		            		SharedPreferences.Editor editor = snsPrefs.edit();
		                    editor.putString("gcmRegId", gcmRegId);
		                    editor.putInt("versionCode", versionCode);
		                    // commit writes synchronously, which is acceptable on this background
		                    // thread.
		                    editor.commit();
		            	}
		            	// When the version is unchanged gcmRegId stays empty, so this logs false
		            	// even though a stored id exists.
		            	Log.d("GUM", "MessageReceivingService gcmRegId obtained: "+(gcmRegId != null && gcmRegId.length() > 0));
	                } 
	                catch (IOException e) 
	                {
	                    Log.i("registration Error", e.getMessage());
	                } 
					catch (PackageManager.NameNotFoundException e) 
					{
						e.printStackTrace();
					}
	                return true;
	            }
		 };
	    task.execute(null, null, null);
	} 
	
	/**
	 * Returning null means clients cannot bind; the service is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	} 
}
