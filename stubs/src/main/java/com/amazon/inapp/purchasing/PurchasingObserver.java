// Stand-in for Amazon In-App Purchasing API v1 (com.amazon.inapp.purchasing.PurchasingObserver): the base
// class whose callbacks PurchasingManager delivers on the main looper.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class PurchasingObserver
{
	public PurchasingObserver(Context context)
	{
	}

	public abstract void onSdkAvailable(boolean isSandboxMode);

	public abstract void onGetUserIdResponse(GetUserIdResponse response);

	public abstract void onItemDataResponse(ItemDataResponse response);

	public abstract void onPurchaseResponse(PurchaseResponse response);

	public abstract void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);
}
