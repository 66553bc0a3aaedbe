// Plain stand-in for Amazon In-App Purchasing API v1 (com.amazon.inapp.purchasing.PurchasingManager), no
// store app behind it. Each initiate* call returns a fresh request id at once; its answer reaches the
// registered observer later, posted to the main looper (onSdkAvailable(true), sandbox mode, after
// registerObserver). It answers unpaid: a purchase comes back FAILED unless a test's own markPaid(sku)
// paid for that SKU, then SUCCESSFUL with a Receipt holding a fresh purchase token. The user is a sandbox
// user with a random id; the catalogue is empty, so item data lists every asked SKU as unavailable.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class PurchasingManager
{
	private static final Set<String> paid = new HashSet<String>();
	private static PurchasingObserver observer;
	private static String userId = UUID.randomUUID().toString();

	public static void registerObserver(PurchasingObserver purchasingObserver)
	{
		observer = purchasingObserver;
		post(() -> purchasingObserver.onSdkAvailable(true));
	}

	public static String initiateGetUserIdRequest()
	{
		String requestId = UUID.randomUUID().toString();
		GetUserIdResponse response = new GetUserIdResponse(requestId,
				GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId);
		PurchasingObserver o = observer;
		post(() -> o.onGetUserIdResponse(response));
		return requestId;
	}

	public static String initiateItemDataRequest(Set<String> skus)
	{
		String requestId = UUID.randomUUID().toString();
		ItemDataResponse response = new ItemDataResponse(requestId, skus.isEmpty()
				? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
				new HashMap<String, Item>(), new HashSet<String>(skus));
		PurchasingObserver o = observer;
		post(() -> o.onItemDataResponse(response));
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku)
	{
		String requestId = UUID.randomUUID().toString();
		// A SKU marked paid succeeds on every later request, each time with a new token; this
		// manager never answers INVALID_SKU or ALREADY_ENTITLED, which the real one gives for an
		// unknown SKU or an entitlement already owned.
		PurchaseResponse response = paid.contains(sku)
				? new PurchaseResponse(requestId, userId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
						new Receipt(sku, UUID.randomUUID().toString()))
				: new PurchaseResponse(requestId, userId, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		PurchasingObserver o = observer;
		post(() -> o.onPurchaseResponse(response));
		return requestId;
	}

	public static void markPaid(String sku)
	{
		paid.add(sku);
	}

	public static void reset()
	{
		paid.clear();
		observer = null;
		userId = UUID.randomUUID().toString();
	}

	private static void post(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
