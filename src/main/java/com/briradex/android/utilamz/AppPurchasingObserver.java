package com.briradex.android.utilamz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingObserver;
import com.amazon.inapp.purchasing.Receipt;

import java.util.HashSet;
import java.util.Set;

/**
 * Turns Amazon IAP responses into AppPurchasingObserverListener calls. Each purchase request is kept in
 * PurchaseDataStorage from the moment it is sent; a successful one gets its SKU and purchase token and
 * adds one to the SKU's quantity, a failed one is dropped.
 */
public class AppPurchasingObserver extends PurchasingObserver {
	private static final String TAG = "AppPurchasingObserver";

	public enum RequestState {
		SENT, RECEIVED, FULFILLED
	}

	private final PurchaseDataStorage dataStorage;
	private AppPurchasingObserverListener listener;

	public AppPurchasingObserver(Activity activity, PurchaseDataStorage dataStorage) {
		super(activity);
		this.dataStorage = dataStorage;
	}

	public void setListener(AppPurchasingObserverListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		Log.i(TAG, "onSdkAvailable: isSandboxMode (" + isSandboxMode + ")");
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
		Log.i(TAG, "onGetUserIdResponse: requestId (" + response.getRequestId() + ") status ("
				+ response.getUserIdRequestStatus() + ")");
		if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			// API v1 names no marketplace: an answer with a user id means the store serves this user.
			listener.onGetUserIdResponseSuccessful(response.getUserId(), true);
		} else {
			listener.onGetUserIdResponseFailed(response.getRequestId());
		}
	}

	@Override
	public void onItemDataResponse(ItemDataResponse response) {
		Log.i(TAG, "onItemDataResponse: requestId (" + response.getRequestId() + ") status ("
				+ response.getItemDataRequestStatus() + ")");
		switch (response.getItemDataRequestStatus()) {
		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
			listener.onItemDataResponseSuccessfulWithUnavailableSkus(response.getUnavailableSkus());
			// the available items follow
		case SUCCESSFUL:
			listener.onItemDataResponseSuccessful(response.getItemData());
			break;
		default:
			listener.onItemDataResponseFailed(response.getRequestId());
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		String requestId = response.getRequestId();
		String userId = response.getUserId();
		Log.i(TAG, "onPurchaseResponse: requestId (" + requestId + ") status ("
				+ response.getPurchaseRequestStatus() + ")");
		if (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			Receipt receipt = response.getReceipt();
			String sku = receipt.getSku();
			dataStorage.setPurchaseReceived(requestId, sku, receipt.getPurchaseToken());
			SKUData skuData = dataStorage.getSKUData(sku);
			if (skuData == null) {
				skuData = new SKUData(sku, 0, 0);
			}
			skuData.haveQuantity++;
			dataStorage.saveSKUData(skuData);
			listener.onPurchaseResponseSuccess(userId, sku, receipt.getPurchaseToken());
			return;
		}
		// a failed response names no SKU: report the one stored with the request, if any
		String sku = dataStorage.getPurchaseData(requestId).getSKU();
		dataStorage.removePurchaseData(requestId);
		switch (response.getPurchaseRequestStatus()) {
		case ALREADY_ENTITLED:
			listener.onPurchaseResponseAlreadyEntitled(userId, sku);
			break;
		case INVALID_SKU:
			listener.onPurchaseResponseInvalidSKU(userId, sku);
			break;
		default:
			listener.onPurchaseResponseFailed(requestId, sku);
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		String userId = response.getUserId();
		Log.i(TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId() + ") status ("
				+ response.getPurchaseUpdatesRequestStatus() + ")");
		if (response.getPurchaseUpdatesRequestStatus()
				== PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
			for (String sku : response.getRevokedSkus()) {
				listener.onPurchaseUpdatesResponseSuccessRevokedSku(userId, sku);
			}
			for (Receipt receipt : response.getReceipts()) {
				listener.onPurchaseUpdatesResponseSuccess(userId, receipt.getSku(), receipt.getPurchaseToken());
			}
		} else {
			listener.onPurchaseUpdatesResponseFailed(response.getRequestId());
		}
	}

	/**
	 * One purchase request: its state, and once received its SKU and purchase token.
	 */
	public static class PurchaseData {
		final String requestId;
		RequestState requestState;
		String sku;
		String purchaseToken;
		boolean purchaseTokenFulfilled;

		PurchaseData(String requestId, RequestState requestState) {
			this.requestId = requestId;
			this.requestState = requestState;
		}

		public RequestState getRequestState() {
			return requestState;
		}

		public String getSKU() {
			return sku;
		}

		public String getPurchaseToken() {
			return purchaseToken;
		}

		public boolean isPurchaseTokenFulfilled() {
			return purchaseTokenFulfilled;
		}

		public String toString() {
			return "requestState (" + requestState + ") sku (" + sku + ") purchaseToken (" + purchaseToken
					+ ") purchaseTokenFulfilled (" + purchaseTokenFulfilled + ")";
		}
	}

	/**
	 * Quantities of one consumable SKU: how many are held (bought, not yet consumed) and consumed.
	 */
	public static class SKUData {
		final String sku;
		int haveQuantity;
		int consumedQuantity;

		SKUData(String sku, int haveQuantity, int consumedQuantity) {
			this.sku = sku;
			this.haveQuantity = haveQuantity;
			this.consumedQuantity = consumedQuantity;
		}

		public void consume(int quantity) {
			haveQuantity -= quantity;
			consumedQuantity += quantity;
		}

		public int getHaveQuantity() {
			return haveQuantity;
		}

		public int getConsumedQuantity() {
			return consumedQuantity;
		}
	}

	/**
	 * Keeps PurchaseData by request id and SKUData by SKU in the app's SharedPreferences, so requests
	 * answered while the app was away are found again.
	 */
	public static class PurchaseDataStorage {
		private static final String REQUEST_IDS = "requestIds";
		private final SharedPreferences prefs;

		public PurchaseDataStorage(Activity activity) {
			prefs = activity.getSharedPreferences(activity.getPackageName() + ".purchaseDataStorage",
					Context.MODE_PRIVATE);
		}

		public Set<String> getAllRequestIds() {
			return new HashSet<String>(prefs.getStringSet(REQUEST_IDS, new HashSet<String>()));
		}

		public PurchaseData newPurchaseData(String requestId) {
			PurchaseData purchaseData = new PurchaseData(requestId, RequestState.SENT);
			savePurchaseData(purchaseData);
			return purchaseData;
		}

		public PurchaseData getPurchaseData(String requestId) {
			String key = "request." + requestId;
			String state = prefs.getString(key + ".state", null);
			if (state == null) {
				return null;
			}
			PurchaseData purchaseData = new PurchaseData(requestId, RequestState.valueOf(state));
			purchaseData.sku = prefs.getString(key + ".sku", null);
			purchaseData.purchaseToken = prefs.getString(key + ".token", null);
			purchaseData.purchaseTokenFulfilled = prefs.getBoolean("token." + purchaseData.purchaseToken, false);
			return purchaseData;
		}

		void savePurchaseData(PurchaseData purchaseData) {
			String key = "request." + purchaseData.requestId;
			Set<String> requestIds = getAllRequestIds();
			requestIds.add(purchaseData.requestId);
			prefs.edit().putStringSet(REQUEST_IDS, requestIds)
					.putString(key + ".state", purchaseData.requestState.name())
					.putString(key + ".sku", purchaseData.sku)
					.putString(key + ".token", purchaseData.purchaseToken).commit();
		}

		void removePurchaseData(String requestId) {
			String key = "request." + requestId;
			Set<String> requestIds = getAllRequestIds();
			requestIds.remove(requestId);
			prefs.edit().putStringSet(REQUEST_IDS, requestIds).remove(key + ".state").remove(key + ".sku")
					.remove(key + ".token").commit();
		}

		void setPurchaseReceived(String requestId, String sku, String purchaseToken) {
			PurchaseData purchaseData = new PurchaseData(requestId, RequestState.RECEIVED);
			purchaseData.sku = sku;
			purchaseData.purchaseToken = purchaseToken;
			savePurchaseData(purchaseData);
		}

		public boolean isRequestStateSent(String requestId) {
			return getPurchaseData(requestId).getRequestState() == RequestState.SENT;
		}

		public void setRequestStateFulfilled(String requestId) {
			PurchaseData purchaseData = getPurchaseData(requestId);
			purchaseData.requestState = RequestState.FULFILLED;
			savePurchaseData(purchaseData);
		}

		public void setPurchaseTokenFulfilled(String purchaseToken) {
			prefs.edit().putBoolean("token." + purchaseToken, true).commit();
		}

		public SKUData getSKUData(String sku) {
			String key = "sku." + sku;
			if (!prefs.contains(key + ".have")) {
				return null;
			}
			return new SKUData(sku, prefs.getInt(key + ".have", 0), prefs.getInt(key + ".consumed", 0));
		}

		public void saveSKUData(SKUData skuData) {
			String key = "sku." + skuData.sku;
			prefs.edit().putInt(key + ".have", skuData.haveQuantity)
					.putInt(key + ".consumed", skuData.consumedQuantity).commit();
		}
	}
}
