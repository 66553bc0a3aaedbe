/*
 * Adapts the engine's ActionResolver calls to Android by forwarding almost every call to the
 * MainActivity held in appContext. Sharing, rating, SMS, store and web links are launched as
 * intents through startActivityForResult, each with its own request code so the activity can tell
 * the results apart. Ad calls consult engine.devManager.adsEnabled before forwarding, and
 * uploadSfsFile does a blocking multipart HTTP POST. Many admin and push methods do nothing here
 * and return 0 where a value is needed.
 */
package com.briradex.android;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.briradex.engine.SmartLog;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.interfacing.ActionResolver;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.PushMessage;
import com.briradex.engine.orm.UserTrackerWrapper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("ValidFragment")
public class ActionResolverAndroid extends MainActivity implements ActionResolver {

	/**
	 * Each forwarding method casts this to MainActivity, so the constructor must receive a
	 * MainActivity or those calls throw ClassCastException.
	 */
	Context appContext; 
	Handler uiThread = new Handler();
	SharedPreferences prefs;
	
	/**
	 * Only the context is stored; prefs is left null by this constructor.
	 */
	public ActionResolverAndroid(Context context) {
		this.appContext = context;
	}
	
	@Override
	public void startShare(String appLink, String message) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		// The shared text is the message, a space, appLink, a newline and the specializer's
		// linkForSharing, so message "Hi" and appLink "A" give "Hi A" followed by the link on the
		// next line.
		String linkForSharing = appLink +"\n" + ((MainActivity)appContext).engine.specializer.linkForSharing;
		share.putExtra(Intent.EXTRA_SUBJECT,message);
		share.putExtra(Intent.EXTRA_TEXT, message + " " + linkForSharing);
		// NEW_TASK lets the chooser start even when appContext is not used as a foreground
		// activity context.
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((MainActivity)appContext).startActivityForResult(Intent.createChooser(share,"Share via"), 1001);
	}
	
	@Override
	public void startRate() {
		// The store deep link is tried first; if no app can handle it, the
		// ActivityNotFoundException branch retries with the web rating link under the same request
		// code 1003.
		Uri uri = Uri.parse(((MainActivity)appContext).engine.specializer.deeplinkForRating);  
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			((MainActivity)appContext).startActivityForResult(goToMarket, 1003);
		} catch (ActivityNotFoundException e) {
		    goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(((MainActivity)appContext).engine.specializer.linkForRating));
		    goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    ((MainActivity)appContext).startActivityForResult(goToMarket, 1003);
		}
	}
	
	@Override
	public void startFollow() {
	}

	@Override
	public String getEmail() {
		return ((MainActivity)appContext).getEmail();
	}	

	@Override
	public void signUpFacebook() {
		((MainActivity)appContext).signUpFacebook();
	}

	@Override
	public void doInviteFriend(String userId) {
		((MainActivity)appContext).inviteFriend(userId);
	}

	@Override
	public void shareGame(String progress) {
			// Sharing happens only for Facebook-authenticated users; for other auth types the call
			// is silently ignored.
			if (((MainActivity)appContext).engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK){
				((MainActivity) appContext).shareTheGame(progress);
			}
	}

	@Override
	public void getFacebookPicUrl(String fbId) {
		String cleanUrlId = fbId.replace("fb/", "");
	}

	@Override
	public void getFacebookPicBytes(String fbId) {
		// String.replace removes every "fb/" occurrence, so "fb/123" becomes the plain id "123"
		// passed to getPictureBytes.
		String id = fbId.replace("fb/", "");
		((MainActivity) appContext).getPictureBytes(id);
	}

	@Override
	public void getPhoneContacts() {
		((MainActivity) appContext).getContacts();
	}
	
	@Override
	public void attemptPurchase(String sku) {
		// The store is fixed to "google_play", so the Google Play purchase branch is the one
		// taken.
		String store = "google_play";
		if (("amazon").equalsIgnoreCase(store)) {
			((MainActivity) appContext).buyProductAmazon(sku);
		} else if (("google_play").equalsIgnoreCase(store)) {
			((MainActivity) appContext).buyProductGooglePlay(sku);
		}
	}

	@Override
	public void sendSms(String phoneNumber) {
		// The same body is used for both SMS intents below, so the share link stays consistent
		// across the fallback.
		String smsBody = "Chat with me! Get it here: " + ((MainActivity)appContext).engine.specializer.linkForSharing;
		try {
			   
		    // First attempt opens an sms: URI with the number; rewardForInvites runs as soon as
		    // startActivityForResult returns without throwing, not when a message is actually
		    // sent.
		    Intent sendIntent = new Intent(Intent.ACTION_VIEW,Uri.fromParts("sms", phoneNumber, null));
		    sendIntent.putExtra("sms_body", smsBody); 
		    ((MainActivity) appContext).startActivityForResult(sendIntent, 1010);
		    ((MainActivity)appContext).engine.initializer.rewardForInvites();
		} catch(android.content.ActivityNotFoundException e) {
			// Fallback uses ACTION_SENDTO with an smsto: URI and the MMS/SMS MIME type; if that
			// also has no handler, the failure is only logged as an analytics event.
			try {
				
				Uri uri = Uri.parse("smsto:" + phoneNumber);  
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
				smsIntent.putExtra("sms_body", smsBody); 
				smsIntent.setType("vnd.android-dir/mms-sms");
				((MainActivity) appContext).startActivityForResult(smsIntent, 1010);
				((MainActivity)appContext).engine.initializer.rewardForInvites();
			} catch (android.content.ActivityNotFoundException ex) {
				engine.actionResolver.trackEvent("error", "sms sharing error", ex.toString());
			}
		} catch (Exception e) {
			// Any other exception from either attempt is reported the same way, under category
			// "error", instead of propagating to the engine.
			engine.actionResolver.trackEvent("error", "sms sharing error", e.toString());
		} 
	}
	@Override
	public void trackEvent(String category, String action, String label) {
		((MainActivity)appContext).trackEventAnalytics(category, action, label);
	}
	@Override
	public void trackScreen(String screen) {
		((MainActivity)appContext).trackScreenAnalytics(screen);
		
	}
	@Override
	public void toggleDevViewVisibiity() {
		((MainActivity) appContext).toggleDevView();
		
	}
	

	@Override
	public void disconnectFacebook() {
		((MainActivity)appContext).doSignOutFacebook();
	}

	@Override
	public void checkSnsReg() {
		((MainActivity) appContext).checkSnsRegIds();
		
	}
	


	@Override
	public void shareAchievementManual(String achievementTitle,
			String achievementDesc, String achievementIconURI) {
		// Manual achievement sharing is offered only to users not signed in with Facebook; the
		// text is the description followed by the sharing link, sent through a chooser with code
		// 1013.
		if (((MainActivity)appContext).engine.connectionManager.getAuthType() != ConnectionManager.AuthType.FACEBOOK) {
			Intent share = new Intent(Intent.ACTION_SEND);
			String linkForSharing = ""; 
			share.setType("text/plain");
			linkForSharing = achievementDesc +"\nPlay trivia with me! Get it here " + ((MainActivity)appContext).engine.specializer.linkForSharing;
			share.putExtra(Intent.EXTRA_SUBJECT,achievementTitle);
			share.putExtra(Intent.EXTRA_TEXT, linkForSharing);
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((MainActivity)appContext).startActivityForResult(Intent.createChooser(share,"Share via"), 1013);
		}
	}

	@Override
	public void shareAchievementAutomatic(String achievementTitle, String achievementDesc,
			String achievementIconURI) {
		if (((MainActivity)appContext).engine.userPrefs.getAllowFacebookWallPosts()) {
			if (((MainActivity)appContext).engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK) { 
			} else {
			}
		}
	}

	

	@Override
	public void setAdVisibility(boolean doShow) {
		// A false adsEnabled forces the ad hidden; if reading it throws, the exception is
		// swallowed and the caller's doShow value is used.
		try {
			if (!engine.devManager.adsEnabled) {
				doShow = false;
			}
		} catch (Exception e) {}
		((MainActivity)appContext).doSetAdVisibility(doShow);
	}

	@Override
	public void showInterstitialAd() {
		// Returns early when ads are disabled; if the check itself throws, the interstitial is
		// still shown.
		try {
			if (!engine.devManager.adsEnabled) {
				return;
			}
		} catch (Exception e) {};
		((MainActivity)appContext).showInterstitial();
		
	}

	@Override
	public void loadNextInterstitialAd() {
		// Unlike the two methods above there is no try block, so a failure reading
		// engine.devManager propagates to the caller.
		if (engine.devManager.adsEnabled) {
			((MainActivity)appContext).loadInterstitial();
		}
	}
	
	@Override
	public void signOutFacebook() {
		((MainActivity)appContext).doSignOutFacebook();
		
	}

	@Override
	public void checkKeyboardHeight() {
	}

	@Override
	public void getAutoSuggestion(String query) {

	}

	@Override
	public void requestSoftkeyFocus(boolean isRequesting) {
		((MainActivity)appContext).doFocusSoftkeyInput(isRequesting);

	}

	@Override
	public void setInputContentsFromApp(String input) {
		((MainActivity)appContext).doSetInputContentsFromApp(input);

	}

	@Override
	public void setCursorPositionFromTouch(int index) {
		((MainActivity)appContext).doSetCursorPositionFromTouch(index);

	}

	@Override
	public String getAndroidPackageName() {
		String pkgName = "";
		// PACKAGE_NAME is read from the MainActivity instance; the empty-string default is
		// overwritten unconditionally.
		pkgName = ((MainActivity) appContext).PACKAGE_NAME;
		return pkgName;
	}


	@Override
	public void setHomescreenBadgeCount(int count) {
		((MainActivity)appContext).setBadge(count);
		
	}

	@Override
	public void onDestroyPlatform() {
		
	}

	/**
	 * Admin and push operations have no effect on this platform; this one reports 0 to the caller.
	 */
	@Override
	public int adminPushMessage(PushMessage message) {
		return 0;
	}


	

	@Override
	public void adminUuidLookup(String uuid) {
		
	}


	@Override
	public void adminNameLookup(String username) {
		
	}


	@Override
	public void adminIdLookup(String userId) {
		
	}


	@Override
	public void adminDeleteUser(int userId) {
		
	}


	@Override
	public void adminBanUserUuid(UserTrackerWrapper userInfo) {
		
	}


	@Override
	public void adminBanUserImei(UserTrackerWrapper userInfo) {
		
	}


	@Override
	public void adminBanUserEmail(UserTrackerWrapper userInfo) {
		
	}


	@Override
	public void adminDeletePic(int picId) {
		
	}


	@Override
	public void adminTopThreadFlagsLookup(AdminController.FlagType typeOfFlag, int timeFrame) {
		
	}


	@Override
	public void adminTopPostFlagsLookup(AdminController.FlagType typeOfFlag, int timeFrame) {
		
	}


	@Override
	public void adminTopUserFlagsLookup(AdminController.FlagType typeOfFlag, int timeFrame) {
		
	}


	@Override
	public void adminDeleteReport(AdminController.FlagType typeOfReport, int reportId) {
		
	}

	@Override
	public void checkFacebookLoggedIn() {
		((MainActivity)appContext).facebookHelper.checkLoggedIn();
		
	}

	@Override
	public void loadBannerAd() {
		((MainActivity)appContext).resizeAdView(false);
		
	}

	@Override
	public void populateRegInfoUserGroup(
			List<PushMessage> messages, List<Integer> usergroups) {
		
	}


	@Override
	public int pushMessageAndroid(PushMessage message) {
		return 0;
	}


	@Override
	public int pushMessageKindle(PushMessage message) {
		return 0;
	}


	@Override
	public void populateUserMessagesAndPush(boolean isAmazonSet) {
		
	}

	@Override
	public void goToTermsOfService() {
		
		Uri uri = Uri.parse("http://messenger.example/Privacy-and-Security-Policy/");  
		Intent goToWeb = new Intent(Intent.ACTION_VIEW, uri);
		goToWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The fallback builds the same intent as the first attempt, so if no browser exists the
		// second ActivityNotFoundException propagates out of the method.
		try {
			((MainActivity)appContext).startActivityForResult(goToWeb, 1203);
		} catch (ActivityNotFoundException e) {
			goToWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://messenger.example/Privacy-and-Security-Policy/"));
			goToWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    ((MainActivity)appContext).startActivityForResult(goToWeb, 1203);
		}
	
		
	}


	@Override
	public void goToDownloadLink(String providerName) {
		// The provider name is appended directly to the store link from Constants, so providerName
		// must already be URL-safe.
		Uri uri = Uri.parse(Constants.getStoreLink() + providerName);  
		Intent goToWeb = new Intent(Intent.ACTION_VIEW, uri);
		goToWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			((MainActivity)appContext).startActivityForResult(goToWeb, 1204);
		} catch (ActivityNotFoundException e) {
			goToWeb = new Intent(Intent.ACTION_VIEW,uri);
			goToWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    ((MainActivity)appContext).startActivityForResult(goToWeb, 1204);
		}
	}
	  

	@Override
	public boolean checkInternetConnection() {
		// Always reports no connection, whatever the device's actual network state.
		return false;
	}


	@Override
	public void uploadSfsFile(File file, String sfsUrl, String param) {
		// The file goes in a single multipart part named "file", and param travels in the
		// paramTestKey request header rather than in the body.
		MultipartEntity entity = new MultipartEntity();           
        entity.addPart("file",new FileBody(file));
        SmartLog.log("ActionResolver uploadSfsFile sfs url:" + sfsUrl);
        HttpPost httppost2 = new HttpPost(sfsUrl);
        httppost2.setEntity(entity);

        httppost2.setHeader("paramTestKey", param);
        
        HttpClient client2 = new DefaultHttpClient();
        HttpResponse response2;
		try {
			// execute blocks the calling thread until the server answers, so this method should
			// not be called on the UI thread.
			response2 = client2.execute(httppost2);
			// Any non-null response counts as success; the HTTP status code is not inspected
			// before the "Picture uploaded" alert.
			if (response2 != null) {
				// The alert is skipped when the engine or its alertManager is not yet set,
				// avoiding a NullPointerException after an upload.
				if (((MainActivity) appContext).engine != null && ((MainActivity) appContext).engine.alertManager != null) {
					((MainActivity) appContext).engine.alertManager.alert("Picture uploaded");
				}
			} else {
				Log.i("GUM", "ActionResolver uploadSfsFile response is null");
			}
		} catch (IOException e) {
			// Network failures are only printed; the caller gets no signal that the upload failed.
			e.printStackTrace();
		}
        
	}

	@Override
	public void getImagePathForPhotoEdit() {
		// Opens the gallery picker on external image content; the chosen image comes back to
		// MainActivity under request code 1055.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((MainActivity) appContext).startActivityForResult(intent,
				1055);
	}
}
