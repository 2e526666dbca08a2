/*
 * Stand-in for the billing sample's product details: the product and its price.
 */
package com.elnomex.dialoguedoodle.inappbilling.util;

public class SkuDetails {

	private final String sku;
	private final String price;

	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
