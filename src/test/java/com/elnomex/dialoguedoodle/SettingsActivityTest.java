package com.elnomex.dialoguedoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.CheckBox;

import com.elnomex.dialoguedoodle.activities.HomeActivity;
import com.elnomex.dialoguedoodle.activities.SettingsActivity;
import com.elnomex.dialoguedoodle.constants.AppConstants;
import com.elnomex.dialoguedoodle.utils.AppUtils;
import com.elnomex.dialoguedoodle.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: the toggles, the font, reset game and rate us. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		context = RuntimeEnvironment.getApplication();
	}

	private SettingsActivity startSettings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void togglesPersistAndTakeEffect() {
		SettingsActivity settings = startSettings();
		CheckBox vibration = (CheckBox) settings.findViewById(R.id.settingsVibration);
		assertTrue(vibration.isChecked());
		vibration.performClick();
		((CheckBox) settings.findViewById(R.id.settingsDialogueAudio)).performClick();
		((CheckBox) settings.findViewById(R.id.settingsSoundEffects)).performClick();

		assertFalse(AppUtils.getInstance().isVibrationEnabled(context));
		assertFalse(AppUtils.getInstance().isMusicPlayerSoundEnabled(context));
		assertFalse(AppUtils.getInstance().isAppSoundEnabled(context));
		AppUtils.getInstance().vibrate(context);
		assertFalse(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertFalse(((CheckBox) startSettings().findViewById(R.id.settingsVibration)).isChecked());
	}

	@Test
	public void fontChoiceIsSaved() {
		SettingsActivity settings = startSettings();
		Button font = (Button) settings.findViewById(R.id.settingsFont);
		assertEquals("Font: Sansation", font.getText().toString());

		font.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);

		assertEquals(5, AppUtils.getInstance().getActiveTypefaceID(context));
		assertEquals("Font: Ubuntu", font.getText().toString());
	}

	@Test
	public void resetAfterConfirmationReopensHomeWhichRebuildsTheScoreTables() throws Exception {
		DBHelper.getInstance(context).createScoreTables();
		DBHelper.getInstance(context).updateAnswered(2, "Deck1");
		SettingsActivity settings = startSettings();

		settings.findViewById(R.id.settingsResetGame).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitUntil(() -> settings.isFinishing());

		Intent home = shadowOf(settings).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertFalse(home.getBooleanExtra(AppConstants.EXTRA_HOME_SHOW_FB, true));

		final HomeActivity reopened = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		AppTestSupport.waitUntil(() -> reopened.findViewById(R.id.btn_home_screen_play).getVisibility() == android.view.View.VISIBLE);
		assertEquals(10, DBHelper.getInstance(context).getScoreTableDataCount("Deck1Score"));
		assertFalse(DBHelper.getInstance(context).IsAnswered(2, "Deck1"));
		ShadowDialog.reset();
		reopened.findViewById(R.id.btnWelcome).performClick();
		reopened.findViewById(R.id.btnHelpDone).performClick();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rateUsOpensTheStoreOrSaysThereIsNoNetwork() {
		SettingsActivity settings = startSettings();
		settings.findViewById(R.id.settingsRateUs).performClick();
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals("market://details?id=com.elnomex.dialoguedoodle", store.getDataString());
		assertTrue(AppUtils.getInstance().hasAlreadyRatedOnPlayStore(context));

		AppUtils.getInstance().setHasAlreadyRatedOnPlayStore(context, false);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		settings.findViewById(R.id.settingsRateUs).performClick();
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertEquals(AppConstants.MESSAGE_NO_NETWORK, ShadowToast.getTextOfLatestToast());
		assertFalse(AppUtils.getInstance().hasAlreadyRatedOnPlayStore(context));
	}
}
