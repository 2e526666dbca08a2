/*
 * Stand-in for Google Play in-app billing (the IabHelper of the billing sample). Play
 * cannot be reached here, so the store answers unpaid: setup succeeds, no product is
 * offered, nothing is owned and every purchase fails. Only a test may offer products
 * or approve purchases. Like the real helper, it answers later, on the main thread.
 */
package com.elnomex.dialoguedoodle.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final Map<String, String> offeredPrices = new HashMap<String, String>();
	private static final Map<String, Purchase> ownedPurchases = new HashMap<String, Purchase>();
	private static boolean approvePurchases;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean disposed;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the store offers this product at this price. */
	public static void offerForTest(String sku, String price) {
		offeredPrices.put(sku, price);
	}

	/** For tests only: purchases are approved (true) or refused (false). */
	public static void approvePurchasesForTest(boolean approve) {
		approvePurchases = approve;
	}

	/** For tests only: back to the unpaid store. */
	public static void resetForTest() {
		offeredPrices.clear();
		ownedPurchases.clear();
		approvePurchases = false;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			if (querySkuDetails && moreSkus != null) {
				for (String sku : moreSkus) {
					if (offeredPrices.containsKey(sku)) {
						inventory.addSkuDetails(new SkuDetails(sku, offeredPrices.get(sku)));
					}
				}
			}
			for (Purchase purchase : ownedPurchases.values()) {
				inventory.addPurchase(purchase);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
						inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		Purchase purchase = null;
		IabResult result;
		synchronized (IabHelper.class) {
			if (disposed || !approvePurchases || !offeredPrices.containsKey(sku)) {
				result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase refused.");
			} else {
				purchase = new Purchase(sku, extraData);
				ownedPurchases.put(sku, purchase);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			}
		}
		final Purchase finalPurchase = purchase;
		final IabResult finalResult = result;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(finalResult, finalPurchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean owned;
		synchronized (IabHelper.class) {
			owned = ownedPurchases.remove(purchase.getSku()) != null;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, owned ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume")
						: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		disposed = true;
	}
}
