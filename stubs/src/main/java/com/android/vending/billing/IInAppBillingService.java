// Stand-in for Google Play's in-app billing service interface (API version 3, the AIDL
// com.android.vending.billing.IInAppBillingService): only the calls IabHelper makes, with the same
// Bundle answers. No binder: the stand-in runs in-process, so no RemoteException either.
package com.android.vending.billing;

import android.os.Bundle;

public interface IInAppBillingService
{
	int isBillingSupported(int apiVersion, String packageName, String type);

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

	int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
