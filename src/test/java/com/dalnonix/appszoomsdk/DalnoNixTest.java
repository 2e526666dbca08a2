/*
 * Exercises the DalnoNix ad SDK under Robolectric against a local AdServer, whose URL reaches the
 * SDK through the "dalnonix.host" system property. Each test resets the app's singletons with
 * AppTestSupport.freshInstall and points the property at a new server. It then drives HomeActivity
 * or the interstitial and checks the fetches and events the server recorded. Background work is
 * awaited with AppTestSupport.waitUntil, which idles the main looper, so assertions run only after
 * the SDK's results have been posted. The order in setUp matters: freshInstall sets the property
 * to a dead local port, and the server URL must overwrite it afterwards.
 */
package com.dalnonix.appszoomsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnonix.adserver.AdServer;
import com.elnomex.dialoguedoodle.AppTestSupport;
import com.elnomex.dialoguedoodle.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The DalnoNix SDK against the ad server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class DalnoNixTest {

	/**
	 * The offline test replaces this with a server on the same port, so tearDown stops whichever
	 * instance is current.
	 */
	private AdServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Must run first, because it sets dalnonix.host to a dead local address that the next
		// lines overwrite with this server's URL.
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
		server = new AdServer();
		System.setProperty("dalnonix.host", server.getUrl());
	}

	@After
	public void tearDown() {
		// Cleared so the property does not carry into later tests in the same JVM; any test that
		// calls freshInstall sets it again.
		System.clearProperty("dalnonix.host");
		server.stop();
	}

	/**
	 * Reduces the server's recorded events to their "event" names in arrival order, so tests can
	 * check both membership and exact sequence.
	 */
	private List<String> events() {
		List<String> names = new ArrayList<String>();
		for (Map<String, String> event : server.getEvents()) {
			names.add(event.get("event"));
		}
		return names;
	}

	/**
	 * setup() runs create, start and resume; in these tests that start is what triggers the SDK's
	 * app_open event and its ad fetch.
	 */
	private HomeActivity startHome() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/**
	 * Registers the package with Robolectric's package manager so the SDK sees it as installed;
	 * both the package info and its application info carry the name.
	 */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void startTracksAppOpenAndFetchesAnAd() throws Exception {
		// One ad for a package that is not installed, so it can be served.
		server.addAd("com.example.game", "market://details?id=com.example.game", 1);
		startHome();
		// Both conditions are awaited together, since the ad fetch and the app_open report finish
		// independently in the background.
		AppTestSupport.waitUntil(() -> DalnoNix.isAdAvailable() && events().contains("app_open"));

		// One start gives exactly one fetch, and the first recorded event carries the SDK's app
		// key.
		assertEquals(1, server.getFetchCount());
		assertEquals("0d10c6e1742d510c3928b2ae6a4d4b29", server.getEvents().get(0).get("app_key"));
	}

	@Test
	public void aDeviceWithoutWifiFetchesAnAd() throws Exception {
		// With no Wi-Fi network info registered, this checks that fetching an ad does not depend
		// on Wi-Fi.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		server.addAd("com.example.game", "market://details?id=com.example.game", 1);
		startHome();
		AppTestSupport.waitUntil(() -> DalnoNix.isAdAvailable());
	}

	@Test
	public void preloadingInPortraitTellsTheFetchListenerOnceTheImagesAreIn() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		server.addAd("com.example.game", "market://details?id=com.example.game", 1);
		startHome();
		final AtomicInteger fetched = new AtomicInteger();
		// The listener counts its calls rather than setting a flag, so a second call would fail
		// the equality check below.
		DalnoNix.fetchAd("level_end", () -> fetched.incrementAndGet());
		AppTestSupport.waitUntil(() -> fetched.get() == 1 && DalnoNix.isAdAvailable("level_end"));
	}

	@Test
	public void interstitialShowsTheImageClosesAndOpensMarketLinks() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		server.addAd("com.example.game", "market://details?id=com.example.game", 1);
		HomeActivity home = startHome();
		AppTestSupport.waitUntil(() -> DalnoNix.isAdAvailable());

		DalnoNix.showAd(home);
		// peekNextStartedActivity leaves the intent in place, so the next line can still take it.
		AppTestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent show = shadowOf(home).getNextStartedActivity();
		assertEquals(DalnoNixInterstitialActivity.class.getName(), show.getComponent().getClassName());

		// the interstitial's loader spins forever: draw its frames only when the clock moves
		ShadowChoreographer.setPaused(true);
		// Built from the intent the SDK started, so this interstitial receives the ad the SDK
		// chose.
		DalnoNixInterstitialActivity ad = Robolectric.buildActivity(DalnoNixInterstitialActivity.class, show).setup().get();
		final ImageView creative = (ImageView) ad.findViewById(7777);
		AppTestSupport.waitUntil(() -> creative.getDrawable() != null && events().contains("ad_show"));
		// The last recorded event is expected to carry the impression id the server issued for
		// this ad.
		assertEquals("impr-1", server.getEvents().get(server.getEvents().size() - 1).get("impr_id"));

		// A click on the creative starts the market link at once, so no wait is needed before
		// checking the started activity.
		creative.performClick();
		assertEquals("market://details?id=com.example.game", shadowOf(ad).getNextStartedActivity().getDataString());

		DalnoNixInterstitialActivity again = Robolectric.buildActivity(DalnoNixInterstitialActivity.class, show).setup().get();
		final ImageView creative2 = (ImageView) again.findViewById(7777);
		AppTestSupport.waitUntil(() -> creative2.getDrawable() != null);
		// The close control is the second child of the creative's parent.
		ViewGroup block = (ViewGroup) creative2.getParent();
		View close = block.getChildAt(1);
		close.performClick();
		// Closing finishes the activity synchronously, while the ad_close event reaches the server
		// later and has to be awaited.
		assertTrue(again.isFinishing());
		AppTestSupport.waitUntil(() -> events().contains("ad_close"));

		// without a store app, the market link opens the store's web page
		shadowOf(app).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.game"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "com.example.browser.Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		DalnoNixInterstitialActivity noStore = Robolectric.buildActivity(DalnoNixInterstitialActivity.class, show).setup().get();
		final ImageView creative3 = (ImageView) noStore.findViewById(7777);
		AppTestSupport.waitUntil(() -> creative3.getDrawable() != null);
		creative3.performClick();
		assertEquals(web.getDataString(), shadowOf(noStore).getNextStartedActivity().getDataString());
	}

	@Test
	public void theStoresInstallReferrerIsTrackedOnceThroughTheRegisteredReceiver() throws Exception {
		// Addressed to the app's own package, so only its registered receiver handles the store's
		// install-referrer broadcast.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=dialogue_test&utm_medium=banner"));
		AppTestSupport.waitUntil(() -> events().contains("app_referrer"));

		// No activity is started in this test, so app_referrer must be the only event sent.
		assertEquals(List.of("app_referrer"), events());
		assertEquals("utm_source=dialogue_test&utm_medium=banner", server.getEvents().get(0).get("referrer"));
		// The referrer is expected not to remain stored in the default preferences once it has
		// been sent.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("DalnoNixInstallReferrer"));
	}

	@Test
	public void eventsAreSavedWhileTheServerIsUnreachableAndSentOnTheNextStart() throws Exception {
		// the server goes away, the app starts, the server comes back at the same address
		int port = server.getPort();
		// The port is read before stopping, so the second server can listen at the address the SDK
		// already uses.
		server.stop();
		startHome();
		// Reads the SDK's own event store directly; the app_open from the failed start should be
		// saved there.
		final AZEventDBAdapter saved = new AZEventDBAdapter(app);
		// The adapter is opened and closed on each poll, so it holds no database handle between
		// checks.
		AppTestSupport.waitUntil(() -> {
			saved.openRead();
			int count = saved.getAllEvents().size();
			saved.close();
			return count == 1;
		});

		// Same port means same URL, so dalnonix.host needs no change.
		server = new AdServer(port);
		startHome();
		AppTestSupport.waitUntil(() -> {
			saved.openRead();
			int count = saved.getAllEvents().size();
			saved.close();
			// The saved event has been sent and deleted, and together with the new start's
			// app_open the server has exactly two events.
			return count == 0 && events().size() == 2;
		});
		assertEquals(List.of("app_open", "app_open"), events());
	}

	@Test
	public void installedAppsAreSkippedAndAllInstalledIsTracked() throws Exception {
		// Installed before the start, so the SDK is expected to skip this package's ad.
		install("com.example.installed");
		server.addAd("com.example.installed", "market://details?id=com.example.installed", 1);
		server.addAd("com.example.other", "market://details?id=com.example.other", 1);
		HomeActivity home = startHome();
		AppTestSupport.waitUntil(() -> DalnoNix.isAdAvailable());
		DalnoNix.showAd(home);
		AppTestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		// The interstitial's "jsonObject" extra must name the package that is still not installed.
		assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("jsonObject").contains("com.example.other"));

		// Once every advertised package is installed, the next start is expected to report
		// all_ads_installed and leave no ad available.
		install("com.example.other");
		startHome();
		AppTestSupport.waitUntil(() -> events().contains("all_ads_installed"));
		assertFalse(DalnoNix.isAdAvailable());
	}
}
