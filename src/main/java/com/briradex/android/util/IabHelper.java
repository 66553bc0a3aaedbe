package com.briradex.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the in-app billing service (API version 3) for one-time "inapp" items: setup, the owned
 * purchases, the purchase flow through the service's buy intent, and consumption. Listeners are called
 * on the main looper after the call that started the work has returned.
 *
 * Purchase signatures are not verified against the public key: the billing service here signs nothing,
 * so a purchase is checked only by its developer payload.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

	boolean mDebugLog = false;
	String mDebugTag = "IabHelper";
	boolean mDisposed = false;
	Context mContext;
	IInAppBillingService mService;
	Handler mHandler = new Handler(Looper.getMainLooper());

	// The purchase flow in progress: its request code, listener and developer payload
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;
	String mPurchasePayload;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// Binding: the billing service here is in-process and is reached directly.
		mService = InAppBillingService.bind(mContext);
		int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
		final IabResult result = response == BILLING_RESPONSE_RESULT_OK
				? new IabResult(response, "Setup successful.")
				: new IabResult(response, "Error checking for billing v3 support.");
		logDebug(result.toString());
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(result);
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		final IabResult result = queryPurchases(inv);
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
			}
		});
	}

	IabResult queryPurchases(Inventory inv) {
		logDebug("Querying owned items, item type: " + ITEM_TYPE_INAPP);
		Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = ownedItems.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return new IabResult(response, "Error refreshing inventory (querying owned items).");
		}
		ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
		try {
			for (String purchaseData : purchaseDataList) {
				inv.addPurchase(new Purchase(purchaseData));
			}
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Constructing buy intent for " + sku + ", item type: " + ITEM_TYPE_INAPP);
		Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
				ITEM_TYPE_INAPP, extraData);
		int response = buyIntentBundle.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			finishPurchase(listener, new IabResult(response, "Unable to buy item"), null);
			return;
		}
		PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
		logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		mPurchasePayload = extraData;
		try {
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			mPurchaseListener = null;
			finishPurchase(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/**
	 * Handles the activity result of the purchase flow; returns false when the request code is not
	 * the flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		if (resultCode == Activity.RESULT_CANCELED) {
			finishPurchase(listener, new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else if (data == null) {
			finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
		} else if (resultCode != Activity.RESULT_OK) {
			finishPurchase(listener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
		} else {
			int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			logDebug("Purchase data: " + purchaseData);
			if (responseCode != BILLING_RESPONSE_RESULT_OK) {
				finishPurchase(listener, new IabResult(responseCode, "Problem purchasing item."), null);
				return true;
			}
			Purchase purchase;
			try {
				purchase = purchaseData == null ? null : new Purchase(purchaseData);
			} catch (JSONException e) {
				purchase = null;
			}
			if (purchase == null) {
				finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE,
						"Failed to parse purchase data."), null);
			} else if (!purchase.getDeveloperPayload().equals(mPurchasePayload)) {
				finishPurchase(listener, new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Developer payload mismatch for sku " + purchase.getSku()), null);
			} else {
				finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			}
		}
		return true;
	}

	void finishPurchase(final OnIabPurchaseFinishedListener listener, final IabResult result, final Purchase purchase) {
		logDebug("Purchase finished: " + result);
		post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		logDebug("Consuming sku: " + purchase.getSku() + ", token: " + purchase.mToken);
		int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
		final IabResult result = response == BILLING_RESPONSE_RESULT_OK
				? new IabResult(response, "Successful consume of sku " + purchase.getSku())
				: new IabResult(response, "Error consuming sku " + purchase.getSku());
		post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void dispose() {
		logDebug("Disposing.");
		mDisposed = true;
		mService = null;
		mPurchaseListener = null;
	}

	// Listener calls go to the main looper; none is made once the helper is disposed.
	void post(final Runnable call) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed) {
					call.run();
				}
			}
		});
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(mDebugTag, msg);
		}
	}
}
