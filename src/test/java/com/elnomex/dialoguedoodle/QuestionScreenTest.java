/*
 * Exercises the question pager for a deck under Robolectric. Opening a deck waits until all ten
 * page fragments either show their answered view or have letters in their option grid. The static
 * helpers then read and tap those grids through the adapter's AlphaUnit items. The tests cover the
 * page indicators, back handling, the first-visit help, tile layout, checking answers and the
 * coins they earn, the paid helpers, and progress kept across a destroyed and reopened activity.
 * They also cover audio and asking a friend through share intents and analytics hits. Every test
 * starts from a fresh install with the score tables built.
 */
package com.elnomex.dialoguedoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnomex.dialoguedoodle.activities.GetCoinsActivity;
import com.elnomex.dialoguedoodle.activities.ScreenSlidePagerActivity;
import com.elnomex.dialoguedoodle.constants.AppConstants;
import com.elnomex.dialoguedoodle.fragments.ScreenSlidePageFragment;
import com.elnomex.dialoguedoodle.models.AlphaUnit;
import com.elnomex.dialoguedoodle.models.Question;
import com.elnomex.dialoguedoodle.utils.AppUtils;
import com.elnomex.dialoguedoodle.utils.DBHelper;
import com.elnomex.dialoguedoodle.utils.MediaPlayerUtils;
import com.elnomex.dialoguedoodle.utils.ScoreUtils;

import com.facebook.share.widget.ShareDialog;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The question screen: the pages, answering, the helpers, audio and saved progress. */
@RunWith(RobolectricTestRunner.class)
public class QuestionScreenTest {

	/**
	 * Application context set in setUp; the score, database and preference helpers are all reached
	 * through it.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		context = RuntimeEnvironment.getApplication();
		DBHelper.getInstance(context).createScoreTables();
	}

	private ActivityController<ScreenSlidePagerActivity> openDeck(String table) throws Exception {
		return openDeck(table, 0);
	}

	/** Opens the deck at question (0: the first) and waits for its ten pages. */
	private ActivityController<ScreenSlidePagerActivity> openDeck(String table, int question) throws Exception {
		Intent intent = new Intent(context, ScreenSlidePagerActivity.class);
		// In the back test, passing 4 opens the pager on item 3, the page whose fragment id is 4.
		intent.putExtra(AppConstants.EXTRA_ID, question);
		intent.putExtra(AppConstants.EXTRA_LEVEL_TABLE_NAME, table);
		// The level name is always Classics here; only the table and the start question vary
		// between calls.
		intent.putExtra(AppConstants.EXTRA_LEVEL_NAME, "Classics");
		final ActivityController<ScreenSlidePagerActivity> controller = Robolectric.buildActivity(ScreenSlidePagerActivity.class, intent).setup();
		// Polls until each of the ten fragments exists and either shows its answered view or has
		// tiles in its option grid; a page with neither is not ready for the grid reads the tests
		// make.
		AppTestSupport.waitUntil(() -> {
			for (int id = 1; id <= 10; id++) {
				ScreenSlidePageFragment f = page(controller.get(), id);
				if (f == null || (f.rootView.findViewById(R.id.containerAnswered).getVisibility() != View.VISIBLE
						&& grid(f, R.id.gridviewOptions).getChildCount() == 0)) {
					return false;
				}
			}
			return true;
		});
		return controller;
	}

	private ScreenSlidePagerActivity openDeckPastHelp() throws Exception {
		// Marks the first-visit help as seen, so the help pager does not cover the deck.
		AppUtils.getInstance().setHelpFragAlreadyShown(context);
		return openDeck("Deck1").get();
	}

	static ScreenSlidePageFragment page(ScreenSlidePagerActivity activity, int id) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Casts every fragment in the manager to a page and matches on the fragment's own id
			// field, which runs 1 to 10 and is one more than the pager position.
			if (((ScreenSlidePageFragment) f).id == id) {
				return (ScreenSlidePageFragment) f;
			}
		}
		// Null while the page's fragment is not yet in the manager, which is what the wait in
		// openDeck checks for.
		return null;
	}

	static GridView grid(ScreenSlidePageFragment f, int id) {
		return (GridView) f.rootView.findViewById(id);
	}

	static String options(ScreenSlidePageFragment f) {
		GridView grid = grid(f, R.id.gridviewOptions);
		StringBuilder s = new StringBuilder();
		// Reads letters from the adapter items rather than the child views, so tiles that are no
		// longer shown still count; the tests expect 20 letters.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			s.append(((AlphaUnit) grid.getAdapter().getItem(i)).getCharacter());
		}
		return s.toString();
	}

	static String solution(ScreenSlidePageFragment f) {
		StringBuilder s = new StringBuilder();
		// In this string, clear skips ' ' and '?', and check animates the box at the first '?', so
		// the two characters mark word gaps and unfilled boxes.
		for (AlphaUnit unit : f.alphaUnitListSolution.getAlphaUnitList()) {
			s.append(unit.getCharacter());
		}
		return s.toString();
	}

	static void click(ScreenSlidePageFragment f, int gridId, int position) {
		GridView grid = grid(f, gridId);
		// Hands the grid's item-click listener the child view at that position, with the position
		// also given as the row id.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/** Taps, for each letter, a tile that still shows it. */
	static void type(ScreenSlidePageFragment f, String letters) {
		GridView grid = grid(f, R.id.gridviewOptions);
		for (char c : letters.toCharArray()) {
			// Each letter scans from the first tile and takes the first one still shown; a used
			// tile stops counting as shown, so a repeated letter finds another tile, and a letter
			// with no shown tile is skipped.
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				AlphaUnit unit = (AlphaUnit) grid.getAdapter().getItem(i);
				if (unit.getCharacter() == c && unit.getIncludeInLayout()) {
					click(f, R.id.gridviewOptions, i);
					break;
				}
			}
		}
	}

	/** Gives every placed letter back. */
	static void clear(ScreenSlidePageFragment f) {
		String boxes = solution(f);
		for (int i = 0; i < boxes.length(); i++) {
			if (boxes.charAt(i) != ' ' && boxes.charAt(i) != '?') {
				click(f, R.id.gridviewUserInput, i);
			}
		}
	}

	static String check(ScreenSlidePageFragment f) {
		// Returns what the mascot's bubble says after the check, such as "Try again!" for a wrong
		// answer.
		f.rootView.findViewById(R.id.btnCheck).performClick();
		return text(f.rootView, R.id.messageBubbleTextView);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private int coins() {
		return ScoreUtils.getInstance().getScore(context);
	}

	@Test
	public void tenPagesWithIndicatorsAndAnsweredPagesInTheAnsweredColour() throws Exception {
		// Question 3 answered means indicator index 2 takes the answered colour, index 3 does not,
		// and page 3 shows its answered view.
		DBHelper.getInstance(context).updateAnswered(3, "Deck1");
		ScreenSlidePagerActivity activity = openDeckPastHelp();

		assertEquals(10, activity.getSupportFragmentManager().getFragments().size());
		LinearLayout indicators = (LinearLayout) activity.findViewById(R.id.slidingLayout);
		assertEquals(10, indicators.getChildCount());
		int answered = context.getResources().getColor(R.color.box2);
		assertEquals(answered, ((Button) indicators.getChildAt(2)).getCurrentTextColor());
		assertFalse(answered == ((Button) indicators.getChildAt(3)).getCurrentTextColor());
		assertEquals(View.VISIBLE, page(activity, 3).rootView.findViewById(R.id.containerAnswered).getVisibility());

		// The fifth indicator moves the pager to item 4, since positions start at 0.
		activity.findViewById(R.id.slidingButton5).performClick();
		assertEquals(4, activity.mPager.getCurrentItem());
	}

	@Test
	public void backClosesTheShownPagesHelperBeforeLeaving() throws Exception {
		AppUtils.getInstance().setHelpFragAlreadyShown(context);
		ScreenSlidePagerActivity activity = openDeck("Deck1", 4).get();
		// back right after opening, then after tapping the first page's indicator
		for (int id : new int[]{4, 1}) {
			if (id == 1) {
				activity.findViewById(R.id.slidingButton1).performClick();
			}
			assertEquals(id - 1, activity.mPager.getCurrentItem());
			ScreenSlidePageFragment f = page(activity, id);
			// Tapping the mascot opens that page's helper panel.
			f.rootView.findViewById(R.id.containerMascot).performClick();
			assertTrue(f.isHelperShowing());

			// A back press with a helper open only closes it and keeps the screen; the last back
			// below, with no helper open, finishes the activity.
			activity.onBackPressed();
			assertFalse(f.isHelperShowing());
			assertFalse(activity.isFinishing());
		}
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstVisitShowsSevenHelpPagesThenGo() throws Exception {
		ScreenSlidePagerActivity activity = openDeck("Deck1").get();
		ViewPager help = (ViewPager) activity.findViewById(R.id.pagerHelp);
		assertEquals(View.VISIBLE, help.getVisibility());
		// Seven help pages; the seventh carries the headphone message and the Go button.
		assertEquals(7, help.getAdapter().getCount());
		assertEquals(AppConstants.MESSAGE_HELPER_HEADPHONE_NOT_PLUGGED, text(activity.getWindow().getDecorView(), R.id.view7_tv1));

		// The first page's right arrow moves to item 1. Go on the seventh page hides the pager and
		// stores that help has been seen.
		activity.findViewById(R.id.view1_img_right).performClick();
		assertEquals(1, help.getCurrentItem());
		activity.findViewById(R.id.view7_btnGo).performClick();
		assertEquals(View.GONE, help.getVisibility());
		assertTrue(AppUtils.getInstance().helpFragAlreadyShown(context));
	}

	@Test
	public void tilesHoldTheAnswerAndRowsOfTenKeepWordsWhole() throws Exception {
		ScreenSlidePagerActivity activity = openDeckPastHelp();
		for (int id = 1; id <= 10; id++) {
			ScreenSlidePageFragment f = page(activity, id);
			// Page 1's answer is STAR WARS, as the hint, reveal and share tests below show.
			String answer = ((Question) DBHelper.getInstance(context).getDetailsById(id, "Deck1")).getAnswer();
			String tiles = options(f);
			assertEquals(20, tiles.length());
			// Each answer letter must appear among the 20 tiles at least as often as in the
			// answer; STAR WARS needs two S, two A and two R.
			for (char c : answer.replace(" ", "").toCharArray()) {
				assertTrue(answer + " in " + tiles, count(tiles, c) >= count(answer, c));
			}
			StringBuilder words = new StringBuilder();
			String boxes = solution(f);
			// The boxes run in rows of 10, and each row is trimmed and split into words. The word
			// lengths, in order, must equal those of the answer, so no word is broken across two
			// rows; for STAR WARS both strings read "4 5 ".
			for (int row = 0; row < boxes.length() / 10; row++) {
				for (String word : boxes.substring(row * 10, row * 10 + 10).trim().split("\\s+")) {
					if (!word.isEmpty()) {
						words.append(word.length()).append(' ');
					}
				}
			}
			StringBuilder expected = new StringBuilder();
			for (String word : answer.split("\\s+")) {
				expected.append(word.length()).append(' ');
			}
			assertEquals(answer, expected.toString(), words.toString());
		}
	}

	private static int count(String s, char c) {
		int n = 0;
		for (char x : s.toCharArray()) {
			n += x == c ? 1 : 0;
		}
		return n;
	}

	@Test
	public void tilesFillTheFocusedBoxAndFilledBoxesGiveTheirLetterBack() throws Exception {
		ScreenSlidePageFragment f = page(openDeckPastHelp(), 1);
		// On a fresh page the first box has focus, so W lands there although STAR WARS starts with
		// S.
		type(f, "W");
		assertEquals('W', solution(f).replace(" ", "").charAt(0));

		// Clicking the filled box empties it and makes its W tile shown again.
		click(f, R.id.gridviewUserInput, solution(f).indexOf('W'));
		assertEquals(-1, solution(f).indexOf('W'));
		int tile = options(f).indexOf('W');
		assertTrue(((AlphaUnit) grid(f, R.id.gridviewOptions).getAdapter().getItem(tile)).getIncludeInLayout());
	}

	@Test
	public void checkAnswerBranches() throws Exception {
		// Page 4's answer is NEO, as the answered view at the end of this test shows.
		ScreenSlidePageFragment neo = page(openDeckPastHelp(), 4);
		int start = coins();

		check(neo);
		// Checking with empty boxes answers nothing, and the first unfilled box, the first '?',
		// gets an animation.
		assertTrue(grid(neo, R.id.gridviewUserInput).getChildAt(solution(neo).indexOf('?')).getAnimation() != null);

		// Three wrong tries in a row: the first two say "Try again!" and the third shows the
		// multiple-wrong-attempts message.
		for (int attempt = 1; attempt <= 3; attempt++) {
			type(neo, "EON");
			assertEquals(attempt < 3 ? "Try again!" : AppConstants.MESSAGE_BUBBLE_MULTIPLE_WRONG_ATTEMPTS, check(neo));
			clear(neo);
		}
		// ONE has the right letters in the wrong order, which gets "Close enough!" and no coins.
		type(neo, "ONE");
		assertEquals("Ehh! Close enough!", check(neo));
		clear(neo);
		assertEquals(start, coins());

		ScreenSlidePageFragment starWars = page((ScreenSlidePagerActivity) neo.getActivity(), 1);
		// Two letters swapped in STARWARS also counts as close enough.
		type(starWars, "STARWASR");
		assertEquals("Ehh! Close enough!", check(starWars));
		clear(starWars);

		// The right answer adds 40 coins, counts one answered question and marks question 4
		// answered in Deck1.
		type(neo, "NEO");
		check(neo);
		assertEquals(start + 40, coins());
		assertEquals(1, ScoreUtils.getInstance().getTotalAnswered(context));
		assertTrue(DBHelper.getInstance(context).IsAnswered(4, "Deck1"));
		assertEquals(View.VISIBLE, neo.rootView.findViewById(R.id.containerAnswered).getVisibility());
		assertEquals("NEO", text(neo.rootView, R.id.tvAnswer));
		assertEquals("Neo, played by Keanu Reeves in The Matrix (1999).", text(neo.rootView, R.id.tvInfo));
	}

	@Test
	public void answeredViewMovesOnSendsFeedbackOpensTheStoreAndEndsTheDeck() throws Exception {
		// Questions 1 to 9 are answered first, so answering question 10 completes the deck.
		for (int id = 1; id <= 9; id++) {
			DBHelper.getInstance(context).updateAnswered(id, "Deck1");
		}
		ScreenSlidePagerActivity activity = openDeckPastHelp();
		ScreenSlidePageFragment first = page(activity, 1);

		first.rootView.findViewById(R.id.btnFeedbackAnsweredScreen).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		// The mail link starts with the encoded feedback subject followed by '&', so more fields
		// follow it.
		assertTrue(mail.getDataString().startsWith("mailto:?subject=" + Uri.encode(AppConstants.FEEDBACK_SUBJECT) + "&"));
		first.rootView.findViewById(R.id.btnGetCoinsAnswerScreen).performClick();
		assertEquals(GetCoinsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The tick on an answered page moves on to the next page, item 1.
		first.rootView.findViewById(R.id.btnTick).performClick();
		assertEquals(1, activity.mPager.getCurrentItem());

		ScreenSlidePageFragment last = page(activity, 10);
		// DORY answers question 10. With the whole deck now answered, the tick shows the
		// completion popup instead of moving on, and its OK finishes the activity.
		type(last, "DORY");
		check(last);
		last.rootView.findViewById(R.id.btnTick).performClick();
		assertTrue(last.isPopUpVisible());
		assertTrue(text(last.rootView, R.id.site_description).startsWith("Congratulations! You have completed this deck."));
		last.rootView.findViewById(R.id.btnPopupOk).performClick();
		assertTrue(activity.isFinishing());
	}

	/** Opens the helpers behind the mascot and confirms the helper's popup. */
	static void useHelper(ScreenSlidePageFragment f, int helper) {
		f.rootView.findViewById(R.id.containerMascot).performClick();
		f.rootView.findViewById(helper).performClick();
		// Some helpers ask for confirmation in a popup and others act at once, so OK is clicked
		// only when the popup is visible.
		if (f.isPopUpVisible()) {
			f.rootView.findViewById(R.id.btnPopupOk).performClick();
		}
	}

	@Test
	public void hintsCostCoinsAndAreShownAgainWhenThePageIsBuiltAgain() throws Exception {
		ActivityController<ScreenSlidePagerActivity> controller = openDeck("Deck1");
		ScreenSlidePageFragment f = page(controller.get(), 1);
		int start = coins();

		// Hint 1 costs 20 coins and hint 2 another 20, taking 40 off the starting count.
		useHelper(f, R.id.helperBtnHint1);
		assertEquals(start - 20, coins());
		assertEquals("A galaxy far, far away", text(f.rootView, R.id.helperHint1TextView));
		useHelper(f, R.id.helperBtnHint2);
		assertEquals(start - 40, coins());
		assertEquals(AppConstants.MESSAGE_HELPER_DIALOGUE_TYPE_MOVIE, text(f.rootView, R.id.helperHint2TextView));

		// Destroying and reopening rebuilds the page from stored state: both hint buttons stay
		// disabled and hint 1's text is shown again.
		controller.pause().stop().destroy();
		ScreenSlidePageFragment again = page(openDeck("Deck1").get(), 1);
		again.rootView.findViewById(R.id.containerMascot).performClick();
		assertFalse(again.rootView.findViewById(R.id.helperBtnHint1).isEnabled());
		assertFalse(again.rootView.findViewById(R.id.helperBtnHint2).isEnabled());
		assertEquals("A galaxy far, far away", text(again.rootView, R.id.helperHint1TextView));
	}

	@Test
	public void tooFewCoinsOfferTheStoreAndPremiumHintsAreFree() throws Exception {
		// 10 coins is below what a hint or a revealed answer costs, so both show a
		// not-enough-coins dialog and the count stays at 10.
		DBHelper.getInstance(context).setScore(10);
		ScreenSlidePageFragment f = page(openDeckPastHelp(), 1);
		useHelper(f, R.id.helperBtnHint1);
		assertEquals("Ehh! you don't seem to have enough coins to use Hint.", HomeActivityTest.dialogText(ShadowDialog.getLatestDialog()));
		f.rootView.findViewById(R.id.helperBtnRevealAnswer).performClick();
		assertEquals("Ehh! you don't seem to have enough coins to use Reveal Answer.", HomeActivityTest.dialogText(ShadowDialog.getLatestDialog()));
		assertEquals(10, coins());

		// With premium set, a hint on a newly opened page 2 is shown and the count still stays at
		// 10.
		AppUtils.getInstance().setHasPurchasedPremiumAccount(context, true);
		ScreenSlidePageFragment premium = page(openDeck("Deck1").get(), 2);
		useHelper(premium, R.id.helperBtnHint1);
		assertEquals("A cyborg from the future", text(premium.rootView, R.id.helperHint1TextView));
		assertEquals(10, coins());
	}

	@Test
	public void removeUnusedAndRevealLetterAreLimitedSavedAndRestored() throws Exception {
		ActivityController<ScreenSlidePagerActivity> controller = openDeck("Deck1");
		ScreenSlidePageFragment f = page(controller.get(), 1);
		int start = coins();

		// Removing unused letters costs 60 and leaves only the 8 tiles that STAR WARS needs.
		useHelper(f, R.id.helperBtnRemoveUnusedLetters);
		assertEquals(start - 60, coins());
		assertEquals("STARWARS".length(), visibleTiles(f));

		// STAR WARS has 8 letters: at most 3 may be revealed
		assertEquals(3, AppUtils.getInstance().getMaxRevealLetters("STAR WARS"));
		for (int reveal = 0; reveal < 3; reveal++) {
			// Each reveal turns on reveal-letter mode, and tapping the first empty box fills it
			// with the right letter. The three reveals cost 60 in all, and fill S, T and A, which
			// leaves 5 of the 8 tiles shown.
			useHelper(f, R.id.helperBtnRevealLetter);
			assertTrue(f.isRevealLetterModeEnabled());
			click(f, R.id.gridviewUserInput, solution(f).indexOf('?'));
		}
		assertEquals(start - 60 - 60, coins());
		assertEquals(5, visibleTiles(f));
		assertEquals("STA", solution(f).replace(" ", "").substring(0, 3));
		// With the limit reached, the reveal-letter button in the reopened helper panel is
		// disabled.
		f.rootView.findViewById(R.id.containerMascot).performClick();
		assertFalse(f.rootView.findViewById(R.id.helperBtnRevealLetter).isEnabled());

		// After reopening, the revealed letters, their revealed flag and the 5 shown tiles all
		// come back.
		controller.pause().stop().destroy();
		ScreenSlidePageFragment again = page(openDeck("Deck1").get(), 1);
		assertEquals("STA", solution(again).replace(" ", "").substring(0, 3));
		assertTrue(again.alphaUnitListSolution.getAlphaUnitList().get(solution(again).indexOf('S')).isHasBeenRevealedUsingHelper());
		assertEquals(5, visibleTiles(again));
	}

	private static int visibleTiles(ScreenSlidePageFragment f) {
		int shown = 0;
		// Counts, among the 20 tile items, those whose flag says they are still shown.
		for (int i = 0; i < 20; i++) {
			shown += ((AlphaUnit) grid(f, R.id.gridviewOptions).getAdapter().getItem(i)).getIncludeInLayout() ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void revealAnswerAnswersTheQuestionForEightyCoins() throws Exception {
		ScreenSlidePageFragment f = page(openDeckPastHelp(), 2);
		int start = coins();
		// Revealing page 2's answer, TERMINATOR, costs 80 coins and counts as answering the
		// question.
		useHelper(f, R.id.helperBtnRevealAnswer);

		assertEquals(start - 80, coins());
		assertEquals(1, ScoreUtils.getInstance().getTotalAnswered(context));
		assertTrue(DBHelper.getInstance(context).IsAnswered(2, "Deck1"));
		assertEquals("TERMINATOR", text(f.rootView, R.id.tvAnswer));
	}

	@Test
	public void leavingSavesThePlacedLettersAndReopeningPutsThemBack() throws Exception {
		AppUtils.getInstance().setHelpFragAlreadyShown(context);
		ActivityController<ScreenSlidePagerActivity> controller = openDeck("Deck1");
		// Letters typed on page 3 are stored when the activity is destroyed and put back in the
		// same boxes when it reopens.
		type(page(controller.get(), 3), "CASA");
		String placed = solution(page(controller.get(), 3));

		controller.pause().stop().destroy();
		ScreenSlidePageFragment again = page(openDeck("Deck1").get(), 3);
		assertEquals(placed, solution(again));
		assertTrue(placed.contains("CASA"));
	}

	@Test
	public void playGivesTheClipWhenDialogueAudioIsOnElseTheSoundHelper() throws Exception {
		ScreenSlidePageFragment f = page(openDeckPastHelp(), 1);
		// On a fresh install dialogue audio is on, so play starts the page's player and the sound
		// helper stays hidden.
		f.rootView.findViewById(R.id.btnPlay).performClick();
		assertEquals(View.GONE, f.rootView.findViewById(R.id.containerSoundHelper).getVisibility());
		assertTrue(playing(f));
		f.resetMediaPlayer();

		// With that sound turned off, play shows the sound helper instead of playing; its sound
		// button turns the setting back on and hides the helper.
		AppUtils.getInstance().enableMusicPlayerSound(context, false);
		f.rootView.findViewById(R.id.btnPlay).performClick();
		assertFalse(playing(f));
		assertEquals(View.VISIBLE, f.rootView.findViewById(R.id.containerSoundHelper).getVisibility());
		f.rootView.findViewById(R.id.btnSound_sound_helper).performClick();
		assertTrue(AppUtils.getInstance().isMusicPlayerSoundEnabled(context));
		assertEquals(View.GONE, f.rootView.findViewById(R.id.containerSoundHelper).getVisibility());
	}

	@Test
	public void tilesStillSoundAfterTheSoundPlayerWasDestroyed() throws Exception {
		// The shared tile-sound player is destroyed first, yet typing a tile must still leave its
		// static mediaPlayer field playing, which is read by reflection.
		MediaPlayerUtils.getInstance().destroy();
		type(page(openDeckPastHelp(), 1), "W");

		java.lang.reflect.Field player = MediaPlayerUtils.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		assertTrue(((MediaPlayer) player.get(null)).isPlaying());
	}

	private static boolean playing(ScreenSlidePageFragment f) throws Exception {
		// Reads the fragment's mediaPlayer field by reflection, since the test has no other way to
		// reach it.
		java.lang.reflect.Field player = ScreenSlidePageFragment.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		return ((MediaPlayer) player.get(f)).isPlaying();
	}

	@Test
	public void askAFriendOnWhatsAppFacebookAndMessenger() throws Exception {
		ScreenSlidePagerActivity activity = openDeckPastHelp();
		ScreenSlidePageFragment f = page(activity, 1);

		// Without WhatsApp installed, the button only shows a toast. Once the package is added to
		// the package manager, it starts an intent aimed at that package, whose text holds the
		// quote and the answer's word count.
		f.rootView.findViewById(R.id.btnAskWhatsApp).performClick();
		assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		shadowOf(context.getPackageManager()).installPackage(whatsApp);
		f.rootView.findViewById(R.id.btnAskWhatsApp).performClick();
		Intent ask = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.whatsapp", ask.getPackage());
		assertTrue(ask.getStringExtra(Intent.EXTRA_TEXT).contains("\"May the Force be with you.\"\nThe answer has 2 words!"));

		// Counts analytics hits before the share buttons; while ShareDialog cannot show, neither
		// button sends a hit.
		Tracker tracker = GoogleAnalytics.getInstance(context).getTracker(AppConstants.ANALYTICS_TRACKING_ID);
		int sent = tracker.getSentHits().size();
		f.rootView.findViewById(R.id.btnAskFb).performClick();
		f.rootView.findViewById(R.id.btnAskFbMsg).performClick();
		assertEquals(sent, tracker.getSentHits().size());

		// Lets the share dialog show for these two clicks and resets it in finally, so later tests
		// see the default; each click then sends one ask-a-friend hit, two in all.
		ShareDialog.setCanShowForTest(true);
		try {
			f.rootView.findViewById(R.id.btnAskFb).performClick();
			f.rootView.findViewById(R.id.btnAskFbMsg).performClick();
		} finally {
			ShareDialog.setCanShowForTest(false);
		}
		int asked = 0;
		for (Map<String, String> hit : tracker.getSentHits()) {
			asked += AppConstants.EVENT_CATEGORY_SHARING_FB_ASK_A_FRIEND.equals(hit.get("&ec")) ? 1 : 0;
		}
		assertEquals(2, asked);
	}

	@Test
	public void revealLetterLimitGrowsWithTheAnswerLength() {
		// Pairs of answer length and limit: 1 to 5 letters allow 2, 6 to 10 allow 3, and the limit
		// grows by one for every further 5 letters.
		int[][] lengthToLimit = {{1, 2}, {5, 2}, {6, 3}, {10, 3}, {11, 4}, {15, 4}, {16, 5}, {20, 5}, {21, 6}};
		for (int[] pair : lengthToLimit) {
			assertEquals(pair[1], AppUtils.getInstance().getMaxRevealLetters("A".repeat(pair[0])));
		}
		// Spaces are not counted: "A B C D E" has 5 letters and gets 2, where its 9 characters
		// would get 3.
		assertEquals(2, AppUtils.getInstance().getMaxRevealLetters("A B C D E"));
	}
}
