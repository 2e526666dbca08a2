/*
 * Checks the bundled question data and the progress rules built on it: the first start, later
 * starts that merge data, deck unlocks by total answered, and the game reset. Each test begins
 * with freshInstall, which closes and drops the DBHelper instance so the next db() call opens the
 * database anew; calling it again mid-test stands for a later app start. Unlocks are observed
 * through DBHelper's flags, the ScoreUtils score and the "levelUnlockNotifier" local broadcast.
 */
package com.elnomex.dialoguedoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.BroadcastReceiver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The shipped data and the rules of DBHelper, ScoreUtils and AppUtils that rest on it. */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Looked up on every call, since freshInstall replaces the singleton during some tests.
	 */
	private DBHelper db() {
		return DBHelper.getInstance(context);
	}

	@Test
	public void firstStartCopiesTheDataAndCreatesTenScoreRowsADeck() {
		// A first start gives six decks of ten questions and ten score rows each, with only deck 1
		// unlocked and a starting score of 200.
		db().createScoreTables();

		assertEquals(6, db().getTotalLevels());
		for (int deck = 1; deck <= 6; deck++) {
			String table = db().getTableName(deck);
			assertEquals(10, db().getCountTotalQuestions(table));
			assertEquals(10, db().getScoreTableDataCount(db().getScoreTableName(table)));
			assertEquals(deck == 1 ? 1 : 0, db().getIsUnLocked(deck));
		}
		assertEquals(200, ScoreUtils.getInstance().getScore(context));
		assertEquals(0, ScoreUtils.getInstance().getTotalAnswered(context));
	}

	@Test
	public void laterStartKeepsProgressAndReappliesUnlocksFromTotalAnswered() throws Exception {
		db().createScoreTables();
		// One answered question, plus a total of 6 answered, which reaches deck 2's threshold but
		// not deck 3's.
		db().updateAnswered(3, "Deck1");
		ScoreUtils.getInstance().resetAliasTotalAnswered(context, 6);

		// a later start: home opens the copied database on its background thread and merges the bundled one in
		AppTestSupport.freshInstall();
		// startHome waits for home's start-up work, which merges the bundled data and applies
		// unlocks again from the total.
		HomeActivityTest.startHome();

		// The new unlock is reported by toast, and no alert dialog is shown.
		assertEquals("You have new unlocked decks!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(db().IsAnswered(3, "Deck1"));
		assertFalse(db().IsAnswered(4, "Deck1"));
		assertEquals(1, db().getIsUnLocked(1));
		assertEquals(1, db().getIsUnLocked(2));
		assertEquals(0, db().getIsUnLocked(3));
		// 40 for the unlocked deck, then 20 daily coins
		assertEquals(260, ScoreUtils.getInstance().getScore(context));
		// Still ten score rows after the merge, so merging adds no duplicates.
		assertEquals(10, db().getScoreTableDataCount("Deck1Score"));
	}

	@Test
	public void aLaterStartWhoseMergeFailsKeepsTheDecksAndTheirQuestions() throws Exception {
		db().createScoreTables();
		// the installed copy's tables no longer match the bundled ones: first the deck list, then a deck
		for (String table : new String[]{DBHelper.TABLE_HOLLYWOOD, "Deck1"}) {
			// Changed through a separate connection to the installed file; freshInstall then
			// closes DBHelper, so the next db() reopens the file and meets the mismatch.
			SQLiteDatabase installed = SQLiteDatabase.openDatabase(context.getDatabasePath("dialogue.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			installed.execSQL("ALTER TABLE " + table + " ADD COLUMN note TEXT");
			installed.close();
			AppTestSupport.freshInstall();

			// Whatever the merge does, the six decks, deck 1's name and questions, and its unlock
			// must survive.
			assertEquals(6, db().getTotalLevels());
			assertEquals("Deck1", db().getTableName(1));
			assertEquals(10, db().getCountTotalQuestions("Deck1"));
			assertEquals(1, db().getIsUnLocked(1));
		}
	}

	@Test
	public void updateTotalAnsweredUnlocksTheNextDeckExactlyAtItsThreshold() {
		db().createScoreTables();
		final List<Integer> unlocked = new ArrayList<Integer>();
		// Collects the level count that each unlock broadcast carries.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				unlocked.add(intent.getIntExtra(AppConstants.EXTRA_LEVEL_UNLOCKED_COUNT, 0));
			}
		}, new IntentFilter("levelUnlockNotifier"));
		// Starting from 4, the first update gives 5, still below deck 2's threshold.
		ScoreUtils.getInstance().resetAliasTotalAnswered(context, 4);

		ScoreUtils.getInstance().updateTotalAnswered(context);
		assertEquals(5, ScoreUtils.getInstance().getTotalAnswered(context));
		assertEquals(0, db().getIsUnLocked(2));
		assertEquals(200, ScoreUtils.getInstance().getScore(context));

		// The sixth answer unlocks deck 2 only and pays 40 coins.
		ScoreUtils.getInstance().updateTotalAnswered(context);
		assertEquals(1, db().getIsUnLocked(2));
		assertEquals(0, db().getIsUnLocked(3));
		assertEquals(240, ScoreUtils.getInstance().getScore(context));
		// The broadcast is delivered through the main looper, so the list is read only after
		// idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(2), unlocked);

		// A seventh answer unlocks nothing, so no bonus is paid twice.
		ScoreUtils.getInstance().updateTotalAnswered(context);
		assertEquals(240, ScoreUtils.getInstance().getScore(context));
	}

	@Test
	public void resetGameDropsProgressRestoresDefaultScoreAndLocksDecks() throws Exception {
		db().createScoreTables();
		db().updateAnswered(1, "Deck1");
		db().updateIsUnLocked(2);
		db().updateIsUnLocked(3);
		ScoreUtils.getInstance().allotBonusScore(context, 500);
		ScoreUtils.getInstance().resetAliasTotalAnswered(context, 15);
		// A non-default font, so the reset can be seen to bring the id back to 0.
		AppUtils.getInstance().setTypeface(context, 3);

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		final boolean[] done = new boolean[1];
		// resetGame reports completion on "RESET_NOTIFIER" with a success extra, and the test
		// waits for it to be true.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				done[0] = intent.getBooleanExtra("success", false);
			}
		}, new IntentFilter("RESET_NOTIFIER"));
		AppUtils.getInstance().resetGame(settings);
		AppTestSupport.waitUntil(() -> done[0]);

		// Score back to 200, total to 0, only deck 1 unlocked, default font, and home's help shown
		// again.
		assertEquals(200, ScoreUtils.getInstance().getScore(context));
		assertEquals(0, ScoreUtils.getInstance().getTotalAnswered(context));
		assertEquals(1, db().getIsUnLocked(1));
		assertEquals(0, db().getIsUnLocked(2));
		assertEquals(0, db().getIsUnLocked(3));
		assertEquals(0, AppUtils.getInstance().getActiveTypefaceID(context));
		assertFalse(AppUtils.getInstance().helpHomeAlreadyShown(context));
		// the score tables are gone until home builds them again
		db().createScoreTables();
		// Rebuilt score tables carry no answered questions.
		assertFalse(db().IsAnswered(1, "Deck1"));
	}
}
