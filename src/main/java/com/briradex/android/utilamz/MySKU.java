package com.briradex.android.utilamz;

import java.util.HashSet;
import java.util.Set;

/**
 * The store's SKUs (as StoreManager names them), asked for in Amazon item data requests.
 */
public enum MySKU {
	AD_FREE("1_ad_free"),
	ADD_SOUNDS("1_add_sounds");

	private final String sku;

	MySKU(String sku) {
		this.sku = sku;
	}

	public static Set<String> getAll() {
		Set<String> all = new HashSet<String>();
		for (MySKU mySku : values()) {
			all.add(mySku.sku);
		}
		return all;
	}
}
