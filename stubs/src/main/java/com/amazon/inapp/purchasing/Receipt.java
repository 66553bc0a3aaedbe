// Stand-in for Amazon In-App Purchasing API v1 (com.amazon.inapp.purchasing.Receipt): a bought SKU and
// its purchase token.
package com.amazon.inapp.purchasing;

public class Receipt
{
	private final String sku;
	private final String purchaseToken;

	public Receipt(String sku, String purchaseToken)
	{
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	public String getSku()
	{
		return sku;
	}

	public String getPurchaseToken()
	{
		return purchaseToken;
	}
}
