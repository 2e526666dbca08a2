package com.elnomex.dialoguedoodle.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.dalnonix.appszoomsdk.DalnoNix;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.elnomex.dialoguedoodle.R;
import com.elnomex.dialoguedoodle.constants.AppConstants;
import com.elnomex.dialoguedoodle.utils.AppUtils;
import com.elnomex.dialoguedoodle.utils.ScoreUtils;
import com.elnomex.dialoguedoodle.utils.SharedPreferenceUtils;

/**
 * Common base of every screen: the user's font, the coin count in the action bar,
 * the popups, the ads and the analytics.
 */
public class BaseActivity extends AppCompatActivity {

	public Typeface typeface = null;
	public Typeface helpScreenTypeface = null;
	public CallbackManager callbackManager = null; // facebook
	protected ShareLinkContent linkContent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferenceUtils.getInstance(getApplicationContext()).initPreferences();
		initTypeface();
		callbackManager = CallbackManager.Factory.create();
		linkContent = new ShareLinkContent.Builder()
				.setContentTitle(AppConstants.MESSAGE_SHARE_FB_TITLE)
				.setContentDescription(AppConstants.MESSAGE_SHARE)
				.setContentUrl(Uri.parse(AppConstants.APP_PLAYSTORE_URL_WEB))
				.build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(scoreReceiver, new IntentFilter("scoreNotifier"));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(levelUnlockReceiver, new IntentFilter("levelUnlockNotifier"));
		updateScoreWithoutAnim();
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(scoreReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(levelUnlockReceiver);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private BroadcastReceiver scoreReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateScore();
		}
	};

	private BroadcastReceiver levelUnlockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(AppConstants.EXTRA_LEVEL_UNLOCKED_COUNT, 0);
			showGeneralMessagePopup(AppConstants.MESSAGE_LEVEL_UNLOCKED + level + "!");
		}
	};

	public void initTypeface() {
		if (typeface == null) {
			typeface = AppUtils.getInstance().initTypeface(getApplicationContext());
		}
		if (helpScreenTypeface == null) {
			helpScreenTypeface = AppUtils.getInstance().getTypeface_Sansation(getApplicationContext());
		}
	}

	public void applyElevation(View view) {
		if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view.setElevation(AppUtils.getInstance().getActualPixels(getApplicationContext(), 4));
		}
	}

	public void showActionbar(boolean show) {
		if (getSupportActionBar() != null) {
			if (show) {
				getSupportActionBar().show();
			} else {
				getSupportActionBar().hide();
			}
		}
	}

	public void updateScore() {
		updateScoreWithoutAnim();
		View title = findViewById(R.id.action_bar);
		if (title != null) {
			title.startAnimation(AnimationUtils.loadAnimation(this, R.anim.wave_scale1));
		}
	}

	public void updateScoreWithoutAnim() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setSubtitle(ScoreUtils.getInstance().getScore(getApplicationContext()) + " coins");
		}
	}

	public boolean isLoggedInFB() {
		return com.facebook.Profile.getCurrentProfile() != null;
	}

	public void showCoinStore() {
		startActivity(new Intent(this, GetCoinsActivity.class));
		overridePendingTransition(R.anim.view_transition_in_bottom, R.anim.view_transition_out_bottom);
	}

	public void showGetCoinsPopup(String message) {
		final Dialog dialog = createPopup(message);
		Button btnPopupOk = (Button) dialog.findViewById(R.id.btnPopupOk);
		btnPopupOk.setText("Get coins");
		btnPopupOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showCoinStore();
			}
		});
		dialog.show();
	}

	public void showGeneralMessagePopup(String message) {
		Dialog dialog = createPopup(message);
		dialog.findViewById(R.id.btnPopupCancle).setVisibility(View.GONE);
		dialog.show();
	}

	public void showDailyCoinPopUp(boolean premium) {
		showGeneralMessagePopup(premium ? AppConstants.MESSAGE_DAILY_COINS_PREMIUM : AppConstants.MESSAGE_DAILY_COINS);
	}

	/* The message popup: site_description with an OK and a cancel button, both closing it */
	private Dialog createPopup(String message) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.component_alert_home_back_press);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView txtTitle = (TextView) dialog.findViewById(R.id.site_description);
		txtTitle.setText(message);
		txtTitle.setTypeface(typeface);
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		Button btnPopupOk = (Button) dialog.findViewById(R.id.btnPopupOk);
		btnPopupOk.setTypeface(typeface);
		btnPopupOk.setOnClickListener(dismiss);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnPopupCancle);
		btnCancel.setTypeface(typeface);
		btnCancel.setOnClickListener(dismiss);
		return dialog;
	}

	public void showAppZoneAd() {
		showInterstitialAd();
	}

	public void showInterstitialAd() {
		if (!AppUtils.getInstance().hasPurchasedRemoveAds(getApplicationContext())) {
			DalnoNix.showAd(this);
		}
	}

	private Tracker getTracker() {
		return GoogleAnalytics.getInstance(getApplicationContext()).getTracker(AppConstants.ANALYTICS_TRACKING_ID);
	}

	public void sendPageViewAnalytics(String screenName) {
		if (AppConstants.ENABLE_ANALYTICS) {
			Tracker tracker = getTracker();
			tracker.set("&cd", screenName);
			tracker.send(MapBuilder.createAppView().build());
		}
	}

	public void sendEventAnalytics(String category, String action) {
		if (AppConstants.ENABLE_ANALYTICS) {
			getTracker().send(MapBuilder.createEvent(category, action, null, null).build());
		}
	}

	public void sendExceptionAnalytics(String className, String methodName, String message, boolean isFatal) {
		if (AppConstants.ENABLE_LOGS) Log.v(className, methodName + ": " + message);
		if (AppConstants.ENABLE_ANALYTICS) {
			getTracker().send(MapBuilder.createEvent("Exception", className + " " + methodName, message, isFatal ? 1L : 0L).build());
		}
	}
}
