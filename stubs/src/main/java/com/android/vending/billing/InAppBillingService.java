// Plain stand-in for Google Play's in-app billing service (what IInAppBillingService is bound to).
// IabHelper reaches it through bind(Context), in place of bindService with the service's BIND intent and
// IInAppBillingService.Stub.asInterface: nothing is registered, so the app's start runs it under
// Robolectric without test setup. It answers unpaid: the buy screen it hands out (BUY_INTENT) comes back
// cancelled unless a test's own markPaid(sku) paid for that SKU. A test plays the user with
// answerPurchase(), the activity result of the latest buy screen, and delivers it to the activity, e.g.
// shadowOf(activity).callOnActivityResult(requestCode, result.getResultCode(), result.getResultData()).
// A paid purchase is owned until consumed. Nothing is signed: the stand-in holds no Play key.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class InAppBillingService implements IInAppBillingService
{
	private static final int OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
	private static final Set<String> paid = new HashSet<String>();
	private static InAppBillingService instance;
	private Context context;
	private final Map<String, String> owned = new LinkedHashMap<String, String>(); // sku -> purchase data
	private final Map<String, String> tokens = new HashMap<String, String>(); // purchase token -> sku
	private String buySku, buyPackage, buyPayload;
	private int orders;

	public static IInAppBillingService bind(Context context)
	{
		if (instance == null)
		{
			instance = new InAppBillingService();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public static void markPaid(String sku)
	{
		paid.add(sku);
	}

	public static void reset()
	{
		paid.clear();
		instance = null;
	}

	public static Instrumentation.ActivityResult answerPurchase()
	{
		InAppBillingService service = instance;
		String sku = service.buySku;
		service.buySku = null;
		Intent data = new Intent();
		if (!paid.contains(sku))
		{
			data.putExtra("RESPONSE_CODE", USER_CANCELED);
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
		}
		String token = UUID.randomUUID().toString();
		Map<String, Object> purchase = new LinkedHashMap<String, Object>();
		purchase.put("orderId", "standin." + (++service.orders));
		purchase.put("packageName", service.buyPackage);
		purchase.put("productId", sku);
		purchase.put("purchaseTime", System.currentTimeMillis());
		purchase.put("purchaseState", 0);
		purchase.put("developerPayload", service.buyPayload);
		purchase.put("purchaseToken", token);
		String json = new JSONObject(purchase).toString();
		service.owned.put(sku, json);
		service.tokens.put(token, sku);
		data.putExtra("RESPONSE_CODE", OK);
		data.putExtra("INAPP_PURCHASE_DATA", json);
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
	}

	/**
	 * Answers OK whatever the version or type, where Play answers per version and type.
	 */
	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return OK;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle answer = new Bundle();
		if (owned.containsKey(sku))
		{
			answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
			return answer;
		}
		buySku = sku;
		buyPackage = packageName;
		buyPayload = developerPayload;
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		answer.putInt("RESPONSE_CODE", OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		// Only INAPP_PURCHASE_DATA_LIST is filled here, and the type and continuation token are
		// ignored; Play also returns INAPP_PURCHASE_ITEM_LIST and INAPP_DATA_SIGNATURE_LIST.
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		String sku = tokens.remove(purchaseToken);
		if (sku == null)
		{
			return ITEM_NOT_OWNED;
		}
		owned.remove(sku);
		return OK;
	}
}
