/*
 * Drives HomeActivity through its start-up work, the first-run help pager, popups, share, back
 * button and analytics under Robolectric. startHome is shared with the other test classes: it
 * builds home and waits until the play button is shown and the daily-coins date is stored, which
 * mark the end of start-up's background work. dialogText reads the message view that home's popups
 * share, so each test compares popup text through one id. Daily coins add 20 to the starting 200,
 * or 40 for premium, and a second start on the same date adds none.
 */
package com.elnomex.dialoguedoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalnonix.adserver.AdServer;
import com.dalnonix.appszoomsdk.DalnoNix;
import com.dalnonix.appszoomsdk.DalnoNixInterstitialActivity;
import com.elnomex.dialoguedoodle.activities.GetCoinsActivity;
import com.elnomex.dialoguedoodle.activities.HomeActivity;
import com.elnomex.dialoguedoodle.constants.AppConstants;
import com.elnomex.dialoguedoodle.utils.AppUtils;
import com.elnomex.dialoguedoodle.utils.DBHelper;
import com.elnomex.dialoguedoodle.utils.ScoreUtils;
import com.elnomex.dialoguedoodle.utils.SharedPreferenceUtils;
import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Home's jobs: the start, the first-run help, the popups, share, back and analytics. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		context = RuntimeEnvironment.getApplication();
	}

	/** Starts home and waits for its start-up work. */
	static HomeActivity startHome() throws Exception {
		// setup() brings home to resumed; the rest of start-up runs in background tasks.
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// the score tables, then the daily coins
		AppTestSupport.waitUntil(() -> home.findViewById(R.id.btn_home_screen_play).getVisibility() == View.VISIBLE
				&& SharedPreferenceUtils.getInstance(home).getSharedPreferenceString(AppConstants.SHARED_PREF_DAILY_COINS_DATE_VAL).length() > 0);
		// One more idle runs whatever was posted with the last step, so the caller asserts on a
		// settled screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return home;
	}

	/**
	 * Home's popups show their message in site_description.
	 */
	static String dialogText(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.site_description)).getText().toString();
	}

	@Test
	public void startInitialisesPreferencesFontAndDailyCoinsOncePerDay() throws Exception {
		HomeActivity home = startHome();

		assertTrue(AppUtils.getInstance().isAppSoundEnabled(context));
		assertTrue(AppUtils.getInstance().isMusicPlayerSoundEnabled(context));
		assertTrue(AppUtils.getInstance().isVibrationEnabled(context));
		// The loaded typeface must be the one applied to the title letters.
		assertNotNull(home.typeface);
		assertSame(home.typeface, ((TextView) home.findViewById(R.id.letterD)).getTypeface());
		// 200 starting coins plus 20 daily coins.
		assertEquals(220, ScoreUtils.getInstance().getScore(context));
		assertEquals(AppConstants.MESSAGE_DAILY_COINS, dialogText(ShadowDialog.getLatestDialog()));

		ShadowDialog.getLatestDialog().dismiss();
		ShadowDialog.reset();
		// The daily-coins date is already stored, so this start pays nothing and shows no popup.
		startHome();
		assertEquals(220, ScoreUtils.getInstance().getScore(context));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void turningHomeWhileTheScoreTablesAreMadeStartsTheNewScreenOnce() throws Exception {
		ActivityController<HomeActivity> controller;
		// the score tables wait for DBHelper's lock: home is turned before they are made
		synchronized (DBHelper.class) {
			controller = Robolectric.buildActivity(HomeActivity.class).setup();
			controller.recreate();
		}
		final HomeActivity home = controller.get();
		AppTestSupport.waitUntil(() -> home.findViewById(R.id.btn_home_screen_play).getVisibility() == View.VISIBLE
				&& ShadowDialog.getLatestDialog() != null);

		assertEquals(220, ScoreUtils.getInstance().getScore(context));
		assertEquals(AppConstants.MESSAGE_DAILY_COINS, dialogText(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void premiumPlayersGetFortyDailyCoins() throws Exception {
		AppUtils.getInstance().setHasPurchasedPremiumAccount(context, true);
		startHome();

		// Premium pays 40 daily coins on top of 200.
		assertEquals(240, ScoreUtils.getInstance().getScore(context));
		assertEquals(AppConstants.MESSAGE_DAILY_COINS_PREMIUM, dialogText(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void firstRunHelpSavesTheChosenFontAndDoesNotComeBack() throws Exception {
		HomeActivity home = startHome();
		ViewPager help = (ViewPager) home.findViewById(R.id.pagerHelp);
		assertEquals(View.VISIBLE, help.getVisibility());
		Typeface before = home.typeface;

		// Welcome moves the pager to page 1, where the fonts are chosen.
		home.findViewById(R.id.btnWelcome).performClick();
		assertEquals(1, help.getCurrentItem());
		home.findViewById(R.id.fontViewOption3).performClick();
		home.findViewById(R.id.btnHelpDone).performClick();

		// The third font option is saved as id 2.
		assertEquals(2, AppUtils.getInstance().getActiveTypefaceID(context));
		assertEquals("Cartoonist", AppUtils.getInstance().getActiveTypefaceName(context));
		assertEquals(View.GONE, help.getVisibility());
		// Done applies a new typeface object to the title letters at once.
		assertNotSame(before, home.typeface);
		assertSame(home.typeface, ((TextView) home.findViewById(R.id.letterELower)).getTypeface());

		HomeActivity again = startHome();
		assertEquals(View.GONE, again.findViewById(R.id.pagerHelp).getVisibility());
	}

	@Test
	public void popupsShowTheirMessageAndGetCoinsLeadsToTheStore() throws Exception {
		HomeActivity home = startHome();

		home.showGeneralMessagePopup("All done");
		Dialog general = ShadowDialog.getLatestDialog();
		assertEquals("All done", dialogText(general));
		// The general message popup hides its cancel button, and OK only closes it.
		assertEquals(View.GONE, general.findViewById(R.id.btnPopupCancle).getVisibility());
		general.findViewById(R.id.btnPopupOk).performClick();
		assertFalse(general.isShowing());

		home.showGetCoinsPopup("Not enough coins");
		Dialog getCoins = ShadowDialog.getLatestDialog();
		assertEquals("Not enough coins", dialogText(getCoins));
		// In the get-coins popup, OK opens the store instead.
		getCoins.findViewById(R.id.btnPopupOk).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(GetCoinsActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void shareSendsTheShareMessage() throws Exception {
		HomeActivity home = startHome();
		home.findViewById(R.id.shareIcon).performClick();

		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(AppConstants.MESSAGE_SHARE, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void backAsksToQuitAndStayingShowsTheInterstitial() throws Exception {
		// This class's setUp starts no server, so the test runs its own and stops it in finally
		// even when an assertion fails.
		AdServer server = new AdServer();
		try {
			server.addAd("com.example.game", "market://details?id=com.example.game", 1);
			// Set after setUp's freshInstall, which had pointed the SDK at a dead address.
			System.setProperty("dalnonix.host", server.getUrl());
			HomeActivity home = startHome();
			AppTestSupport.waitUntil(() -> DalnoNix.isAdAvailable());

			home.onBackPressed();
			Dialog quit = ShadowDialog.getLatestDialog();
			assertEquals("Are you sure you want to exit DialogueDoodle?", dialogText(quit));
			TextView stay = (TextView) quit.findViewById(R.id.btnPopupCancle);
			assertEquals("No, I'd rather stay", stay.getText().toString());
			// Staying closes the dialog and, once the looper runs, starts the interstitial with
			// the ad fetched at start.
			stay.performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();

			assertFalse(quit.isShowing());
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(DalnoNixInterstitialActivity.class.getName(), next.getComponent().getClassName());
		} finally {
			server.stop();
		}
	}

	@Test
	public void pageViewsAndEventsGoToAnalytics() throws Exception {
		HomeActivity home = startHome();
		home.findViewById(R.id.btnWelcome).performClick();
		home.findViewById(R.id.btnHelpDone).performClick();

		// The hits sent through the tracker for the app's tracking id, as maps of
		// measurement-protocol parameters.
		List<Map<String, String>> hits = GoogleAnalytics.getInstance(context).getTracker(AppConstants.ANALYTICS_TRACKING_ID).getSentHits();
		boolean pageView = false;
		boolean fontEvent = false;
		for (Map<String, String> hit : hits) {
			// "&t" and "&cd" hold the hit type and screen name, "&ec" and "&ea" the event category
			// and action; help was finished without choosing a font, so the default Sansation is
			// reported.
			pageView |= "appview".equals(hit.get("&t")) && AppConstants.SCREEN_NAME_HOME.equals(hit.get("&cd"));
			fontEvent |= AppConstants.EVENT_CATEGORY_FONT_INIT.equals(hit.get("&ec")) && "Sansation".equals(hit.get("&ea"));
		}
		assertTrue(pageView);
		assertTrue(fontEvent);
	}
}
