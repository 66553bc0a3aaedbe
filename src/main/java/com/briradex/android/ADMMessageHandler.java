package com.briradex.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ChatforDubsmash.R;
import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Receives ADM registration callbacks and push messages. savedMessage and numberOfMissedMessages
 * are static, so every instance of this handler shares them.
 */
public class ADMMessageHandler extends ADMMessageHandlerBase {
	private static String savedMessage = null;
	private static int numberOfMissedMessages = 0;
	public static boolean inBackground = true;
	public boolean ADMAvailable;
	public SharedPreferences snsPrefs;

	
	/**
	 * ADMMessageHandlerBase needs a name string, and the class name is used for it.
	 */
	public ADMMessageHandler() {
		super(ADMMessageHandler.class.getName());
		
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
    	android.util.Log.i("GUM", "ADMMessageHandler onCreate() ");
    	// MODE_MULTI_PROCESS lets this handler and other processes read the same prefs file, which
    	// stores the last registered version code and the ADM registration id.
    	snsPrefs = getApplicationContext().getSharedPreferences("com.drarora.chat.rooms.test.snsPrefs", Context.MODE_MULTI_PROCESS);
    	// Registration runs on every creation but does real work only once per app version code
    	// (see registerAdm).
    	this.registerAdm();
    	
    }
	
	protected void onMessage(Intent intent) {
		android.util.Log.i("GUM", "ADMMessageHandler onMessage()");
		String messageKey = getString(R.string.json_data_msg_key);
		String intentAction = getString(R.string.intent_msg_action);
		final Bundle extras = intent.getExtras();
		// A checksum mismatch is only logged. The message is still parsed and posted below.
		verifyMD5Checksum(extras);
		String msg="";
		// msg is built from every extra, including the checksum key, for inspection only. It is
		// not passed on.
		Set<String> set= extras.keySet();
		for (String key : set) {
			msg += key + "=" + extras.getString(key) + "\n";
		}
		Context context = this.getApplicationContext();
		MessageReceivingService mRS = new MessageReceivingService();
		// The type extra picks the handler. Only "general" and "pm" are acted on, and any other
		// value is ignored. A message with no type key can still post an alert through "default"
		// below.
		if(extras.containsKey("type")){
			android.util.Log.i("GUM", "ADMMessageHandler onMessage() type: " + extras.getString("type"));
			if(extras.getString("type").equals("general")){
				mRS.postGeneralPush(extras, context);
			}else if (extras.getString("type").equals("pm")){
				mRS.postPMPush(extras, context);
			}
		}
		Iterator<String> it = extras.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
		    Log.d("GUM", "message received, key: " + key + " , value: "
		    		+ extras.getString(key));
		}
		// This is independent of the type branch, so one message can post both a typed push and a
		// plain alert.
		String defaultMessage = extras.getString("default");
		if (defaultMessage != null) {
			mRS.postAlertNotification(defaultMessage, context);
		}
	}
	private void postNotification(String message) {
		android.util.Log.i("GUM", "ADMMessageHandler postNotification() NEEDS TO BE CODED");
	}
	
	/**
	 * Reading the message resets the missed count to 0. Call getNumberOfMissedMessages first if
	 * the count is needed.
	 */
	public static String getMostRecentMissedMessage(){
		numberOfMissedMessages=0;
		return savedMessage;
	}
	public static int getNumberOfMissedMessages() {
		return numberOfMissedMessages;
	}
	

    /**
	 * Validates that the message received was not tampered during transit.
	 */
	private void verifyMD5Checksum(Bundle extras) {
		android.util.Log.i("GUM", "ADMMessageHandler verifyMD5Checksum()");
		// The consolidation key is added by the platform and is not part of the signed payload, so
		// it is excluded together with the checksum key itself.
		String consolidationKey = getString(R.string.json_data_consolidation_key);
		
		// Obtains a set with all the keys in the ADM message.
		Set<String> keys = extras.keySet();
		Map<String, String> messageMap = new HashMap<String, String>();
		
		// Transforms the Bundle object containing the ADM message payload
		// into a Map object that can be passed to the checksum calculator.
		for (String key : keys) {
			// Bundle objects can contain internal keys that were not defined in
			// the ADM message sent by Amazon Device Messaging.
			// When calculating the MD5 checksum, internal keys and the MD5 key
			// should not be added in the Map object used to calculate the MD5 checksum.
			if (!key.equals("adm_message_md5") &&
				!key.equals(consolidationKey)) {
				messageMap.put(key, extras.getString(key));			
			}
		}
		
		// Calculates the MD5 checksum of all the entries in the message.
		ADMSampleMD5ChecksumCalculator md5ChecksumCalculator = new ADMSampleMD5ChecksumCalculator();
		// The checksum is computed over the remaining key/value pairs as strings.
		String md5 = md5ChecksumCalculator.calculateChecksum(messageMap);
			
		// Verifies if the MD5 checksum for the message matches the calculated 
		// value. If the message does not match, the message is likely to be
		// corrupted.
		if (!extras.getString("adm_message_md5").trim().equals(md5.trim())) {
			Log.w("verifyMD5Checksum", "ADMMessageHandler onMessage MD5 checksum verification failure. Message received with errors");
		}
	}
	
	/**
	 * The ADM classes exist only on devices that ship the Amazon messaging library. Loading the
	 * class by name checks for it without linking against it, so the app keeps running elsewhere.
	 */
	public void checkADMAvailable(){
		android.util.Log.i("GUM", "ADMMessageHandler checkADMAvailable()");
		ADMAvailable = false;
		try
		{
		    Class.forName("com.amazon.device.messaging.ADM");
		    ADMAvailable  = true;
		}
		catch (ClassNotFoundException e)
		{

		}

	}
	private void registerAdm(){
		android.util.Log.i("GUM", "ADMMessageHandler registerAdm()");
		checkADMAvailable();
		android.util.Log.i("GUM", "ADMMessageHandler registerAdm() ADMAvailable: " + (ADMAvailable));
		if(ADMAvailable){
			// ADM is constructed only after the class check, because touching it earlier would
			// fail where the library is absent.
			ADM adm = new ADM(this);
			if (adm.isSupported()) {
				// Trigger the registration if it is not available yet
				try {

					int versionCode = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
					// The stored versionCode defaults to -1, so a fresh install always counts as a
					// new version.
					if(versionCode != snsPrefs.getInt("versionCode", -1)){
						android.util.Log.i("GUM", "registerAdm() version new");
						// The version code is recorded only when a registration is started. If an
						// id already exists, the version is not stored, and the check repeats on
						// the next creation.
						if(adm.getRegistrationId() == null) {
							android.util.Log.i("GUM", "registerAdm() registration Id null");
							adm.startRegister();
							snsPrefs.edit().putInt("versionCode", versionCode).commit();
						}
					} else {
						android.util.Log.i("GUM", "registerAdm() not a new version");
					}

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
			}	
		}
	}

	@Override
	protected void onRegistrationError(String errorId) {
		Log.e("GUM", "ADMMessageHandler onRegistrationError: " + errorId);
	}

	@Override
	protected void onRegistered(String registrationId) {
		android.util.Log.i("GUM", "ADMMessageHandler onRegistered adm: " + registrationId);
		// The id is stored under "admRegId" in the shared prefs file, where other components can
		// read it.
		final String amazonRegId = registrationId;
		SharedPreferences.Editor editor = snsPrefs.edit();
		editor.putString("admRegId", amazonRegId);
		editor.commit();
	}

	@Override
	protected void onUnregistered(String registrationId) {
		Log.i("onUnregistered", registrationId);
	}
	
	/**
	 * Manifest-registered receiver that forwards ADM intents to ADMMessageHandler.
	 */
	public static class MessageAlertReceiver extends ADMMessageReceiver {
	    public MessageAlertReceiver() {
	        super(ADMMessageHandler.class);
	    }
	}
}
