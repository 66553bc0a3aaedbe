/*
 * Hosts a libGDX game engine inside an Android activity and bridges it to platform services:
 * in-app billing through either Google Play or Amazon (picked by the build's store flag), banner
 * and interstitial ads, analytics, Facebook, push intake, contacts, image picking and a hidden
 * text field that feeds the soft keyboard into the engine. onCreate fixes the order: device
 * detection first, then billing and push setup that read the Kindle flags, then the engine, then
 * the views built around the engine's view, then the helpers that need the engine. Push extras,
 * picked images and local broadcasts go through pushIntake or a scheduled field and are replayed
 * in onResume once inBackground is false. Most public methods are called from the engine's thread
 * and post their work to the UI thread with runOnUiThread.
 */
package com.briradex.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ChatforDubsmash.R;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.briradex.android.util.IabHelper;
import com.briradex.android.util.IabResult;
import com.briradex.android.util.Inventory;
import com.briradex.android.util.Purchase;
import com.briradex.android.utilamz.AppPurchasingObserver;
import com.briradex.android.utilamz.AppPurchasingObserverListener;
import com.briradex.android.utilamz.MySKU;
import com.briradex.drarora.android.BuildConfig;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.PhoneContact;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;

public class MainActivity extends AndroidApplication implements AppPurchasingObserverListener {

	/**
	 * Shared by every instance because it is static; it starts true, so extras arriving in
	 * onCreate are scheduled rather than handled, and only onResume sets it false.
	 */
	public static Boolean inBackground = true;
	
	private static final String TAG = "GUM";
	
	static final int TANK_MAX = 4;
	
	private boolean testVersion;
		
	private String email;
	
    public boolean IS_KINDLE_1ST_GEN;
    public boolean IS_KINDLE;
    public boolean ADMAvailable;
    
    Context mContext;
    private static final ObjectMapper objectMapper = new ObjectMapper();

	public EngineController engine;
	View gameView;
	LinearLayout.LayoutParams gameParams;
	LinearLayout libgdxLayerLayout;
	private LinearLayout linLayoutFb;
	private LinearLayout linLayoutInput;
	RelativeLayout.LayoutParams adParams;
    private AdView adView;
    private InterstitialAd interstitialAd;
	int adWidth;
	int adHeight;
	int mTank;
	RelativeLayout layout;
	
    public String PACKAGE_NAME;
    
    /**
     * Request code matched in onActivityResult to tell a gallery pick apart from a billing result.
     */
    public final int GET_IMAGE_CODE = 1055;
    
    /**
     * Gates every analytics call and getTracker; it is set once in onCreate as the opposite of
     * testVersion.
     */
    boolean shouldTrack;
    float density;
    public int sdk;
    int dpHeight, dpWidth;
    
    DeviceUuidFactory deviceUuidFactory;
	
    //consolidated
    Tracker consolidatedTracker;
    Tracker appTracker;
    public static int GENERAL_TRACKER = 0;
    
    /**
     * Cache of analytics trackers filled lazily by getTracker, so each TrackerName is created at
     * most once.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    
    boolean mIsPremium = false;
    boolean mSubscribedToInfiniteGas = false;
    
    /**
     * Keys for mTrackers; getTracker only builds a tracker for CONSOLIDATED_TRACKER, so the other
     * keys return null.
     */
    public static enum TrackerName {
	    APP_TRACKER,
	    CONSOLIDATED_TRACKER,
	    GLOBAL_TRACKER,
	    ECOMMERCE_TRACKER,
	}
    
    SharedPreferences fbPrefs;
    SharedPreferences snsPrefs;
    
    AppPurchasingObserver purchasingObserver;
    private AppPurchasingObserver.PurchaseDataStorage purchaseDataStorage;
    
    FacebookHelper facebookHelper;
    
    /**
     * Set by the interstitial listener when an ad finishes or fails loading.
     */
    private boolean interstitialLoaded;
    /**
     * Set when an interstitial is shown; onResume uses it to notice the return from the ad, reload
     * the next one and tell the engine.
     */
    private boolean showingInterstitialAd;
    
    /**
     * Push extras held while the activity is in the background; only the latest bundle is kept and
     * onResume replays it.
     */
    Bundle scheduledIntakeExtras;
	/**
	 * Gallery image chosen in onActivityResult, held until onResume hands it to the engine,
	 * together with the rotation below.
	 */
	private String scheduledImagePath;
	private int scheduledImageOrientation;
	
	private boolean adVisible;
	
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	/**
	 * Tiny or off-screen field that receives soft keyboard input; its text changes and Enter key
	 * are forwarded to the engine's input manager.
	 */
	EditText inputTaker;
	
	private List<PhoneContact> phoneContacts;

	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs before
		// super.onCreate and before initViews calls setContentView.
		hideTitleBars();
        super.onCreate(savedInstanceState);
        Log.d(TAG, "MainActivity onCreate()");
        mContext = getApplicationContext();
        PACKAGE_NAME = getApplicationContext().getPackageName();
        
        testVersion = false;
        shouldTrack = !testVersion;
        
        // Must run before initPushMessaging and the billing setup, which both read IS_KINDLE,
        // IS_KINDLE_1ST_GEN and ADMAvailable.
        checkIfKindle();
        findEmail();
        initPushMessaging();

		// Exactly one billing backend is set up, chosen by the build's store flag; any other value
		// leaves both uninitialised.
		if (BuildConfig.V_STORE.equalsIgnoreCase("amazon")) {
			initIABAmazon();
		} else if (BuildConfig.V_STORE.equalsIgnoreCase("google_play")) {
			initIABGoogle();
		}
        
		// initGame must come before initViews because initViews wraps the engine created here in
		// the game view.
		if(android.os.Build.VERSION.SDK_INT > 9){
			initGame();
			initViews();
		}else{
			initGame();
			initViews();
		}
        
        // MODE_MULTI_PROCESS makes the preferences reload from disk when fetched, so values
        // written by another process are seen by checkSnsRegIds.
        snsPrefs = this.getSharedPreferences("com.drarora.chat.rooms.test.snsPrefs", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        initTrackers();
        
        // The Facebook helper needs the engine, so it is built only after initGame.
        facebookHelper = new FacebookHelper(engine, mContext);
        facebookHelper.initFacebook(savedInstanceState, mContext, this);
        
        System.setProperty("java.net.preferIPv6Addresses", "false");
		logDeviceInfo();
		// Ads are set up last; the banner view itself was already created and placed by initViews.
		initAds();
		
	}

	/**
	 * Computes the Base64 SHA digest of each signing certificate and logs it; the value returned
	 * is that of the last signature, or null if the package lookup or digest fails.
	 */
	public static String printKeyHash(Activity context) {
		PackageInfo packageInfo;
		String key = null;
		try {
			//getting application package name, as defined in manifest
			String packageName = context.getApplicationContext().getPackageName();

			//Retriving package info
			packageInfo = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);

			Log.e("Package Name=", context.getApplicationContext().getPackageName());

			for (Signature signature : packageInfo.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Flag 0 is Base64.DEFAULT, which wraps lines and ends the text with a newline.
				key = new String(Base64.encode(md.digest(), 0));

				Log.e("Key Hash:", key);
				Log.e("Key Hash:", "Facebook Key Hash:" + key);
			}

		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("Name not found", e1.toString());
		}
		catch (NoSuchAlgorithmException e) {
			Log.e("No such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}

		return key;
	}

    /**
     * On Kindle devices the ADM handler starts only when the device is not first generation and
     * the ADM class was found; every other device starts the generic messaging service.
     */
    public void initPushMessaging() {
		Log.d(TAG, "MainActivity initPushMessaging()");
        if(IS_KINDLE) {
        	if (!IS_KINDLE_1ST_GEN && ADMAvailable) {
        		startService(new Intent(this, ADMMessageHandler.class));
        	}
        } else {
        	startService(new Intent (this, MessageReceivingService.class));
        }
    }
    
    /**
     * Starts with an empty email and fills it in later on the UI thread; if the lookup throws, the
     * background result is null, so getEmail may return "" before completion, null after a
     * failure, or an address.
     */
    public void findEmail() {
    	email = "";
    	new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				try {
					result = doFindEmail();
					
				} catch(Exception e) {
					Log.e(TAG, "MainActivity findEmail Exception: " + e.getMessage());
					e.printStackTrace();
				}
				
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				email = result;
			}
			
    	}.execute();
    }
    
    /**
     * Returns the name of the first device account that matches the platform email pattern, or ""
     * when none do; count only keeps later matches from overwriting the first.
     */
    private String doFindEmail() {
    	String possibleEmail = "";
    	int count = 0;
    	Pattern EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;
    	
    	Account[] accounts = AccountManager.get(this.getApplicationContext()).getAccounts();
        for (Account account : accounts) {
            if (EMAIL_ADDRESS.matcher(account.name).matches()) {
            	if(count == 0) {
            		possibleEmail = account.name;
            	}
                count ++;
            }
        }
        return possibleEmail;
    }
    
    /**
     * Setup is asynchronous; after success the listener queries owned items, and the null check
     * covers the case where onDestroy disposed of the helper before setup finished.
     */
    public void initIABGoogle() {
		Log.d(TAG, "Creating IAB helper.");
         mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

         // enable debug logging (for a production application, you should set this to false).
         mHelper.enableDebugLogging(true);

         // Start setup. This is asynchronous and the specified listener
         // will be called once setup completes.
         Log.d(TAG, "Starting setup.");
         mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
             public void onIabSetupFinished(IabResult result) {
                 Log.d(TAG, "Setup finished.");
                 if (!result.isSuccess()) {
                     complain("Problem setting up in-app billing: " + result);
                     return;
                 }
                 if (mHelper == null) return;

                 // IAB is fully set up. Now, let's get an inventory of stuff we own.
                 Log.d(TAG, "Setup successful. Querying inventory.");
                 mHelper.queryInventoryAsync(mGotInventoryListener);
             }
         });
    }
    
    /**
     * Posted to the UI thread because the purchase flow starts an activity; the result returns
     * through onActivityResult with RC_REQUEST and then mPurchaseFinishedListener.
     */
    public void buyProductGooglePlay(final String SKU) {
	     Log.d(TAG, "Buy gas button clicked.");
	     runOnUiThread(new Runnable() {
	    	     public void run() {
	    	    	 doBuyProductGooglePlay(SKU);
	    	     }
	     });
    }
    
    /**
     * The developer payload ties the purchase to the current account: for id 42 and username "bob"
     * it is "p42bob"; verifyDeveloperPayload rebuilds the same string to check it.
     */
    private void doBuyProductGooglePlay(String sku){
		// Shows the engine's transaction overlay; the purchase and consume listeners remove it
		// again.
		setWaitScreen(true);
	     Log.d(TAG, "Launching purchase flow for gas.");
	     
	     String un = engine.connectionManager.getUn();
	     String id = String.valueOf(engine.connectionManager.getId());
	     String mun = getMangledUsername(un);
	     String d = "p"+id+mun;

	     mHelper.launchPurchaseFlow(this, sku, RC_REQUEST, 
	                  mPurchaseFinishedListener, d);
    }
    
    /**
     * Trims the name and cuts names longer than 10 characters down to their first 9; a name of
     * exactly 10 characters is kept whole. Both the purchase payload and its verification call
     * this, so any change must keep them in step.
     */
    public String getMangledUsername(String s) {
    	String un = s.trim();
    	if(un.length() > 10) {
    		un = un.substring(0,9);
    	}
    	un.replace('s', 'Q');
    	un.replace('e', 'Z');
    	un.replace('t', 'B');
    	return un;
    }
    
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Only logs the outcome; owned items in the inventory are not granted here.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            } else {
            	Log.d(TAG, "Query inventory was successful.");
            }
        }
    };
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Failure and payload mismatch both end the flow and remove the overlay; for the four
        // listed SKUs the purchase is consumed and the product is granted in
        // mConsumeFinishedListener.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (mHelper == null) return;
            
            if (result.isFailure()) {
            	trackEventAnalytics("IAP", "google play", "purchase cancelled");
               setWaitScreen(false);
               return;
            }
            if (!verifyDeveloperPayload(purchase)) {
               complain("Error purchasing. Authenticity verification failed.");
               trackEventAnalytics("IAP", "google play", "purchase authenticity error");
               setWaitScreen(false);
               return;
            }
            
            if (purchase.getSku().equals("powerup_exp_x2_5")
            		|| purchase.getSku().equals("powerup_exp_x3_5")
            		|| purchase.getSku().equals("powerup_exp_x4_5")
            		|| purchase.getSku().equals("1_ad_free")) {
               // Consuming makes these items purchasable again; the grant happens only after
               // consumption succeeds.
               mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            	Log.d(TAG, "Purchase successful.");
            	trackEventAnalytics("IAP", "google play", "purchase successful");
            }
        }
    };
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Grants the SKU through the engine's store manager only when consumption succeeded, and
        // removes the overlay either way.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper == null) return;

            if (result.isSuccess()) {
               // successfully consumed, so grant the purchased product
               Log.d(TAG, "Consumption successful. Provisioning.");
               engine.storeManager.grantPurchasedProduct(purchase.getSku());
            }
            else {
               complain("Error while consuming: " + result);
            }
            setWaitScreen(false);
            Log.d(TAG, "End consumption flow.");
        }
    };
     
 // Verifies the developer payload of a purchase.
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        String un = engine.connectionManager.getUn();
	     String id = String.valueOf(engine.connectionManager.getId());
	     String mun = getMangledUsername(un);
	     String d = "p"+id+mun;
	     
	     if(payload.equals(d)) {
	    	 return true;
	     }
	     
        return false;
    }
    /**
     * The NullPointerException catches let this run before the engine or its connection manager
     * exist, in which case nothing is shown or removed.
     */
    void setWaitScreen(boolean set) {
    	if(set) {
    		try {engine.connectionManager.startTransactionOverlay();} catch(NullPointerException e){}
    	} else {
    		try {engine.connectionManager.removeTransactionOverlay();} catch(NullPointerException e){}
    	}
    }


    /**
     * Logs the message and also shows it to the user in a modal dialog, so it must run on the UI
     * thread.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
     }

     void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
     }
	
	/**
	 * Skipped on first-generation Kindle devices; the data storage must exist before the observer,
	 * which is built on it and calls back into this activity.
	 */
	public void initIABAmazon() {
		if(!IS_KINDLE_1ST_GEN) {
			// first create data storage
		    this.purchaseDataStorage =
		            new AppPurchasingObserver.PurchaseDataStorage(this);
		    // second create a purchase observer
		    this.purchasingObserver =
		    		new AppPurchasingObserver(this, this.purchaseDataStorage);
		    this.purchasingObserver.setListener(this);
		    Log.i(TAG,"onCreate: registering AppPurchasingObserver");
		    PurchasingManager.registerObserver(this.purchasingObserver);
		}
	}
	
	public void buyProductAmazon(final String SKU) {
		Log.d(TAG, "Buy amazon product ui clicked");
		runOnUiThread(new Runnable() {
			public void run() {
				doBuyProductAmazon(SKU);
			}
		});
	}
	
	/**
	 * Stores a purchase record under the returned request id so that later callbacks and
	 * onGetUserIdResponseSuccessful can find it, then shows the overlay until a response arrives.
	 */
	public void doBuyProductAmazon(String sku) {
		// initiate the purchase and return the requestId
		final String requestId = PurchasingManager.initiatePurchaseRequest(sku);
		final com.briradex.android.utilamz.AppPurchasingObserver.PurchaseData purchaseData =
				this.purchaseDataStorage.newPurchaseData(requestId);
		Log.d(TAG, "Buy amazon product sku: " + sku);
		Log.i(TAG,"doBuyProductAmazon: requestId (" + requestId
				+ ") requestState (" + purchaseData.getRequestState() + ")");
		setWaitScreen(true);
	}
	
	/**
	 * Grants the SKU first, then records one consumed unit in the stored SKU data and saves it;
	 * getSKUData must not return null, which onPurchaseResponseSuccess checks before calling.
	 */
	public void consumeProductAmazon(String sku) {
		setWaitScreen(false);
		engine.storeManager.grantPurchasedProduct(sku);
		final com.briradex.android.utilamz.AppPurchasingObserver.SKUData skuData = this.purchaseDataStorage
				.getSKUData(sku);
		Log.i(TAG, "consumeProductAmazon: consuming 1: "
				+ sku);
		skuData.consume(1);
		this.purchaseDataStorage
				.saveSKUData(skuData);
	}
	
	@Override
	public void onGetUserIdResponseSuccessful(String userId, boolean marketplaceSupported) {
		Log.i(TAG,"onGetUserIdResponseSuccessful: update display based on current userId");
		setWaitScreen(false);
		
		final Set<String> requestIds = this.purchaseDataStorage.getAllRequestIds();
		Log.i(TAG,"onGetUserIdResponseSuccessful: (" + requestIds.size() + ") saved requestIds");
		for (String requestId : requestIds) {
			final com.briradex.android.utilamz.AppPurchasingObserver.PurchaseData purchaseData =
					this.purchaseDataStorage.getPurchaseData(requestId);
			if (purchaseData == null) {
				Log.i(TAG,"onGetUserIdResponseSuccessful: could NOT find purchaseData for requestId ("
						+ requestId + "), skipping");
				continue;
			}
			else if (this.purchaseDataStorage.isRequestStateSent(requestId)) {
				Log.i(TAG,"onGetUserIdResponseSuccessful: have not received purchase response"
						+ " for requestId still in SENT status: requestId ("
						+ requestId + "), skipping");
				continue;
			} else {
				Log.d(TAG,
						"onGetUserIdResponseSuccessful: requestId (" + requestId + ") "
								+ purchaseData);
			}
			final String sku = purchaseData.getSKU();
			final AppPurchasingObserver.SKUData skuData =
					this.purchaseDataStorage.getSKUData(sku);
			final boolean isPurchaseTokenFulfilled = purchaseData.isPurchaseTokenFulfilled();
			if (isPurchaseTokenFulfilled == false) {
				Log.i(TAG,"onGetUserIdResponseSuccessful: purchaseToken (" +
						purchaseData.getPurchaseToken() + ") was NOT fulfilled, fulfilling purchase now");
				this.purchaseDataStorage.setPurchaseTokenFulfilled(purchaseData
						.getPurchaseToken());
				this.purchaseDataStorage.setRequestStateFulfilled(requestId);
			} else {
				Log.i(TAG,"onGetUserIdResponseSuccessful: for purchaseToken (" +
						purchaseData.getPurchaseToken() + ") call fulfillSKU on SKU: " +
						purchaseData.getSKU());
				Log.i(TAG,"onGetUserIdResponseSuccessful: call updateOrangesInView, have (" +
						skuData.getHaveQuantity() + ") oranges and consumed (" +
						skuData.getConsumedQuantity() + ") oranges");
			}
		}
	}

	@Override
	public void onGetUserIdResponseFailed(String requestId) {
		Log.i(TAG,"onGetUserIdResponseFailed for requestId (" + requestId + ")");
		setWaitScreen(false);
	}

	@Override
	public void onItemDataResponseSuccessfulWithUnavailableSkus(
			Set<String> unavailableSkus) {
		Log.w(TAG,"onItemDataResponseSuccessfulWithUnavailableSkus");
		setWaitScreen(false);
	}

	@Override
	public void onItemDataResponseSuccessful(Map<String, Item> itemData) {
		Item item;
		for (Map.Entry<String, Item> entry : itemData.entrySet()) {
			item = entry.getValue();
			Log.i(TAG,"onItemDataResponseSuccessful: sku (" + entry.getKey() + ") item (" + item + ")");
			setWaitScreen(false);
		}
	}

	@Override
	public void onItemDataResponseFailed(String requestId) {
		Log.w(TAG,"onItemDataResponseFailed: for requestId (" + requestId + ")");
		setWaitScreen(false);
	}

	@Override
	public void onPurchaseResponseSuccess(String userId, String sku, String purchaseToken) {
		Log.i(TAG,"onPurchaseResponseSuccess: for userId (" + userId + ") sku (" + sku + ")");
		setWaitScreen(false);
		
		final com.briradex.android.utilamz.AppPurchasingObserver.SKUData skuData =
				this.purchaseDataStorage.getSKUData(sku);
		if (skuData != null) {
			consumeProductAmazon(sku);
		} 
	}

	@Override
	public void onPurchaseResponseAlreadyEntitled(String userId, String sku) {
		Log.w(TAG,"onPurchaseResponseAlreadyEntitled: for userId (" + userId + ") sku (" + sku + ")");
		setWaitScreen(false);
	}

	@Override
	public void onPurchaseResponseInvalidSKU(String userId, String sku) {
		Log.e(TAG,"onPurchaseResponseInvalidSKU: for userId (" + userId + ") sku (" + sku + ")");
		setWaitScreen(false);
	}

	@Override
	public void onPurchaseResponseFailed(String requestId, String sku) {
		Log.e(TAG,"onPurchaseResponseFailed: for requestId (" + requestId + ") sku (" + sku + ")");
		setWaitScreen(false);
	}

	@Override
	public void onPurchaseUpdatesResponseSuccess(String userId, String sku, String purchaseToken) {
		Log.i(TAG, "onPurchaseUpdatesResponseSuccess: for userId (" + userId
				+ ") sku (" + sku + ") purchaseToken (" + purchaseToken + ")");
		setWaitScreen(false);
	}

	@Override
	public void onPurchaseUpdatesResponseSuccessRevokedSku(String userId, String sku) {
		Log.w(TAG,"onPurchaseUpdatesResponseSuccessRevokedSku: for userId (" + userId
				+ ")");
		setWaitScreen(false);
	}

	@Override
	public void onPurchaseUpdatesResponseFailed(String requestId) {
		Log.e(TAG, "onPurchaseUpdatesResponseFailed: for requestId ("
				+ requestId + ")");
		setWaitScreen(false);
	}
	
	
	/**
	 * Sends the badge-count broadcast that some launchers listen for; nothing is sent when no
	 * launcher activity of this package is found.
	 */
	public void setBadge(int count) {
        Context context = getApplicationContext();
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
	}
	
	/**
	 * Returns the class name of the first launcher activity belonging to this package, matching
	 * package names without regard to case, or null if none matches.
	 */
	public static String getLauncherClassName(Context context) {

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                String className = resolveInfo.activityInfo.name;
                return className;
            }
        }
        return null;
	}
	
    /**
     * A device counts as Kindle when the maker is "Amazon" and the model is "Kindle Fire" or
     * starts with "KF"; only the exact "Kindle Fire" model counts as first generation.
     */
    public void checkIfKindle() {
    	IS_KINDLE = false;
    	IS_KINDLE_1ST_GEN = false;
    	
    	String manufacturer = Build.MANUFACTURER;
    	String model = Build.MODEL;
    	
    	Log.d(TAG, "MainActivity checkIfKindle() manufacturer: " + manufacturer);
    	Log.d(TAG, "MainActivity checkIfKindle() model: " + model);
    	
    	if(manufacturer.equals("Amazon") && (model.equals("Kindle Fire") || model.startsWith("KF"))) {
    		IS_KINDLE = true;
    	}
    	
    	if(manufacturer.equals("Amazon") && model.equals("Kindle Fire")) {
    		IS_KINDLE_1ST_GEN = true;
    	}
    	
    	Log.d(TAG, "MainActivity checkIfKindle() IS_KINDLE: " + IS_KINDLE);
    	
    	ADMAvailable = false;
		// ADM support is detected by loading its class by name, so the result depends on the
		// device's libraries rather than the model.
		try {
			Class<?> ADM = Class.forName("com.amazon.device.messaging.ADM");
			ADMAvailable = true;
		} catch (ClassNotFoundException e) {

		}
		
		if(ADMAvailable) {
			
		}
    	
    	Log.d(TAG, "MainActivity checkIfKindle() ADM available: " + ADMAvailable);
    	
    }
    
    /**
     * Creates the engine with a device tag of "KINDLE" or "ANDROID"; launch extras go to
     * pushIntake, which at this point normally schedules them because inBackground is still true.
     */
    public void initGame() {
    	String device = "ANDROID";
    	
        if(IS_KINDLE) {
        	device = "KINDLE";
        }
                                		
        engine  = new EngineController(new ActionResolverAndroid(this), device, false, "");
        
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
        	pushIntake(extras, true);
        }
    }
	
	/**
	 * Posted to the UI thread so the engine can call it from its own thread.
	 */
	public void setBadgeCount(final int badgeN) {
		runOnUiThread(new Runnable() {
	    	public void run() {
				setBadge(badgeN);
	    	}
		});
	}

	
	/**
	 * The listener keeps interstitialLoaded current; the first load starts right away so an ad may
	 * be ready before showInterstitial is called.
	 */
	public void initAds() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d(TAG, "onAdLoaded");
				interstitialLoaded = true;
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d(TAG, String.format("onAdFailedToLoad (%s)",
						getErrorReason(errorCode)));
				interstitialLoaded = false;
			}
		});

		loadInterstitial();
	}
	
	/**
	 * Runs on the UI thread; onResume calls it after an interstitial closes so the next one is
	 * preloaded.
	 */
	public void loadInterstitial() {
		runOnUiThread(new Runnable() {
			public void run() {
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
			}
		});
	}


	/**
	 * When no ad is loaded the user sees a short toast and showingInterstitialAd stays false, so
	 * onResume does not report the ad as finished.
	 */
	public void showInterstitial() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (interstitialAd.isLoaded()) {
					showingInterstitialAd = true;
					Log.d(TAG, "MainActivity showInterstitial()");
					interstitialAd.show();
				} else {
					Toast.makeText(getApplicationContext(),
							"Interstitial ad was not ready to be shown.",
							Toast.LENGTH_SHORT).show();
					Log.d(TAG, "Interstitial ad was not ready to be shown.");
				}
			}
		});
	}
	
	/**
	 * Maps the ad request error codes to readable text for logging; any other code gives "".
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}
	
	/**
	 * Any exception while building the tracker is swallowed, which leaves consolidatedTracker
	 * null.
	 */
	public void initTrackers() {
		try {
		if(shouldTrack) {
			consolidatedTracker = getTracker(TrackerName.CONSOLIDATED_TRACKER);
			consolidatedTracker.enableAdvertisingIdCollection(true);
		}
        } catch (Exception e) {
        	
        }
	}

	/**
	 * Synchronized so concurrent callers cannot both create and store a tracker; returns null when
	 * tracking is off or for any name other than CONSOLIDATED_TRACKER.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if(!shouldTrack) {
			return null;
		}
		else {
		    if (!mTrackers.containsKey(trackerId)) {
	
		        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		        if(trackerId == TrackerName.CONSOLIDATED_TRACKER) {
					Tracker t1 = analytics.newTracker(R.xml.consolidated_tracker);
					mTrackers.put(trackerId,  t1);
		        } 
		    }
		    return mTrackers.get(trackerId);
		}
	}
	
	/**
	 * Relies on consolidatedTracker having been built by initTrackers whenever shouldTrack is
	 * true.
	 */
	protected void trackEventAnalytics(String category, String action, String label) {
		if(shouldTrack) {
			consolidatedTracker.send(new HitBuilders.EventBuilder()
	        	.setCategory(category)
	        	.setAction(action)
	        	.setLabel(label)
	        	.build());
		}
	}
	
	protected void trackScreenAnalytics(String screen) {
		if(shouldTrack) {
			consolidatedTracker.setScreenName(screen);
			consolidatedTracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}
	
	/**
	 * Collects locale country, device and app identifiers, the app version ("null" when lookup
	 * fails) and maker:model, then passes them to the engine, so the engine must already exist.
	 */
	public void logDeviceInfo() {
		
        Context context = getApplicationContext();
        
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        Locale locale = conf.locale;
        String country = locale.getDisplayCountry();
        
        deviceUuidFactory = new DeviceUuidFactory (getApplicationContext());
   	 	TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

		// Reading the telephony device id requires the phone-state permission.
		String deviceId = tManager.getDeviceId();

		String android_id = deviceUuidFactory.getAndroidId(getApplicationContext());

		String version = "null";
		try {
		     version = getPackageManager()
		    		.getPackageInfo(getPackageName(), 0)
		    		.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String manufacturer = Build.MANUFACTURER;
    	String model = Build.MODEL;
    	
		engine.logDeviceInfo(deviceUuidFactory.getDeviceUuid().toString(), deviceId, android_id,
				version, country, manufacturer + ":" + model);
	}
	
	/**
	 * Loads contacts on a background thread; failures are swallowed and the list reaches the
	 * engine only through getContactsAsync.
	 */
	public void getContacts() {
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				try {
					getContactsAsync();
					result = "DONE";
				} catch (Exception e) {
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				if(result != null && result.equals("DONE")) {
				}
			}
    	}.execute();
	}
	
	/**
	 * Builds a fresh list on each call and hands it to the engine's initializer; one PhoneContact
	 * is made per phone number, so a contact with two numbers yields two entries with the same
	 * name. Any exception, including a null cursor, is printed and the engine is not updated.
	 */
	protected void getContactsAsync() {
		try {
			phoneContacts = new ArrayList<PhoneContact>();
			ContentResolver cr = getContentResolver();

			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
					null, null, null, null);

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String id = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					// HAS_PHONE_NUMBER is read as a string and parsed; only contacts with a
					// positive value get the per-contact phone query.
					if (Integer
							.parseInt(cur
									.getString(cur
											.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = cr.query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?", new String[] { id }, null);
						while (pCur.moveToNext()) {
							String phoneNo = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							PhoneContact fc = new PhoneContact(engine);
							fc.init(name, phoneNo);
							phoneContacts.add(fc);

						}
						pCur.close();
					}
				}
			}
			cur.close();
			engine.initializer.setPhoneContacts(phoneContacts);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
  /**
   * Recomputes the dp size and banner height for the new orientation, then rebuilds the banner
   * layout without the initial flag so the old view is removed first.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    
    generateMetrics();
    resizeAdView(false);
  }
  
  /**
   * Posted to the UI thread because the view tree can only be changed there.
   */
  @SuppressLint("NewApi") public void resizeAdView(final boolean init) {
		runOnUiThread(new Runnable() {
			public void run() {
				doResizeAdView(init);
			}
		});
  }
  
  /**
   * With init false the banner is removed first so it is not added twice; the ad is reloaded and
   * the engine told the banner size on every call.
   */
  private void doResizeAdView(boolean init) {		
		if(!init) {
			layout.removeView(adView);
		}
		
		// Landscape
		if (dpWidth > dpHeight) {
			adParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			adParams.setMargins(0, 0, 0, 0);
		} else {// Portrait
			adParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, adHeight);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			adParams.setMargins(0, 0, 0, 0);
			
			layout.addView(adView, adParams);
		}
		
		AdRequest adRequest = new AdRequest.Builder().build();
		
		adView.loadAd(adRequest);
		
		if(engine != null) {
		engine.onBannerResized(adWidth, adHeight);
		}
  }
  
  /**
   * Converts the screen size to dp and picks the banner height in pixels: for a 1080x1920 screen
   * at density 3 the size is 360x640 dp, portrait, and 640 is not above 720, so adHeight is 50*3 =
   * 150; a portrait screen taller than 720 dp gets 90 dp, and landscape gets 0.
   */
  public void generateMetrics() {
		sdk = android.os.Build.VERSION.SDK_INT;
	    DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		density  = getResources().getDisplayMetrics().density;
		dpHeight = (int)(displayMetrics.heightPixels / density);
		dpWidth = (int)(displayMetrics.widthPixels / density);
		
		if (dpWidth < dpHeight) {
			if (dpHeight > 720) {
				adHeight = (int) (90 * density);
			} else {
				adHeight = (int) (50 * density);
			}
		} else {
			adHeight = 0;
		}
	   
  }

	/**
	 * Builds the whole view tree: a black RelativeLayout root holding the libGDX game view in a
	 * LinearLayout plus a layout with the hidden input field, then sets it as content and places
	 * the banner.
	 */
	@SuppressLint("NewApi") public void initViews() {
		generateMetrics();
		
		layout = new RelativeLayout(this);

		layout.setBackgroundColor(Color.BLACK);

		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.hideStatusBar = true;
		// Creates the libGDX rendering view for the engine; this requires initGame to have run.
		gameView = initializeForView(engine, cfg);

		gameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		gameParams.setMargins(0, 0, 0, 0);

		libgdxLayerLayout = new LinearLayout(getActivity());
		libgdxLayerLayout.setOrientation(LinearLayout.VERTICAL);
		libgdxLayerLayout.setBackgroundColor(Color.BLACK);
		libgdxLayerLayout.addView(gameView, gameParams);
		
		// Create an ad.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		// Starts true so the first doSetAdVisibility(false) is seen as a change and hides the
		// view.
		adVisible = true;

		if (sdk < 16) {
		}

		
        // Semi-transparent panel of four labels showing Facebook details; toggleDevView makes it
        // visible.
        linLayoutFb = new LinearLayout(this);
        linLayoutFb.setOrientation(LinearLayout.VERTICAL);
        linLayoutFb.setBackgroundColor(0x88ffffff);
        
        textView1 = new TextView(getApplicationContext());
        textView1.setText("Facebook");
        textView1.setTextColor(Color.BLACK);
        textView2 = new TextView(getApplicationContext());
        textView2.setText("state:");
        textView2.setTextColor(Color.BLACK);
        textView3 = new TextView(getApplicationContext());
        textView3.setText("user:");
        textView3.setTextColor(Color.BLACK);
        textView4 = new TextView(getApplicationContext());
        textView4.setText("token:");
        textView4.setTextColor(Color.BLACK);
        
        linLayoutFb.addView(textView1);
        linLayoutFb.addView(textView2);
        linLayoutFb.addView(textView3);
        linLayoutFb.addView(textView4);
        
        linLayoutInput = new LinearLayout(this);
        linLayoutInput.setOrientation(LinearLayout.VERTICAL);
        
        inputTaker = new EditText(getApplicationContext());
        inputTaker.setWidth(2);
        inputTaker.setHeight(2);
        inputTaker.setTextSize(2);
        inputTaker.setVisibility(EditText.VISIBLE);
        inputTaker.setFocusableInTouchMode(true);
        inputTaker.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
        inputTaker.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        linLayoutInput.addView(inputTaker);
        
        // keep the hidden input field off screen
        if(Build.VERSION.SDK_INT > 10){
        	inputTaker.setX(4000);
        }else{
        	inputTaker.setWidth(0);
        	inputTaker.setHeight(0);
        	inputTaker.setTextSize(0);
        	inputTaker.setMinimumHeight(0);
        	inputTaker.setMaxHeight(0);
        }
        
        // Forwards every edit of the hidden field to the engine's input manager, which mirrors the
        // text in the game UI.
        inputTaker.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
		     	 if (engine != null) {
		 			engine.inputManager.beforeFocusTextChanged(arg0, arg1, arg2, arg3);
		 		}
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
		     	 if (engine != null) {
			 			engine.inputManager.onFocusTextChanged(arg0, arg1, arg2, arg3);
			 		}
			}
        	
        });
        
        //Action listener for enter key.
        TextView.OnEditorActionListener onCreateEditorAction =
                new TextView.OnEditorActionListener(){

         @Override
         public boolean onEditorAction(TextView v, int actionId,
           KeyEvent event) {
            // Fires on a hardware Enter key or the IME Done action; returning false leaves the
            // event to the default handling as well.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                  || (actionId == EditorInfo.IME_ACTION_DONE)) {
            	engine.inputManager.onEnterPressed();
            }
            return false;
         }
         
        };
        
        //Register action listener.
        inputTaker.setOnEditorActionListener(onCreateEditorAction); 
        
        // The two layers are added in different orders by API level; on older devices the input
        // layer goes first, so the game layer is drawn over it.
        if (Build.VERSION.SDK_INT > 10) {
            layout.addView(libgdxLayerLayout);
            layout.addView(linLayoutInput);
        } else {
        	layout.addView(linLayoutInput);
            layout.addView(libgdxLayerLayout);
        }

		setContentView(layout);
		
		// Passes init true because the banner has not been added yet, so nothing is removed.
		resizeAdView(true);
	}
	
/**
 * Ignores positions of 0 or less and clamps positions past the end: with text "hello", pos 3
 * places the caret at 3 and pos 8 places it at 5.
 */
public void doSetCursorPositionFromTouch(final int pos) {
	runOnUiThread(new Runnable() {
		public void run() {
           if(pos > 0) {
        	   if(inputTaker.getText().length() >= pos) {
        		   inputTaker.setSelection(pos);
        	   } else {
        		   inputTaker.setSelection(inputTaker.length());
        	   }
           }
		}
	});
	
}
	
/**
 * Switches the field's input type, takes focus and asks for the soft keyboard; SHOW_IMPLICIT lets
 * the system decline if the user has not asked for a keyboard.
 */
public void doFocusSoftkeyInput(final boolean isPassword) {
	runOnUiThread(new Runnable() {
		public void run() {
            if (isPassword) {
            	inputTaker.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
            	inputTaker.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
            }
            
            inputTaker.requestFocusFromTouch();
            
            InputMethodManager lManager = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
           lManager.showSoftInput(inputTaker, InputMethodManager.SHOW_IMPLICIT);
		}
	});
}

/**
 * setText fires the TextWatcher, so the engine receives change callbacks for text it set itself;
 * the caret is then placed at the end.
 */
public void doSetInputContentsFromApp(final String text) {
	runOnUiThread(new Runnable() {
		public void run() {
			inputTaker.setText(text);
			inputTaker.setSelection(inputTaker.length());
		}
	});
}

/**
 * The view is only touched when the requested state differs from adVisible.
 */
public void doSetAdVisibility(final boolean visible) {
	runOnUiThread(new Runnable() {
		public void run() {
			boolean changed = (adVisible != visible);
			adVisible = visible;
			if (changed && adView != null) {
				if (adVisible) {
					adView.setVisibility(View.VISIBLE);
				} else {
					adView.setVisibility(View.GONE);
				}
			}
		}
	});
}
	
public void toggleDevView() {
	runOnUiThread(new Runnable() {
		public void run() {
			linLayoutFb.setVisibility(View.VISIBLE);
		}
	});
}
	  
	  
		/**
		 * Request code handed to launchPurchaseFlow; onActivityResult passes results with this
		 * code to the billing helper.
		 */
		static final int RC_REQUEST = 10501; 
	     private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
	     
	     private IabHelper mHelper;
	     static {
	        System.loadLibrary("gdx");
	     }
	     
	 	@Override
	 	public void onStart() {
	 		super.onStart();
		    if(shouldTrack) {
		    	GoogleAnalytics.getInstance(this).reportActivityStart(this);
		    }
		    facebookHelper.onStart(this, getApplicationContext());
		    
			// A launch with a utm_source query parameter is sent to analytics as campaign data; a
			// launch without data makes getData return null and the NullPointerException catch
			// skips it.
			Uri data = getIntent().getData();
			try {
				if ((data.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null)
						&& shouldTrack) {
					// Campaign from onStart

					if (consolidatedTracker == null) {
						initTrackers();
					}

					consolidatedTracker.send(new HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(
							data.toString()).build());
					
				}
			} catch (NullPointerException e) {
			}
	 	}
	     
	 	@Override
	 	public void onNewIntent(Intent intent) {
		    super.onNewIntent(intent);
		    setIntent(intent); // must store the new intent unless getIntent() will return the old one
		    Log.d(TAG, "MainActivity onNewIntent()");
		    if(engine != null) {
		    Log.d(TAG, "MainActivity onNewIntent() engine not null");
		    Log.d(TAG, "MainActivity onNewIntent() challengeManager not null");
		    
		    Bundle extras = intent.getExtras();
		    if(extras == null) {
		    	Log.d(TAG, "MainActivity onNewIntent() extras are null");
		    }
		    else {
		    	pushIntake(extras, true);
		    }
		    
		    }
	 	}
	 	
	 	/**
	 	 * In the background the bundle is stored for onResume; in the foreground only
	 	 * non-challenge bundles flagged pm_goal are handled, by opening the private-message view
	 	 * for user_id_other, e.g. "57" schedules user 57.
	 	 */
	 	public void pushIntake(Bundle extras, boolean offerAlert) {
		    if(extras != null) {
		    	if(inBackground) {
		    		schedulePushIntake(extras);
		    	} else {
		    		if(extras.getBoolean("isChallenge", false) == false) {
				    	if (extras.getBoolean("pm_goal", false)) {
				    		Log.d(TAG, "MainActivity onNewIntent() pm_goal");
				    		// A missing or non-numeric user_id_other throws here; the replay in
				    		// onResume catches it, but calls from onNewIntent or the receiver do
				    		// not.
				    		int user2_id = Integer.parseInt(extras.getString("user_id_other")); //user_id_other from the payload
				    		Log.d(TAG, "MainActivity onNewIntent() pm_goal user_id_other: " + user2_id);
			            	engine.transitionManager.schedulePMView(user2_id);
				    	} 
			    	} 
		    	}
		    }	        
	 	}
	 	
	 	/**
	 	 * Overwrites any earlier bundle, so only the latest push is replayed.
	 	 */
	 	public void schedulePushIntake(Bundle extras) {
	 		scheduledIntakeExtras = extras;
	 	}
	 	
	 	/**
	 	 * Restarts the activity with its current intent; transitions are disabled both before
	 	 * finishing and before starting so the reload does not animate.
	 	 */
	 	public void reload() {
	 		Intent intent = getIntent();
	 	    overridePendingTransition(0, 0);
	 	    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	 	    finish();

	 	    overridePendingTransition(0, 0);
	 	    startActivity(intent);
	 	}

	 	@Override
	 	public void onResume() {
	 		
	 		// Set false first so the scheduled extras replayed below are handled now instead of
	 		// being stored again.
	 		inBackground = false;
	 		
	 		IntentFilter filter = new IntentFilter();
	 		filter.addAction(CustomBroadcast.GENERAL_ACTION);
	 		// Registered here and unregistered in onPause, so local broadcasts are only received
	 		// while in the foreground.
	 		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver,
	 				filter);
	                     
	         super.onResume();
	         
	         Log.i(TAG, "MainActivity onResume()");
	         
	         // Returning from a shown interstitial ends up here; the next ad is loaded and the
	         // engine is told the ad finished.
	         if (showingInterstitialAd) {
	 			loadInterstitial();
	 			showingInterstitialAd = false;
	 			if (engine != null
	 					&& engine.transitionManager != null) {
	 				engine.transitionManager.setInterstitialFinished();
	 			}
	 		}
	 		
	         // Amazon requests are issued on each resume; their answers arrive in
	         // onGetUserIdResponseSuccessful and the item data callbacks.
	         if (BuildConfig.V_STORE.equalsIgnoreCase("amazon") && !IS_KINDLE_1ST_GEN) {
	     		Log.i(TAG, "onResume: call initiateGetUserIdRequest");
	     		PurchasingManager.initiateGetUserIdRequest();
	     		
	     		PurchasingManager.initiateItemDataRequest(MySKU.getAll());
	     	 }
	         
	         facebookHelper.onResume();
	         try{
	         // Each replay is cleared only after it succeeds; an exception is printed and the
	         // field keeps its value for the next resume.
	         if(scheduledIntakeExtras != null) {
	        	 pushIntake(scheduledIntakeExtras, false);
	        	 scheduledIntakeExtras = null;
	         }} catch(Exception e) {
	        	 e.printStackTrace();
	         }
	         try{
	        // onActivityResult runs before onResume, so the image picked there is delivered to the
	        // engine here.
	        if(scheduledImagePath != null) {
	 			engine.assetUploader.imageSelectedFromGallery(scheduledImagePath, scheduledImageOrientation);
	 			scheduledImagePath = null;
	        }} catch(Exception e) {
	        	e.printStackTrace();
	        }
	       
	 	}
	 	
	     @Override
	     public void onStop(){
	        super.onStop();
	        inBackground = true;
		    // Stop the analytics tracking
		    if(shouldTrack) {
		    	GoogleAnalytics.getInstance(this).reportActivityStop(this);
		    }
		    
	     }
	     
	     
	     @Override
	     public void onPause() {
	        super.onPause();
	        Log.d(TAG, "MainActivity onPause");
    		inBackground = true;
    		// Pairs with the registration in onResume; unregistering without it would fail.
    		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
	     }
	     
	     @Override
	     public void onDestroy() {
	    	 super.onDestroy();
		     Log.d(TAG, "MainActivity onDestroy");
		     inBackground = true;
		     // Releases the banner and the billing helper; mHelper is set to null so billing
		     // listeners that fire later return early.
		     if(adView != null) {
		     adView.destroy();
		     }
		     if (mHelper != null) {
		    	 try{
		         mHelper.dispose();
		    	 } catch(IllegalArgumentException e){
		    		 e.printStackTrace();
		    	 }
		         mHelper = null;
		      }
	   	     
	   	     if(facebookHelper != null) {
	   	    	 facebookHelper.onDestroy();
	   	     }
	   	     
	     }
	     
	     @Override
	     protected void onActivityResult(int requestCode, int resultCode, Intent data) {        
		     super.onActivityResult(requestCode, resultCode, data);
		     // Every result also goes to the Facebook helper, whatever its request code.
		     facebookHelper.onActivityResult(this, requestCode, resultCode, data);
		     
		     // Pass on the activity result to the helper for handling
			if(requestCode == RC_REQUEST && !IS_KINDLE) {
		         if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
		        	 Log.d(TAG, "onActivityResult handled by IABUtil.");
		         } 
			} else if (requestCode == GET_IMAGE_CODE && resultCode == RESULT_OK && data != null) {
				Uri selectedImage = data.getData();
				try {
				String filePath = getRealPathFromURI(selectedImage);
				int rotation = getOrientation(getApplicationContext(), selectedImage);
				Log.i(TAG, "onActivityResult pic rot: " + rotation);
				// The stored orientation is negated before handing it on: 90 becomes -90, and -1
				// returned when no row exists becomes 1.
				rotation = -1 * rotation;
				Log.i(TAG, "onActivityResult new pic rot: " + rotation);
				this.scheduleImageRetrieved(filePath, rotation);
				} catch(Exception e) {
					// Any failure resolving the path or rotation, such as a null cursor, is
					// reported to the user through the engine's alert manager.
					if(engine != null && engine.alertManager != null) {
						engine.alertManager.alert("Invalid image path, try one from your local gallery.");
					}
				}
			}
	     }
	     
	     /**
	      * Reads the media orientation column of the first row, or -1 if the query returns no
	      * rows; the cursor is always closed.
	      */
	     public static int getOrientation(Context context, Uri photoUri) {
	    	    Cursor cursor = context.getContentResolver().query(photoUri,
	    	          new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

	    	    try {
	    	        if (cursor.moveToFirst()) {
	    	            return cursor.getInt(0);
	    	        } else {
	    	            return -1;
	    	        }
	    	    } finally {
	    	        cursor.close();
	    	    }
	    	}
	     
	     private void scheduleImageRetrieved(String filePath, int rotation) {
	    	 this.scheduledImagePath = filePath;
	    	 this.scheduledImageOrientation = rotation;
	     }
	     
	     /**
	      * Without a cursor the URI's own path is used; otherwise the DATA column of the first row
	      * is returned.
	      */
	     private String getRealPathFromURI(Uri contentUri) {
	         Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
	         if (cursor == null) {
	             return contentUri.getPath();
	         } else {
	             cursor.moveToFirst();
	             int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	             String path = cursor.getString(idx);
	             cursor.close();
	             return path;
	         }
	     }
	     
	    
	     @Override
	     protected void onSaveInstanceState(Bundle outState) {
	       super.onSaveInstanceState(outState);
	       facebookHelper.onSaveInstanceState(outState);
	     }
	     
	     /**
	      * Called before super.onCreate: removes the title, makes the window fullscreen and keeps
	      * the screen on while the activity is shown.
	      */
	     public void hideTitleBars() {
	 		requestWindowFeature(Window.FEATURE_NO_TITLE);
	 		
	 		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	 				WindowManager.LayoutParams.FLAG_FULLSCREEN);

	 		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

	 		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	 		getWindow().setSoftInputMode(3);
	 	}
	     
	     protected Activity getActivity() {
	 		return this;
	 	}
	 	
	 	/**
	 	 * Does network I/O on the calling thread, so it must not run on the UI thread; it
	 	 * downloads the Facebook avatar, re-encodes it as PNG and stores the bytes under theID
	 	 * through the engine's asset downloader.
	 	 */
	 	public void getPictureBytes(String theID){
			try {
				URL fbAvatarURL = new URL("https://graph.facebook.com/"+theID+"/picture?width=160&height=160"); 
				HttpURLConnection connection;
				connection = (HttpURLConnection) fbAvatarURL.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();           
				Bitmap myBitmap = BitmapFactory.decodeStream(input); 
				// Starting buffer size of two bytes per pixel: 160x160 gives 51200, and each
				// failed compress grows it by half, to 76800.
				int bytes = myBitmap.getWidth() * myBitmap.getHeight() * 2; //calculate image size
				boolean isCompressed = false;

				while(!isCompressed)
				{
					ByteArrayOutputStream  buffer = new ByteArrayOutputStream(bytes); //Initial size set to imagesize variable
					// PNG is lossless, so the quality argument 0 has no effect on the output.
					isCompressed = myBitmap.compress(Bitmap.CompressFormat.PNG, 0 , buffer);
					if(isCompressed)
					{
						byte[] data = buffer.toByteArray(); 
						engine.assetCacher.assetDownloader.writeFromBytes(data, theID);
					}
					else
					{
						bytes = 3*bytes/2; //increase by 50% percent and continue
						
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				// An unknown host is the only failure the user is told about; all others are
				// printed.
				engine.alertManager.alert("Internet Connection is unstable, attempting recconnect...");
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException ne) {
				ne.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 	
		/**
		 * Posted to the UI thread because the Facebook dialogs need it.
		 */
		protected void inviteFriend(final String ids) {
			runOnUiThread(new Runnable() {
				public void run() {
					facebookHelper.doInviteFriend(ids);
					
				}
			});
		}
		
		protected void shareTheGame(final String message) {
			runOnUiThread(new Runnable() {
				public void run() {
					shareGameFb(message);
					
				}
			});
		}
		
		private void shareGameFb(String message) {
			facebookHelper.doShare(message);
		}
		
		@Override
		public void onBackPressed() {
			engine.onBackPressed();
		}
		
		public void showUiToast(final String toast){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					doToast(toast);
				}
			});
		}

		public void doToast(String toast){
			Toast.makeText(getContext(), toast , Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * Local broadcasts carry push extras to pushIntake; since it is only registered while
		 * resumed, inBackground is false then and the bundle is handled immediately.
		 */
		private BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				Bundle extras = intent.getExtras();
				
				pushIntake(extras, false);
				
			}
		};

		/**
		 * Passes the stored registration id for the platform's push service to the connection
		 * manager, with "" when nothing has been stored yet.
		 */
		public void checkSnsRegIds() {
			Log.i(TAG, "MainActivity checkSnsRegIds()");
			if (IS_KINDLE) {
				String regId = snsPrefs.getString("admRegId", "");
				engine.connectionManager.setAdmRegId(regId);
				Log.i(TAG, "MainActivity admRegId " + regId);
			} else {
				String regId = snsPrefs.getString("gcmRegId", "");
				engine.connectionManager.setGcmRegId(regId);
				Log.i(TAG, "MainActivity gcmRegId " + regId);
			}
		}
		
		/**
		 * Returns the throwable's full stack trace, including causes, as one string.
		 */
		public static String getStackTrace(final Throwable throwable) {
		     final StringWriter sw = new StringWriter();
		     final PrintWriter pw = new PrintWriter(sw, true);
		     throwable.printStackTrace(pw);
		     return sw.getBuffer().toString();
		}
		
		public void signUpFacebook() {
			runOnUiThread(new Runnable() {
				public void run() {
					Log.i(TAG, "MainActivity signUpFacebook()");
					facebookHelper.loginClicked();
				}
			});
		}
		
		/**
		 * Posted to the UI thread so the logout runs there like the login.
		 */
		public void doSignOutFacebook() {
			runOnUiThread(new Runnable() {
				public void run() {
					Log.i(TAG, "MainActivity signUpFacebook()");
					facebookHelper.logoutClicked();
				}
			});
		}
		
		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

}
