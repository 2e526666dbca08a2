/*
 * Runs the store screen where coin packs, ad removal and premium can be bought, and where a
 * one-time share bonus can be claimed. On create, a background task looks up the device's Google
 * account ID and stores it in TOKEN_PURCHASE. Only after that is the billing helper set up, the
 * inventory queried, and each product button priced and wired to buyItem. Each purchase passes
 * through mPurchaseFinishedListener, which checks its payload against TOKEN_PURCHASE. Coin packs
 * are then consumed and credited in mConsumeFinishedListener, while ad removal and premium set
 * persistent flags through AppUtils. Ad visibility follows the remove-ads flag and the network
 * state, both on resume and on every connectivity change.
 */
package com.elnomex.dialoguedoodle.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.elnomex.dialoguedoodle.R;
import com.elnomex.dialoguedoodle.constants.AppConstants;
import com.elnomex.dialoguedoodle.inappbilling.util.IabHelper;
import com.elnomex.dialoguedoodle.inappbilling.util.IabResult;
import com.elnomex.dialoguedoodle.inappbilling.util.Inventory;
import com.elnomex.dialoguedoodle.inappbilling.util.Purchase;
import com.elnomex.dialoguedoodle.utils.AppUtils;
import com.elnomex.dialoguedoodle.utils.ScoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves every product button and the popup OK button, telling them apart by view id.
 */
public class GetCoinsActivity extends BaseActivity implements android.view.View.OnClickListener {

	private static final String TAG = "GetCoinsActivity";
	/**
	 * Billing helper. It stays null until the account-ID task has finished, and becomes null again
	 * after onDestroy; the billing listeners check for null before using it.
	 */
	IabHelper mHelper;
	/**
	 * Static, so it is shared by every instance of this screen. onPostExecute replaces it with the
	 * account ID. It is then sent as the developer payload in buyItem and compared against in
	 * verifyDeveloperPayload.
	 */
	private static String TOKEN_PURCHASE = "11111987ddsp";

	/**
	 * Clickable purchase buttons. Each one gets this activity as its click listener only once the
	 * inventory query has found its product.
	 */
	Button getCoinsScreen_removeAds_btn;
	Button getCoinsScreen_premium_btn;
	Button getCoinsScreen_250Coins_btn;
	Button getCoinsScreen_600Coins_btn;
	Button getCoinsScreen_1200Coins_btn;
	Button getCoinsScreen_2500Coins_btn;
	Button getCoinsScreen_5000Coins_btn;
	Button getCoinsScreen_15000Coins_btn;
	
	/**
	 * Companion buttons used as labels. Each shows its product's store price, or "Unavailable".
	 */
	Button getCoinsScreen_removeAds;
	Button getCoinsScreen_premium;
	Button getCoinsScreen_250Coins;
	Button getCoinsScreen_600Coins;
	Button getCoinsScreen_1200Coins;
	Button getCoinsScreen_2500Coins;
	Button getCoinsScreen_5000Coins;
	Button getCoinsScreen_15000Coins;
	
	TextView getCoinsScreen_tvMiscOptionsLabel;
	TextView getCoinsScreen_tvBuyCoinsLabel;
	
	TextView getCoinsScreen_tvFreeOptionsLabel;
	
	
	/**
	 * Made visible only once the share bonus has been taken.
	 */
	TextView getCoins_alreadyTakenTextView;
	ShareButton shareButton;
	
	/**
	 * Button on the popup; onClick finishes the screen when it is tapped.
	 */
	Button btnPopupOk = null;
	
	/**
	 * On a failed query or a null inventory, the error popup is shown and the screen is closed,
	 * because no product can be priced. Otherwise, each of the eight products is enabled with its
	 * price if the store returned details for it. The premium and remove-ads flags in AppUtils are
	 * then rewritten from the purchases the store reports, so they follow the store's records
	 * every time this screen opens.
	 */
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (result.isFailure() || inventory == null) {
				if(AppConstants.ENABLE_LOGS)Log.v(TAG, "mQueryFinishedListener failed");
				showGeneralMessagePopup(AppConstants.MESSAGE_INVENTORY_ERROR);
				finish();
			} else {
				
				if(AppConstants.ENABLE_LOGS)Log.v(TAG, "mQueryFinishedListener success: " + inventory.toString());

				// Is the 250 coins pack available?
				if (inventory.getSkuDetails("com.elnomex.dialoguedoodle.coins250") != null) {
					getCoinsScreen_250Coins_btn.setEnabled(true);
					getCoinsScreen_250Coins_btn.setOnClickListener(GetCoinsActivity.this);					
					// getPrice returns the store's formatted price string, which is appended to
					// the label as is.
					getCoinsScreen_250Coins.setText("250 Coins for "+inventory.getSkuDetails("com.elnomex.dialoguedoodle.coins250").getPrice());
				} else {					
					getCoinsScreen_250Coins_btn.setEnabled(false);
					getCoinsScreen_250Coins.setText("Unavailable");
					
				}
				
				// Is the 600 coins pack available?
				if (inventory.getSkuDetails("com.elnomex.dialoguedoodle.coins600") != null) {
					getCoinsScreen_600Coins_btn.setEnabled(true);
					getCoinsScreen_600Coins_btn.setOnClickListener(GetCoinsActivity.this);					
					getCoinsScreen_600Coins.setText("600 coins for "+inventory.getSkuDetails("com.elnomex.dialoguedoodle.coins600").getPrice());
				} else {					
					getCoinsScreen_600Coins_btn.setEnabled(false);
					getCoinsScreen_600Coins.setText("Unavailable");
					
				}
				
				// Is the 1200 coins pack available?
				if (inventory.getSkuDetails("com.elnomex.dialoguedoodle.coins1200") != null) {
					getCoinsScreen_1200Coins_btn.setEnabled(true);
					getCoinsScreen_1200Coins_btn.setOnClickListener(GetCoinsActivity.this);
					getCoinsScreen_1200Coins.setText("1200 coins for "+inventory.getSkuDetails("com.elnomex.dialoguedoodle.coins1200").getPrice());
				} else {
					getCoinsScreen_1200Coins_btn.setEnabled(false);
					getCoinsScreen_1200Coins.setText("Unavailable");
					
				}
				
				// Is the 2500 coins pack available?
				if (inventory.getSkuDetails("com.elnomex.dialoguedoodle.coins2500") != null) {
					getCoinsScreen_2500Coins_btn.setEnabled(true);
					getCoinsScreen_2500Coins_btn.setOnClickListener(GetCoinsActivity.this);					
					getCoinsScreen_2500Coins.setText("2500 coins for "+inventory.getSkuDetails("com.elnomex.dialoguedoodle.coins2500").getPrice());
				} else {					
					getCoinsScreen_2500Coins_btn.setEnabled(false);
					getCoinsScreen_2500Coins.setText("Unavailable");
					
				}
				
				// Is the 5000 coins pack available?
				if (inventory.getSkuDetails("com.elnomex.dialoguedoodle.coins5000") != null) {
					getCoinsScreen_5000Coins_btn.setEnabled(true);
					getCoinsScreen_5000Coins_btn.setOnClickListener(GetCoinsActivity.this);					
					getCoinsScreen_5000Coins.setText("5000 coins for "+inventory.getSkuDetails("com.elnomex.dialoguedoodle.coins5000").getPrice());
				} else {					
					getCoinsScreen_5000Coins_btn.setEnabled(false);
					getCoinsScreen_5000Coins.setText("Unavailable");
					
				}
				
				// Is the 15000 coins pack available?
				if (inventory.getSkuDetails("com.elnomex.dialoguedoodle.coins15000") != null) {
					getCoinsScreen_15000Coins_btn.setEnabled(true);
					getCoinsScreen_15000Coins_btn.setOnClickListener(GetCoinsActivity.this);
					getCoinsScreen_15000Coins.setText("15000 coins for "+inventory.getSkuDetails("com.elnomex.dialoguedoodle.coins15000").getPrice());
				} else {					
					getCoinsScreen_15000Coins_btn.setEnabled(false);
					getCoinsScreen_15000Coins.setText("Unavailable");
					
				}
				
				// Is the remove_ads upgrade available?
				if (inventory.getSkuDetails("com.elnomex.dialoguedoodle.remove_ads") != null) {					
					getCoinsScreen_removeAds_btn.setEnabled(true);
					getCoinsScreen_removeAds_btn.setOnClickListener(GetCoinsActivity.this);					
					getCoinsScreen_removeAds.setText("Remove ads for "+inventory.getSkuDetails("com.elnomex.dialoguedoodle.remove_ads").getPrice());

				} else {
					getCoinsScreen_removeAds_btn.setEnabled(false);
					getCoinsScreen_removeAds.setText("Unavailable");
					
				}
				
				// Is the premium upgrade available?
				if (inventory.getSkuDetails("com.elnomex.dialoguedoodle.premium") != null) {
					getCoinsScreen_premium_btn.setEnabled(true);
					getCoinsScreen_premium_btn.setOnClickListener(GetCoinsActivity.this);
					getCoinsScreen_premium.setText("Premium privileges for - "+inventory.getSkuDetails("com.elnomex.dialoguedoodle.premium").getPrice()+"\n"+
							" # No more ads\n"+
							" # 500 coins\n"+
							" # Double daily bonus\n"+
							" # All Hints free!");					
				} else {					
					getCoinsScreen_premium_btn.setEnabled(false);
					getCoinsScreen_premium.setText("Unavailable");
				}
				
								
				//check for premium account
				
				boolean mIsPremium = false;
				
				// Ownership only counts when the purchase payload matches TOKEN_PURCHASE. A
				// purchase whose payload differs leaves mIsPremium false, and the stored premium
				// flag is reset to false.
				Purchase premiumPurchase = inventory.getPurchase("com.elnomex.dialoguedoodle.premium");
				mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
				
				if(AppConstants.ENABLE_LOGS)Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
				
				// An owned premium disables its button so the same item cannot be bought again.
				if (mIsPremium) {
					getCoinsScreen_premium_btn.setEnabled(false);
					AppUtils.getInstance().setHasPurchasedPremiumAccount(getApplicationContext(), true);
					
				} else {
					getCoinsScreen_premium_btn.setEnabled(true);
					AppUtils.getInstance().setHasPurchasedPremiumAccount(getApplicationContext(), false);

				}
				
				//check for remove ads account
				
				boolean isAdFree = false;
				
				// Uses the same payload rule as premium, applied to the remove-ads purchase.
				Purchase adFreePurchase = inventory.getPurchase("com.elnomex.dialoguedoodle.remove_ads");
				isAdFree = (adFreePurchase != null && verifyDeveloperPayload(adFreePurchase));
				
				if(AppConstants.ENABLE_LOGS) Log.d(TAG, "User is " + (isAdFree ? "isAdFree" : "NOT isAdFree"));
				
				if (isAdFree) {
					getCoinsScreen_removeAds_btn.setEnabled(false);
					AppUtils.getInstance().setHasPurchasedRemoveAds(getApplicationContext(), true);
					
				} else {
					getCoinsScreen_removeAds_btn.setEnabled(true);
					AppUtils.getInstance().setHasPurchasedRemoveAds(getApplicationContext(), false);

				}
				
			}
			
		}
	};
	
	/**
	 * Called once the store's purchase flow returns through onActivityResult. A failure or a
	 * payload mismatch stops here and grants nothing. Ad removal and premium are granted
	 * immediately and are never consumed, so the store keeps them owned. Coin packs are consumed
	 * first and credited only in mConsumeFinishedListener.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper == null) {				
				showGeneralMessagePopup(AppConstants.MESSAGE_PURCHASE_FAILED);
			} else if (result.isFailure()) {
				if(AppConstants.ENABLE_LOGS)Log.v(TAG, "mPurchaseFinishedListener failed");
				showGeneralMessagePopup(AppConstants.MESSAGE_PURCHASE_FAILED);
			} else if (!verifyDeveloperPayload(purchase)) {
				AppUtils.getInstance().showToast(GetCoinsActivity.this, "Some authenticity verification problem occurred while making the purchase! Please try again after sometime!");
			} else {
				
				if(AppConstants.ENABLE_LOGS)Log.v(TAG, "mPurchaseFinishedListener success");

				if (purchase.getSku().equals("com.elnomex.dialoguedoodle.remove_ads")) {

					enableAdFreeMode();
					showGeneralMessagePopup(AppConstants.MESSAGE_PURCHASE_SUCCESS_REMOVE_ADS);

				} else if (purchase.getSku().equals("com.elnomex.dialoguedoodle.premium")) {

					enablePremiumMode();
					showGeneralMessagePopup(AppConstants.MESSAGE_PURCHASE_SUCCESS_PREMIUM);

				} else if (purchase.getSku().equals("com.elnomex.dialoguedoodle.coins250")|| 
						purchase.getSku().equals("com.elnomex.dialoguedoodle.coins600")|| 
						purchase.getSku().equals("com.elnomex.dialoguedoodle.coins1200")|| 
						purchase.getSku().equals("com.elnomex.dialoguedoodle.coins2500")|| 
						purchase.getSku().equals("com.elnomex.dialoguedoodle.coins5000")||
						purchase.getSku().equals("com.elnomex.dialoguedoodle.coins15000")) {

					// Consuming the pack lets the same pack be bought again. The coins are added
					// only in the consume callback, once the store confirms it.
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);

				}
			}
		}
	};
	
	/**
	 * Credits coins only after the store confirms the consumption, with the SKU picking the
	 * amount; for example, coins600 gives allotPurchasedCoins(600). A failed consume shows the
	 * failure popup and credits nothing. An SKU outside the six packs falls through without any
	 * message.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (mHelper == null) showGeneralMessagePopup(AppConstants.MESSAGE_PURCHASE_FAILED);
			else if (result.isSuccess()) {
				if(AppConstants.ENABLE_LOGS)Log.v(TAG, "OnConsumeFinishedListener success");
				if (purchase.getSku().equals("com.elnomex.dialoguedoodle.coins250")) {					
					allotPurchasedCoins(250);					
				}
				else if (purchase.getSku().equals("com.elnomex.dialoguedoodle.coins600")) {					
					allotPurchasedCoins(600);					
				}
				else if (purchase.getSku().equals("com.elnomex.dialoguedoodle.coins1200")) {					
					allotPurchasedCoins(1200);					
				}
				else if (purchase.getSku().equals("com.elnomex.dialoguedoodle.coins2500")) {					
					allotPurchasedCoins(2500);					
				}
				else if (purchase.getSku().equals("com.elnomex.dialoguedoodle.coins5000")) {					
					allotPurchasedCoins(5000);					
				}
				else if (purchase.getSku().equals("com.elnomex.dialoguedoodle.coins15000")) {					
					allotPurchasedCoins(15000);					
				}
				
			} else {
				if(AppConstants.ENABLE_LOGS)Log.v(TAG, "OnConsumeFinishedListener failure");
				showGeneralMessagePopup(AppConstants.MESSAGE_PURCHASE_FAILED);
			}
		}
	};
	
	/**
	 * Fetches the account ID in doInBackground and hands it to onPostExecute, which runs on the
	 * main thread and starts billing setup from there.
	 */
	private class BackgroundTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Stays null when the lookup throws, and that null is passed on to onPostExecute.
			String accountID = null;
			try {
				// getAccountName can return null when the device has no Google account, which
				// leads to the exception path.
				accountID = GoogleAuthUtil.getAccountId(getApplicationContext(), getAccountName());				
			} catch (Exception ex) {
				if(AppConstants.ENABLE_LOGS)Log.v("", "BackgroundTask exception:" + ex.getMessage());
				if (ex != null)
					sendExceptionAnalytics(getLocalClassName(), "setFBInfo", ex.toString(), true);
				else
					sendExceptionAnalytics(getLocalClassName(), "setFBInfo", "setFBInfo exception", true);
			}
			return accountID;
		}

		@Override
		protected void onPostExecute(String accountId) {
			if(AppConstants.ENABLE_LOGS)Log.v("", "onPostExecute: " + accountId);
			// Billing setup waits for this assignment, so every purchase launched afterwards
			// carries this ID as its payload. If the lookup failed, accountId is null, and
			// verifyDeveloperPayload returns false for every purchase.
			TOKEN_PURCHASE = accountId;
			initInApp();
		}

		/**
		 * Returns the name of the first account whose type is com.google, ignoring case, or null
		 * when there is none.
		 */
		private String getAccountName() {
			String accountName = null;
			AccountManager manager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
			Account[] list = manager.getAccounts();
			for (Account account : list) {
				if (account.type.equalsIgnoreCase("com.google")) {
					accountName = account.name;
					break;
				}
			}
			return accountName;
		}
	}

	/**
	 * Binds the views, applies the inherited typeface, starts the account-ID task that leads to
	 * billing setup, and wires the share button. Any exception here is reported through
	 * sendExceptionAnalytics, and the screen stays open with whatever was already set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_get_coins);
		
		try{
			if (getSupportActionBar() != null) {
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
			
			sendEventAnalytics(AppConstants.EVENT_CATEGORY_HELPER_GET_COINS, "");			
			
			getCoinsScreen_tvMiscOptionsLabel = (TextView)findViewById(R.id.getCoinsScreen_tvMiscOptionsLabel);
			getCoinsScreen_tvBuyCoinsLabel = (TextView)findViewById(R.id.getCoinsScreen_tvBuyCoinsLabel);
			getCoinsScreen_tvFreeOptionsLabel =(TextView)findViewById(R.id.getCoinsScreen_tvFreeOptionsLabel);
			
			
			getCoinsScreen_removeAds_btn = (Button) findViewById(R.id.getCoinsScreen_removeAds_btn);
			getCoinsScreen_premium_btn = (Button) findViewById(R.id.getCoinsScreen_premium_btn);
			getCoinsScreen_250Coins_btn = (Button) findViewById(R.id.getCoinsScreen_250Coins_btn);
			getCoinsScreen_600Coins_btn = (Button) findViewById(R.id.getCoinsScreen_600Coins_btn);
			getCoinsScreen_1200Coins_btn = (Button) findViewById(R.id.getCoinsScreen_1200Coins_btn);
			getCoinsScreen_2500Coins_btn = (Button) findViewById(R.id.getCoinsScreen_2500Coins_btn);
			getCoinsScreen_5000Coins_btn = (Button) findViewById(R.id.getCoinsScreen_5000Coins_btn);
			getCoinsScreen_15000Coins_btn = (Button) findViewById(R.id.getCoinsScreen_15000Coins_btn);
			
			getCoinsScreen_removeAds = (Button) findViewById(R.id.getCoinsScreen_removeAds);
			getCoinsScreen_premium = (Button) findViewById(R.id.getCoinsScreen_premium);
			getCoinsScreen_250Coins = (Button) findViewById(R.id.getCoinsScreen_250Coins);
			getCoinsScreen_600Coins = (Button) findViewById(R.id.getCoinsScreen_600Coins);
			getCoinsScreen_1200Coins = (Button) findViewById(R.id.getCoinsScreen_1200Coins);
			getCoinsScreen_2500Coins = (Button) findViewById(R.id.getCoinsScreen_2500Coins);
			getCoinsScreen_5000Coins = (Button) findViewById(R.id.getCoinsScreen_5000Coins);
			getCoinsScreen_15000Coins = (Button) findViewById(R.id.getCoinsScreen_15000Coins);
			
			shareButton = (ShareButton) findViewById(R.id.fb_share_button);
			
			getCoins_alreadyTakenTextView = (TextView)findViewById(R.id.getCoins_alreadyTakenTextView);
			getCoins_alreadyTakenTextView.setTypeface(typeface);
						
			// set typeface
			
			getCoinsScreen_tvFreeOptionsLabel.setTypeface(typeface);
			getCoinsScreen_250Coins_btn.setTypeface(typeface);
			getCoinsScreen_600Coins_btn.setTypeface(typeface);
			getCoinsScreen_1200Coins_btn.setTypeface(typeface);
			getCoinsScreen_2500Coins_btn.setTypeface(typeface);
			getCoinsScreen_5000Coins_btn.setTypeface(typeface);
			getCoinsScreen_15000Coins_btn.setTypeface(typeface);
			
			getCoinsScreen_removeAds_btn.setTypeface(typeface);
			getCoinsScreen_premium_btn.setTypeface(typeface);
			getCoinsScreen_250Coins.setTypeface(typeface);
			getCoinsScreen_600Coins.setTypeface(typeface);
			getCoinsScreen_1200Coins.setTypeface(typeface);
			getCoinsScreen_2500Coins.setTypeface(typeface);
			getCoinsScreen_5000Coins.setTypeface(typeface);
			getCoinsScreen_15000Coins.setTypeface(typeface);
			
			getCoinsScreen_removeAds.setTypeface(typeface);
			getCoinsScreen_premium.setTypeface(typeface);
			
			getCoinsScreen_tvMiscOptionsLabel.setTypeface(typeface);
			getCoinsScreen_tvBuyCoinsLabel.setTypeface(typeface);
			
			btnPopupOk = (Button) findViewById(R.id.btnPopupOk);
			btnPopupOk.setTypeface(typeface);
			// Registering this activity here is why onClick handles btnPopupOk.
			btnPopupOk.setOnClickListener(this);
			
			// fetch the account id used as purchase payload, then set up billing
			BackgroundTask task = new BackgroundTask();
			// The product buttons get no click listeners until this task's chain reaches a
			// successful inventory result.
			task.execute();
			
			sendPageViewAnalytics(AppConstants.SCREEN_NAME_STORE);
			// Sets the share button and the already-taken note from the stored flag before the
			// user can share.
			setFreeOptionsState();
			shareButton.setShareContent(linkContent);	
			
			
			// Reached through the inherited callbackManager when the share dialog finishes.
			shareButton.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					// The 40-coin bonus is granted only on the first successful share. The flag is
					// set right after, so later shares only log, send analytics and refresh the
					// screen.
					if(!AppUtils.getInstance().hasFBSharedOnce(getApplicationContext())) {
						ScoreUtils.getInstance().allotBonusScore(getApplicationContext(), 40);
					}
					AppUtils.getInstance().setFBSharedAlready(getApplicationContext());
					if(AppConstants.ENABLE_LOGS)Log.v("", "registerCallback shareButton onSuccess, getPostId: " + result.getPostId());
					sendEventAnalytics(AppConstants.EVENT_CATEGORY_SHARING_FB, "");
					// Refreshes the shown score, then disables sharing and reveals the
					// already-taken note.
					updateScore();
					setFreeOptionsState();
				}
				
				@Override
				public void onCancel() {
					if(AppConstants.ENABLE_LOGS)Log.v("", "shareButton registerCallback onCancel");
				}
	
				@Override
				public void onError(FacebookException error) {
					if(AppConstants.ENABLE_LOGS)Log.v("", "registerCallback onError -  FacebookException:" + error.getMessage());
					// Shows the no-network toast only when the error coincides with being offline;
					// any other error is just logged.
					if(!AppUtils.getInstance().isConnectedToNetwork(getApplicationContext()))
						AppUtils.getInstance().showToast(GetCoinsActivity.this, AppConstants.MESSAGE_NO_NETWORK);
				}
	
			});
			showAppZoneAd();
		}
		catch(Exception ex){
			if(AppConstants.ENABLE_LOGS)Log.v("", "GetCoinsActivity on create exception");
			if (ex != null) sendExceptionAnalytics(getLocalClassName(),
					"GetCoinsActivity on create exception", ex.toString(),
					true);
			else
				sendExceptionAnalytics(getLocalClassName(),
						"GetCoinsActivity on create exception",
						"GetCoinsActivity on create exception", true);
		}
	}
	
	/**
	 * Reads the shared-once flag. If a share has been recorded, it disables the share button and
	 * shows the already-taken note; otherwise it enables sharing and hides the note.
	 */
	private void setFreeOptionsState() {
		boolean hasFBSharedOnce = AppUtils.getInstance().hasFBSharedOnce(getApplicationContext());
		if(hasFBSharedOnce)
			shareButton.setEnabled(false);		
		else
			shareButton.setEnabled(true);		
		
		if(hasFBSharedOnce) {
			getCoins_alreadyTakenTextView.setVisibility(View.VISIBLE);
			getCoins_alreadyTakenTextView.setTypeface(typeface);
		} else
			getCoins_alreadyTakenTextView.setVisibility(View.GONE);
	}
	
	/**
	 * Creates the billing helper and starts its setup. The inventory is queried only when setup
	 * succeeds, so a failed setup leaves every product button without a click listener.
	 */
	private void initInApp() {
		if(AppConstants.ENABLE_LOGS)Log.v("", "initHelper()");
		mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh no, there was a problem.
					if(AppConstants.ENABLE_LOGS)Log.d(TAG, "In-app Billing setup failed:" + result);
				} else {
					// Hooray, IAB is fully set up. Now, let's get an inventory
					// of stuff we own.
					if(AppConstants.ENABLE_LOGS)Log.d(TAG, "In-app Billing is set up OK");
					getItems();
				}
			}

		});
	}
	
	/**
	 * Queries the inventory together with store details for the six coin packs, ad removal and
	 * premium. mQueryFinishedListener reads these details for availability and prices.
	 */
	private void getItems() {

		List<String> additionalSkuList = new ArrayList<String>();
				 
		//add coins here
		additionalSkuList.add("com.elnomex.dialoguedoodle.coins250");
		additionalSkuList.add("com.elnomex.dialoguedoodle.coins600");
		additionalSkuList.add("com.elnomex.dialoguedoodle.coins1200");
		additionalSkuList.add("com.elnomex.dialoguedoodle.coins2500");
		additionalSkuList.add("com.elnomex.dialoguedoodle.coins5000");
		additionalSkuList.add("com.elnomex.dialoguedoodle.coins15000");
		
		additionalSkuList.add("com.elnomex.dialoguedoodle.remove_ads");
		additionalSkuList.add("com.elnomex.dialoguedoodle.premium");		

		mHelper.queryInventoryAsync(true, additionalSkuList,
				mQueryFinishedListener);

	}
	
	/**
	 * Plays the bottom slide transition on the way out; any exception is swallowed so closing
	 * never fails.
	 */
	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
			overridePendingTransition(R.anim.view_transition_in_bottom, R.anim.view_transition_out_bottom);
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		// The action-bar home arrow closes the screen the same way the back button does.
		case android.R.id.home:
			try {
				super.onBackPressed();
				overridePendingTransition(R.anim.view_transition_in_bottom, R.anim.view_transition_out_bottom);
			} catch (Exception ex) {
			}
			break;

		default:
			// Any other menu item is left to the superclass, and its result is returned.
			retVal = super.onOptionsItemSelected(item);
			break;

		}
		return retVal;
	}
	
	/**
	 * Maps each product button id to its SKU and starts the purchase. The OK button closes the
	 * screen, and any other id is ignored.
	 */
	@Override
	public void onClick(View view) {
		
		switch(view.getId()) {
			case R.id.getCoinsScreen_250Coins_btn:				
				buyItem("com.elnomex.dialoguedoodle.coins250");			
				break;
			case R.id.getCoinsScreen_600Coins_btn:				
				buyItem("com.elnomex.dialoguedoodle.coins600");			
				break;
			case R.id.getCoinsScreen_1200Coins_btn:				
				buyItem("com.elnomex.dialoguedoodle.coins1200");			
				break;
			case R.id.getCoinsScreen_2500Coins_btn:				
				buyItem("com.elnomex.dialoguedoodle.coins2500");			
				break;
			case R.id.getCoinsScreen_5000Coins_btn:				
				buyItem("com.elnomex.dialoguedoodle.coins5000");			
				break;
			case R.id.getCoinsScreen_15000Coins_btn:				
				buyItem("com.elnomex.dialoguedoodle.coins15000");			
				break;
			case R.id.getCoinsScreen_removeAds_btn:				
				buyItem("com.elnomex.dialoguedoodle.remove_ads");				
				break;
			case R.id.getCoinsScreen_premium_btn:				
				buyItem("com.elnomex.dialoguedoodle.premium");			
				break;
			case R.id.btnPopupOk:
				finish();
				break;
		}
	}
	
	/**
	 * Re-runs initAdmob on each connectivity change, so the ad appears or hides as the network
	 * comes and goes.
	 */
	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver(){
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if(AppConstants.ENABLE_LOGS)Log.v("", "networkStateReceiver called !!");
	    	initAdmob();
	    }       
	  };
	
	@Override
	protected void onResume() {
		super.onResume();
		initAdmob();
		// Registered here and unregistered in onPause, so every unregister has a matching
		// register; unregistering a receiver that is not registered throws.
		registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)); 
		// Refreshes the inherited score display without animation each time the screen returns.
		updateScoreWithoutAnim();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 unregisterReceiver(networkStateReceiver); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Disposing the helper and nulling it means billing callbacks that arrive late see null
		// and show the failure popup.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;

	}
	
	
	/**
	 * Forwards the result so the purchase flow launched with request code 10001 can finish and
	 * reach mPurchaseFinishedListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pass on the activity result to the helper for handling
		if (mHelper != null) {
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				if(AppConstants.ENABLE_LOGS)Log.v(TAG, "handleActivityResult");
			}
		}	
	}	
	
	/**
	 * Stores the flag before calling initAdmob, because initAdmob reads that flag to decide
	 * whether to hide the ad view.
	 */
	private void enableAdFreeMode() {
		getCoinsScreen_removeAds_btn.setEnabled(false);
		AppUtils.getInstance().setHasPurchasedRemoveAds(getApplicationContext(), true);
		initAdmob();
	}
	
	/**
	 * Premium includes everything ad removal gives, plus a one-time grant of 500 coins on top of
	 * the stored premium flag.
	 */
	private void enablePremiumMode() {
		getCoinsScreen_premium_btn.setEnabled(false);
		AppUtils.getInstance().setHasPurchasedPremiumAccount(getApplicationContext(), true);			
		
		//also enable adFree Mode
		enableAdFreeMode();
		
		//also grant the premium bonus coins
		ScoreUtils.getInstance().allotBonusScore(getApplicationContext(), 500);
	}
	
	/**
	 * Uses request code 10001, which onActivityResult passes back to the helper, and sends
	 * TOKEN_PURCHASE as the payload. It is only reachable from the product buttons, which are
	 * wired after mHelper exists.
	 */
	private void buyItem(String itemId) {
		mHelper.launchPurchaseFlow(this, itemId, 10001, mPurchaseFinishedListener, TOKEN_PURCHASE);
	}
	
	/**
	 * Returns true only when the purchase is non-null, its payload is non-null and the payload
	 * equals TOKEN_PURCHASE; a null purchase gives false.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = null;
		if (p != null) {
			payload = p.getDeveloperPayload();
		}
		return (payload != null && payload.equals(TOKEN_PURCHASE)) ? true : false;		
	}	
	
	/**
	 * Adds the coins, then shows the new total. For example, a score of 100 plus a 250 pack makes
	 * the message end with "350 coins!".
	 */
	private void allotPurchasedCoins(int coins) {
		ScoreUtils.getInstance().allotBonusScore(getApplicationContext(), coins);
		
		showGeneralMessagePopup(AppConstants.MESSAGE_PURCHASE_SUCCESS_COINS + ScoreUtils.getInstance().getScore(getApplicationContext()) + " coins!");
	}	
	
	/**
	 * Hides the ad view whenever remove-ads has been bought. Otherwise, it loads a fresh ad only
	 * while connected and hides the view while offline.
	 */
	private void initAdmob() {
		AdView mAdView = (AdView) findViewById(R.id.adView);		
		if (AppUtils.getInstance().hasPurchasedRemoveAds(getApplicationContext())) {
			mAdView.setVisibility(View.GONE);
			if(AppConstants.ENABLE_LOGS)Log.v("", "hasPurchasedRemoveAds true");
		} else {
			if(AppConstants.ENABLE_LOGS)Log.v("", "hasPurchasedRemoveAds false");
			AdRequest adRequest = new AdRequest.Builder().build();
			// A new ad request is built on every call, but it is loaded only when the network
			// check passes.
			if(AppUtils.getInstance().isConnectedToNetwork(getApplicationContext())) {
				mAdView.setVisibility(View.VISIBLE);
				mAdView.loadAd(adRequest);
			} else {				
				mAdView.setVisibility(View.GONE);
			} 
		}		
	}
}
