package com.elnomex.dialoguedoodle.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elnomex.dialoguedoodle.R;
import com.elnomex.dialoguedoodle.constants.AppConstants;
import com.elnomex.dialoguedoodle.utils.AppUtils;

/**
 * Settings: dialogue audio, sound effects, vibration, font, reset game and rate us.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private CheckBox settingsDialogueAudio;
	private CheckBox settingsSoundEffects;
	private CheckBox settingsVibration;
	private Button settingsFont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(AppConstants.SCREEN_TITLE_SETTINGS);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		sendPageViewAnalytics(AppConstants.SCREEN_NAME_SETTINGS);

		settingsDialogueAudio = (CheckBox) findViewById(R.id.settingsDialogueAudio);
		settingsSoundEffects = (CheckBox) findViewById(R.id.settingsSoundEffects);
		settingsVibration = (CheckBox) findViewById(R.id.settingsVibration);
		settingsFont = (Button) findViewById(R.id.settingsFont);

		settingsDialogueAudio.setChecked(AppUtils.getInstance().isMusicPlayerSoundEnabled(getApplicationContext()));
		settingsSoundEffects.setChecked(AppUtils.getInstance().isAppSoundEnabled(getApplicationContext()));
		settingsVibration.setChecked(AppUtils.getInstance().isVibrationEnabled(getApplicationContext()));
		settingsDialogueAudio.setOnCheckedChangeListener(this);
		settingsSoundEffects.setOnCheckedChangeListener(this);
		settingsVibration.setOnCheckedChangeListener(this);

		settingsFont.setOnClickListener(this);
		findViewById(R.id.settingsResetGame).setOnClickListener(this);
		findViewById(R.id.settingsRateUs).setOnClickListener(this);
		showActiveFont();

		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(resetReceiver, new IntentFilter("RESET_NOTIFIER"));
	}

	private void showActiveFont() {
		int fontID = AppUtils.getInstance().getActiveTypefaceID(getApplicationContext());
		settingsFont.setText("Font: " + AppUtils.getInstance().getTypefaceNameFromID(fontID));
		settingsFont.setTypeface(AppUtils.getInstance().getTypefaceByID(getApplicationContext(), fontID));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.settingsDialogueAudio:
				AppUtils.getInstance().enableMusicPlayerSound(getApplicationContext(), isChecked);
				break;
			case R.id.settingsSoundEffects:
				AppUtils.getInstance().enableAppSound(getApplicationContext(), isChecked);
				break;
			case R.id.settingsVibration:
				AppUtils.getInstance().enableVibration(getApplicationContext(), isChecked);
				AppUtils.getInstance().vibrate(getApplicationContext());
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.settingsFont:
				String[] fontNames = new String[8];
				for (int i = 0; i < fontNames.length; i++) {
					fontNames[i] = AppUtils.getInstance().getTypefaceNameFromID(i);
				}
				new AlertDialog.Builder(this).setTitle("Font").setItems(fontNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtils.getInstance().setTypeface(getApplicationContext(), which);
						typeface = null;
						initTypeface();
						showActiveFont();
					}
				}).show();
				break;
			case R.id.settingsResetGame:
				new AlertDialog.Builder(this).setTitle("Reset game").setMessage(AppConstants.MESSAGE_RESET_CONFIRM)
						.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppUtils.getInstance().resetGame(SettingsActivity.this);
							}
						}).setNegativeButton("Cancel", null).show();
				break;
			case R.id.settingsRateUs:
				if (AppUtils.getInstance().isConnectedToNetwork(getApplicationContext())) {
					AppUtils.getInstance().setHasAlreadyRatedOnPlayStore(getApplicationContext(), true);
				}
				AppUtils.getInstance().openPlayStore(this);
				break;
		}
	}

	/* After a reset the game starts again from home, without the Facebook popup */
	private BroadcastReceiver resetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("success", false)) {
				Intent home = new Intent(SettingsActivity.this, HomeActivity.class);
				home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				home.putExtra(AppConstants.EXTRA_HOME_SHOW_FB, false);
				startActivity(home);
				finish();
			} else {
				showGeneralMessagePopup(AppConstants.MESSAGE_GENERIC_ERROR);
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.view_transition_in_bottom, R.anim.view_transition_out_top);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(resetReceiver);
		super.onDestroy();
	}
}
