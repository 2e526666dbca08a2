/*
 * Stand-in for the billing sample's purchase: the product and the payload it was bought with.
 */
package com.elnomex.dialoguedoodle.inappbilling.util;

public class Purchase {

	private final String sku;
	private final String developerPayload;

	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
