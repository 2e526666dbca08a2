/*
 * Drives the deck station under Robolectric against the shipped deck data. It covers how the six
 * decks are laid out, which decks open the question pager and which shake and vibrate, and the
 * first-visit help overlay. It also covers the settings and up menu items and the coin count in
 * the action bar subtitle. Every test starts from a fresh install with the score tables built.
 * State is then set through DBHelper, AppUtils and ScoreUtils before or after startLevels runs the
 * activity.
 */
package com.elnomex.dialoguedoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnomex.dialoguedoodle.activities.LevelsActivity;
import com.elnomex.dialoguedoodle.activities.ScreenSlidePagerActivity;
import com.elnomex.dialoguedoodle.activities.SettingsActivity;
import com.elnomex.dialoguedoodle.constants.AppConstants;
import com.elnomex.dialoguedoodle.utils.AppUtils;
import com.elnomex.dialoguedoodle.utils.DBHelper;
import com.elnomex.dialoguedoodle.utils.ScoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The deck station on the shipped data, and the coin count every screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LevelsActivityTest {

	/**
	 * Application context set in setUp; the database, score and preference helpers are all reached
	 * through it.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		context = RuntimeEnvironment.getApplication();
		// home builds the score tables before the deck station opens
		DBHelper.getInstance(context).createScoreTables();
	}

	private LevelsActivity startLevels() {
		// setup() takes the activity through create, start, resume and visible, so its views and
		// menu exist by the time it is returned.
		return Robolectric.buildActivity(LevelsActivity.class).setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void listsSixDecksAsABlockOfFiveAndOneSingle() {
		LevelsActivity levels = startLevels();
		LinearLayout container = (LinearLayout) levels.findViewById(R.id.levelScreenContainer);

		// The six decks appear as two rows: a block view holding decks one to five, then a single
		// view holding the sixth.
		assertEquals(2, container.getChildCount());
		View block = container.getChildAt(0);
		assertEquals("Classics", text(block, R.id.deckPack_firstBlock_deckName));
		assertEquals("(0% complete)", text(block, R.id.deckPack_firstBlock_deckProgress));
		assertEquals(View.GONE, block.findViewById(R.id.deckPack_firstBlock_icon).getVisibility());
		assertEquals("Blockbusters", text(block, R.id.deckPack_secondBlock_deckName));
		// With nothing answered, the second deck asks for 6 answers and the fifth for 30; the
		// shown text ends in a space, so the expected strings keep it.
		assertEquals("Answer 6 more to unlock ", text(block, R.id.deckPack_secondBlock_deckProgress));
		assertEquals("Thrillers", text(block, R.id.deckPack_fifthBlock_deckName));
		assertEquals("Answer 30 more to unlock ", text(block, R.id.deckPack_fifthBlock_deckProgress));
		assertEquals("Comedy", text(container.getChildAt(1), R.id.deckPackSingle_firstBlock_deckName));
	}

	@Test
	public void openDecksOpenTheirQuestionsTheSingleOneIncluded() {
		// One answer out of the first deck's ten questions shows as 10%, and unlocking deck 6
		// makes the single row open instead of shaking.
		DBHelper.getInstance(context).updateAnswered(1, "Deck1");
		DBHelper.getInstance(context).updateIsUnLocked(6);
		LevelsActivity levels = startLevels();
		assertEquals("(10% complete)", text(levels.findViewById(R.id.deckPack_firstBlock), R.id.deckPack_firstBlock_deckProgress));

		levels.findViewById(R.id.deckPack_firstBlock).performClick();
		// getNextStartedActivity takes intents in the order they were started, so the first read
		// is the block click and the second is the single click.
		Intent first = shadowOf(levels).getNextStartedActivity();
		assertEquals(ScreenSlidePagerActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("Deck1", first.getStringExtra(AppConstants.EXTRA_LEVEL_TABLE_NAME));
		assertEquals("Classics", first.getStringExtra(AppConstants.EXTRA_LEVEL_NAME));

		levels.findViewById(R.id.deckPackSingle_firstBlock).performClick();
		Intent single = shadowOf(levels).getNextStartedActivity();
		assertEquals("Deck6", single.getStringExtra(AppConstants.EXTRA_LEVEL_TABLE_NAME));
		assertEquals("Comedy", single.getStringExtra(AppConstants.EXTRA_LEVEL_NAME));
	}

	@Test
	public void lockedDeckShakesAndVibratesInsteadOfOpening() {
		// Vibration is switched on first, since the check on the vibrator service below expects
		// the locked click to vibrate.
		AppUtils.getInstance().enableVibration(context, true);
		LevelsActivity levels = startLevels();
		View locked = levels.findViewById(R.id.deckPack_secondBlock);
		locked.performClick();

		// A locked deck starts nothing; the shake shows as an animation set on the clicked view.
		assertNull(shadowOf(levels).getNextStartedActivity());
		assertTrue(locked.getAnimation() != null);
		assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void helpOverlayShowsOnTheFirstVisitOnly() {
		LevelsActivity levels = startLevels();
		View overlay = levels.findViewById(R.id.overlay_help_decks);
		assertEquals(View.VISIBLE, overlay.getVisibility());

		// Dismissing hides the overlay at once, and a second startLevels keeps it hidden, so the
		// dismissal is stored and not only held in the first activity.
		levels.findViewById(R.id.btnHelpGetCoins).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(View.GONE, startLevels().findViewById(R.id.overlay_help_decks).getVisibility());
	}

	@Test
	public void menuOpensSettingsAndUpGoesBack() {
		LevelsActivity levels = startLevels();
		shadowOf(levels).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(levels).getNextStartedActivity().getComponent().getClassName());

		// android.R.id.home is the action bar's up item; choosing it finishes this screen instead
		// of starting another.
		shadowOf(levels).clickMenuItem(android.R.id.home);
		assertTrue(levels.isFinishing());
	}

	@Test
	public void actionBarShowsTheCoinsAndDeckUnlocksAreAnnounced() {
		LevelsActivity levels = startLevels();
		// A fresh install shows 200 coins.
		assertEquals("200 coins", levels.getSupportActionBar().getSubtitle().toString());

		ScoreUtils.getInstance().allotBonusScore(context, 10);
		// Idling the main looper runs any update posted by the score change before the subtitle is
		// read; the bonus of 10 takes 200 to 210.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("210 coins", levels.getSupportActionBar().getSubtitle().toString());

		// After these two calls the subtitle rises by 40, from 210 to 250, and the latest dialog
		// announces that deck 2 is unlocked.
		ScoreUtils.getInstance().resetAliasTotalAnswered(context, 5);
		ScoreUtils.getInstance().updateTotalAnswered(context);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("250 coins", levels.getSupportActionBar().getSubtitle().toString());
		assertEquals(AppConstants.MESSAGE_LEVEL_UNLOCKED + 2 + "!", HomeActivityTest.dialogText(ShadowDialog.getLatestDialog()));
	}
}
