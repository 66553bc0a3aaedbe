package com.briradex.android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by SKU, as found by IabHelper.queryInventoryAsync.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
