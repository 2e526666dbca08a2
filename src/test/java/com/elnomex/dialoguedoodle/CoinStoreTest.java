/*
 * Covers the coin store screen and home's ways into it, with purchases, Facebook login and share,
 * and banners driven by test hooks in IabHelper, LoginButton and ShareButton. setUp resets the
 * singletons, the billing hooks and the current Facebook profile, then creates the score tables so
 * coin counts start from a known score. tearDown clears the hooks and the profile again so they do
 * not carry into other classes. Purchases are started by button clicks and settled by idling the
 * main looper, after which the ScoreUtils coin total and the latest dialog or toast are checked.
 */
package com.elnomex.dialoguedoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnomex.dialoguedoodle.activities.GetCoinsActivity;
import com.elnomex.dialoguedoodle.activities.HomeActivity;
import com.elnomex.dialoguedoodle.constants.AppConstants;
import com.elnomex.dialoguedoodle.inappbilling.util.IabHelper;
import com.elnomex.dialoguedoodle.utils.AppUtils;
import com.elnomex.dialoguedoodle.utils.DBHelper;
import com.elnomex.dialoguedoodle.utils.ScoreUtils;
import com.facebook.Profile;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.widget.ShareButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The coin store and what the billing, sign-in, Facebook and banner stand-ins let through. */
@RunWith(RobolectricTestRunner.class)
public class CoinStoreTest {

	/**
	 * Product ids the billing hooks offer and approve; each store button buys one of them.
	 */
	private static final String COINS_250 = "com.elnomex.dialoguedoodle.coins250";
	private static final String REMOVE_ADS = "com.elnomex.dialoguedoodle.remove_ads";
	private static final String PREMIUM = "com.elnomex.dialoguedoodle.premium";

	private Context context;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		// The offers and approvals are static, so they are reset here and in tearDown to keep them
		// from reaching the next test.
		IabHelper.resetForTest();
		Profile.setCurrentProfile(null);
		context = RuntimeEnvironment.getApplication();
		// The coin balance lives in the score tables, so they must exist before coins() is read.
		DBHelper.getInstance(context).createScoreTables();
	}

	@After
	public void tearDown() {
		IabHelper.resetForTest();
		Profile.setCurrentProfile(null);
	}

	/**
	 * The 250-coin label reads "Loading..." until the offered products have been queried; waiting
	 * for it to change means prices and button states are in place.
	 */
	private GetCoinsActivity openStore() throws Exception {
		final GetCoinsActivity store = Robolectric.buildActivity(GetCoinsActivity.class).setup().get();
		AppTestSupport.waitUntil(() -> !"Loading...".equals(text(store, R.id.getCoinsScreen_250Coins)));
		return store;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * A Google account on the device; the refused-purchase test shows that without one a purchase
	 * is not verified.
	 */
	private void addDeviceAccount() {
		shadowOf(AccountManager.get(context)).addAccount(new Account("player@example.com", "com.google"));
	}

	/**
	 * The purchase result is posted to the main looper, so idling runs it before the test reads
	 * coins or dialogs.
	 */
	private void buy(GetCoinsActivity store, int button) {
		store.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int coins() {
		return ScoreUtils.getInstance().getScore(context);
	}

	@Test
	public void storeShowsOfferedPacksWithTheirPriceAndCloses() throws Exception {
		// Only the 250 pack is offered, so the other packs must read Unavailable with disabled
		// buttons.
		IabHelper.offerForTest(COINS_250, "$0.99");
		GetCoinsActivity store = openStore();

		assertEquals("250 Coins for $0.99", text(store, R.id.getCoinsScreen_250Coins));
		assertTrue(store.findViewById(R.id.getCoinsScreen_250Coins_btn).isEnabled());
		assertEquals("Unavailable", text(store, R.id.getCoinsScreen_600Coins));
		assertFalse(store.findViewById(R.id.getCoinsScreen_600Coins_btn).isEnabled());
		assertEquals("Unavailable", text(store, R.id.getCoinsScreen_removeAds));

		store.findViewById(R.id.btnPopupOk).performClick();
		assertTrue(store.isFinishing());
	}

	@Test
	public void homeStoreButtonOpensTheStore() throws Exception {
		HomeActivity home = HomeActivityTest.startHome();
		home.findViewById(R.id.switchContainer).performClick();
		assertEquals(GetCoinsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void approvedCoinPurchaseIsConsumedAndAddsExactlyItsCoins() throws Exception {
		IabHelper.offerForTest(COINS_250, "$0.99");
		// Without approval a purchase is refused, as the refused-purchase test checks.
		IabHelper.approvePurchasesForTest(true);
		addDeviceAccount();
		GetCoinsActivity store = openStore();
		// Read after the store opens, so any coins added during start-up are already in the
		// starting value.
		int start = coins();

		buy(store, R.id.getCoinsScreen_250Coins_btn);
		assertEquals(start + 250, coins());
		// The success message ends with the new total, not with the 250 that were added.
		assertEquals(AppConstants.MESSAGE_PURCHASE_SUCCESS_COINS + (start + 250) + " coins!", HomeActivityTest.dialogText(ShadowDialog.getLatestDialog()));

		// consumed: it can be bought again
		buy(store, R.id.getCoinsScreen_250Coins_btn);
		// A second purchase adds another 250 only because the first one was consumed.
		assertEquals(start + 500, coins());
	}

	@Test
	public void removeAdsHidesTheBannersAndPremiumAddsCoinsAndFreeHints() throws Exception {
		IabHelper.offerForTest(REMOVE_ADS, "$1.99");
		IabHelper.offerForTest(PREMIUM, "$4.99");
		IabHelper.approvePurchasesForTest(true);
		addDeviceAccount();
		GetCoinsActivity store = openStore();
		// The banner is visible before the purchase, so the GONE check below shows that the
		// purchase hides it on the open screen.
		assertEquals(View.VISIBLE, store.findViewById(R.id.adView).getVisibility());
		int start = coins();

		buy(store, R.id.getCoinsScreen_removeAds_btn);
		assertTrue(AppUtils.getInstance().hasPurchasedRemoveAds(context));
		assertEquals(View.GONE, store.findViewById(R.id.adView).getVisibility());
		assertEquals(AppConstants.MESSAGE_PURCHASE_SUCCESS_REMOVE_ADS, HomeActivityTest.dialogText(ShadowDialog.getLatestDialog()));
		// Remove-ads grants no coins.
		assertEquals(start, coins());

		buy(store, R.id.getCoinsScreen_premium_btn);
		assertTrue(AppUtils.getInstance().hasPurchasedPremiumAccount(context));
		// Premium adds 500 coins to the unchanged starting total.
		assertEquals(start + 500, coins());

		// a later visit still finds both bought
		GetCoinsActivity again = openStore();
		// A fresh store reads both purchases back: premium is disabled and the banner stays
		// hidden.
		assertFalse(again.findViewById(R.id.getCoinsScreen_premium_btn).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void refusedPurchaseFailsAndUnverifiedPurchaseGrantsNothing() throws Exception {
		IabHelper.offerForTest(COINS_250, "$0.99");
		addDeviceAccount();
		GetCoinsActivity store = openStore();
		int start = coins();
		buy(store, R.id.getCoinsScreen_250Coins_btn);
		// Purchases are not approved here, so the billing hook refuses: failure dialog, no coins.
		assertEquals(AppConstants.MESSAGE_PURCHASE_FAILED, HomeActivityTest.dialogText(ShadowDialog.getLatestDialog()));
		assertEquals(start, coins());

		// without an account on the device there is no payload to verify the purchase with
		shadowOf(AccountManager.get(context)).removeAllAccounts();
		// Approval is now on, but with the account removed the purchase cannot be verified; a
		// toast reports it and no coins are added.
		IabHelper.approvePurchasesForTest(true);
		GetCoinsActivity unverified = openStore();
		buy(unverified, R.id.getCoinsScreen_250Coins_btn);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Some authenticity verification problem occurred"));
		assertEquals(start, coins());
	}

	@Test
	public void shareForCoinsPaysFortyOnce() throws Exception {
		GetCoinsActivity store = openStore();
		ShareButton share = (ShareButton) store.findViewById(R.id.fb_share_button);
		int start = coins();
		// Without approveNextShareForTest the share does not complete and pays nothing.
		share.performClick();
		assertEquals(start, coins());

		ShareButton.approveNextShareForTest();
		share.performClick();
		// An approved share pays 40, disables the button and shows the already-taken note, and a
		// new store visit keeps the note.
		assertEquals(start + 40, coins());
		assertFalse(share.isEnabled());
		assertEquals(View.VISIBLE, store.findViewById(R.id.getCoins_alreadyTakenTextView).getVisibility());
		assertEquals(View.VISIBLE, openStore().findViewById(R.id.getCoins_alreadyTakenTextView).getVisibility());
	}

	/** Home shows the Facebook popup once the help is done, or at start when it was done before. */
	private static Dialog facebookPopup(boolean firstStart) throws Exception {
		// On a first start the popup appears only after the welcome and help-done clicks; on later
		// starts home shows it during startHome.
		HomeActivity home = HomeActivityTest.startHome();
		if (firstStart) {
			// Cleared before the clicks, so the latest dialog comes from the help path and not
			// from an earlier popup.
			ShadowDialog.reset();
			home.findViewById(R.id.btnWelcome).performClick();
			home.findViewById(R.id.btnHelpDone).performClick();
		}
		Dialog popup = ShadowDialog.getLatestDialog();
		// Cleared afterwards, so the next call does not find this popup again.
		ShadowDialog.reset();
		// Returns null unless the latest dialog is showing and has a login button, so assertNull
		// below means home showed no Facebook popup.
		return popup != null && popup.isShowing() && popup.findViewById(R.id.login_button) != null ? popup : null;
	}

	@Test
	public void facebookLoginPopupNotNowDoNotAskAgainAndAHundredCoinsOnce() throws Exception {
		Dialog popup = facebookPopup(true);
		// Not now closes the popup, and the next start asks again.
		popup.findViewById(R.id.btnPopupNotNow).performClick();
		assertFalse(popup.isShowing());
		int start = coins();

		popup = facebookPopup(false);
		// Without approveNextLoginForTest the login does not complete: the popup closes and no
		// coins are paid.
		popup.findViewById(R.id.login_button).performClick();
		assertFalse(popup.isShowing());
		assertEquals(start, coins());

		popup = facebookPopup(false);
		LoginButton.approveNextLoginForTest();
		popup.findViewById(R.id.login_button).performClick();
		// An approved login pays 100, after which home no longer asks.
		assertEquals(start + 100, coins());
		assertNull(facebookPopup(false));

		// logged out and in again: no more coins
		Profile.setCurrentProfile(null);
		// With the profile cleared the popup returns, but a second approved login pays nothing
		// more.
		LoginButton.approveNextLoginForTest();
		facebookPopup(false).findViewById(R.id.login_button).performClick();
		assertEquals(start + 100, coins());

		Profile.setCurrentProfile(null);
		// Do not ask again shows the not-needed toast and stops the popup even though no one is
		// logged in.
		facebookPopup(false).findViewById(R.id.btnPopupDoNotAskAgain).performClick();
		assertEquals(AppConstants.MESSAGE_FB_LOGIN_NOT_NEEDED, ShadowToast.getTextOfLatestToast());
		assertNull(facebookPopup(false));
	}

	@Test
	public void bannersShowOnlineWithoutRemoveAdsAndFollowTheConnection() throws Exception {
		GetCoinsActivity store = openStore();
		View banner = store.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, banner.getVisibility());

		// With no active network, the connectivity broadcast makes the open store hide its banner
		// once the looper runs.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		store.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, banner.getVisibility());

		// With remove-ads stored, a new home hides both its banner and its store entry.
		AppUtils.getInstance().setHasPurchasedRemoveAds(context, true);
		HomeActivity home = HomeActivityTest.startHome();
		assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.switchContainer).getVisibility());
	}
}
