/*
 * Hosts a ten-page question pager for one level, with a row of ten numbered buttons that act as
 * pagination and mark answered questions, plus a seven-page help pager shown before play until it
 * has been dismissed once. Intent extras read in fetchExtras feed the page adapter, and
 * activeIndex is the shared state that the page-change listener, the button clicks, the
 * answered-update broadcast and the repaint methods all read or write. The adapter records the
 * visible fragment in currentFragment so back presses act on it, and on stop the played letters of
 * each fragment the manager holds are written back through DBHelper. Receivers for answered
 * updates, connectivity and headset plugging are registered in onResume and removed in onPause.
 */
package com.elnomex.dialoguedoodle.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnomex.dialoguedoodle.R;
import com.elnomex.dialoguedoodle.constants.AppConstants;
import com.elnomex.dialoguedoodle.fragments.ScreenSlidePageFragment;
import com.elnomex.dialoguedoodle.models.AlphaUnit;
import com.elnomex.dialoguedoodle.models.AlphaUnitList;
import com.elnomex.dialoguedoodle.utils.AppUtils;
import com.elnomex.dialoguedoodle.utils.DBHelper;
import com.elnomex.dialoguedoodle.utils.ReaderViewPagerTransformer;

import java.util.ArrayList;
import java.util.List;

public class ScreenSlidePagerActivity extends BaseActivity implements View.OnClickListener{


	/**
	 * Help pager found in initHelpScreens; its seven pages are views already present in the
	 * layout, handed out by HelpAdapter.
	 */
	private ViewPager helpPager;

	/**
	 * Created at the start of onCreate so it exists before onResume registers it; it writes
	 * headset status into tvHelperHeadPhoneMessage.
	 */
	MusicIntentReceiver musicIntentReceiver;
	
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	private Button button8;
	private Button button9;
	private Button button10;
 
	/**
	 * Filled from intent extras in fetchExtras; countLevels and levelTableName go to every page
	 * fragment, and id is the 1-based question to open first.
	 */
	private int countLevels = 0;
	private int size = 0;
	private int id = 0;
	private String levelTableName = null;
	private String levelName = null;
 
	/**
	 * Zero-based index of the selected page and of its pagination button; page i is question i+1
	 * for DBHelper.IsAnswered, so activeIndex 3 checks question 4.
	 */
	private int activeIndex = 0;

	/**
	 * Non-null only from help setup until Go is tapped; the headset receiver null-checks it, so
	 * plug events after Go change nothing.
	 */
	TextView tvHelperHeadPhoneMessage;
	
	/**
	 * A simple pager adapter that represents 10 ScreenSlidePageFragment objects, in
	 * sequence.
	 */
	private PagerAdapter mPagerAdapter;

	public LinearLayout slidingPagination;
	/**
	 * The pager widget, which handles animation and allows swiping horizontally
	 * to access previous and next wizard steps.
	 */
	public ViewPager mPager;

	/**
	 * Set by the adapter's setPrimaryItem when the pager settles on a page; null before that,
	 * which is why every branch in onBackPressed tests it first.
	 */
	private ScreenSlidePageFragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_slide);

		// Order matters: fetchExtras must run before init, because init pages to id and the
		// adapter uses countLevels and levelTableName, and init must run before initHelpScreens,
		// which applies elevation to slidingPagination found in init. An exception at any step
		// skips the remaining steps and is reported through sendExceptionAnalytics.
		try {
			musicIntentReceiver = new MusicIntentReceiver();
			sendPageViewAnalytics(AppConstants.SCREEN_NAME_DIALOGUE);

			fetchExtras();

			init();

			initHelpScreens();
		} catch (Exception ex) {
			if(ex!=null)
				sendExceptionAnalytics(this.getLocalClassName(), "ScreenSlidePagerActivity onCreate", ex.toString(), true);
			else
				sendExceptionAnalytics(this.getLocalClassName(), "ScreenSlidePagerActivity onCreate", "ScreenSlidePagerActivity onCreate exception", true);
		}
	}

	private void init() {
		// Set intial index
		activeIndex = 0;

		// Fetch scrollable pagination button holder
		slidingPagination = (LinearLayout) findViewById(R.id.slidingLayout);

		// Fetch references of buttons
		button1 = (Button) findViewById(R.id.slidingButton1);
		button2 = (Button) findViewById(R.id.slidingButton2);
		button3 = (Button) findViewById(R.id.slidingButton3);
		button4 = (Button) findViewById(R.id.slidingButton4);
		button5 = (Button) findViewById(R.id.slidingButton5);
		button6 = (Button) findViewById(R.id.slidingButton6);
		button7 = (Button) findViewById(R.id.slidingButton7);
		button8 = (Button) findViewById(R.id.slidingButton8);
		button9 = (Button) findViewById(R.id.slidingButton9);
		button10 = (Button) findViewById(R.id.slidingButton10);

		// Initialize button states
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
		button7.setOnClickListener(this);
		button8.setOnClickListener(this);
		button9.setOnClickListener(this);
		button10.setOnClickListener(this);

		// Set typeface for indicators
		button1.setTypeface(typeface);
		button2.setTypeface(typeface);
		button3.setTypeface(typeface);
		button4.setTypeface(typeface);
		button5.setTypeface(typeface);
		button6.setTypeface(typeface);
		button7.setTypeface(typeface);
		button8.setTypeface(typeface);
		button9.setTypeface(typeface);
		button10.setTypeface(typeface);

		// Fetch references of pager
		mPager = (ViewPager) findViewById(R.id.pager);

		// Set pager adapter
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		
		mPager.setPageTransformer(false, new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.DEPTH));
		mPager.setAdapter(mPagerAdapter);
		
		// Set custom margin
		mPager.setPageMargin(AppUtils.getInstance().getActualPixels(getApplicationContext(), 50));

		// Paint answered pages and the focused indicator
		createPageAnimation();
		// Runs with activeIndex 0, before the page listener is attached, so the first button gets
		// its focus circle; it runs again at the end of init after sizes are set.
		setFocusOnPageSlideAnimation();

		/*
		 * Link button states with actual pager
		 */
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pageID) {
				try {
					// Set active button
					activeIndex = pageID;
					// Every fragment the manager holds is cast to ScreenSlidePageFragment, so the
					// manager must hold only page fragments; with the large offscreen limit this
					// covers every page created so far, and audio, helpers, popups and reveal mode
					// are reset on all of them, not only the page just left.
					List<Fragment> fragList = getSupportFragmentManager().getFragments();
					if (fragList != null && fragList.size() > 0) {
						// Remove any existing media player in the fragments
						for (Fragment fragment : fragList) {
							ScreenSlidePageFragment f = (ScreenSlidePageFragment) fragment;
							if (f != null) {
								f.resetMediaPlayer();
								f.resetMediaPlayerAnswered();

								// Clean up helpers in case of a fast swipe
								f.removeHelper(false);
								f.removeSoundHelper();

								// hide popups
								f.popup.setVisibility(View.GONE);
								f.setRevealLetterModeEnabled(false);
							}
						}
					}

					// Call to update page states
					setFocusOnPageSlideAnimation();
					setFocusPageAnimation(pageID); 
				} catch (Exception ex) {
					if(ex!=null)
						sendExceptionAnalytics(getLocalClassName(), "ScreenSlidePagerActivity mPager.setOnPageChangeListener", ex.toString(), true);
					else
						sendExceptionAnalytics(getLocalClassName(), "ScreenSlidePagerActivity mPager.setOnPageChangeListener", "ScreenSlidePagerActivity mPager.setOnPageChangeListener exception", true);
				} 	
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Set current pager item
		mPager.setCurrentItem(id-1, true);

		// Set the offscreen page limit for views to be retained in memory
		mPager.setOffscreenPageLimit(10);

		// Set fixed layout dimensions
		slidingPagination.getLayoutParams().height = getScreenWidthInPixel()/10;
		// Sizes come from the screen width by integer division: on a 1080-pixel-wide display the
		// strip is 108 pixels tall and each square button is 83 pixels, so the ten buttons take
		// 830 pixels. Each call re-reads the display metrics.
		button1.getLayoutParams().width = getScreenWidthInPixel()/13;
		button2.getLayoutParams().width = getScreenWidthInPixel()/13;
		button3.getLayoutParams().width = getScreenWidthInPixel()/13;
		button4.getLayoutParams().width = getScreenWidthInPixel()/13;
		button5.getLayoutParams().width = getScreenWidthInPixel()/13;
		button6.getLayoutParams().width = getScreenWidthInPixel()/13;
		button7.getLayoutParams().width = getScreenWidthInPixel()/13;
		button8.getLayoutParams().width = getScreenWidthInPixel()/13;
		button9.getLayoutParams().width = getScreenWidthInPixel()/13;
		button10.getLayoutParams().width = getScreenWidthInPixel()/13;
		button1.getLayoutParams().height = getScreenWidthInPixel()/13;
		button2.getLayoutParams().height = getScreenWidthInPixel()/13;
		button3.getLayoutParams().height = getScreenWidthInPixel()/13;
		button4.getLayoutParams().height = getScreenWidthInPixel()/13;
		button5.getLayoutParams().height = getScreenWidthInPixel()/13;
		button6.getLayoutParams().height = getScreenWidthInPixel()/13;
		button7.getLayoutParams().height = getScreenWidthInPixel()/13;
		button8.getLayoutParams().height = getScreenWidthInPixel()/13;
		button9.getLayoutParams().height = getScreenWidthInPixel()/13;
		button10.getLayoutParams().height = getScreenWidthInPixel()/13;

		// Final call to paint everything correctly
		setFocusOnPageSlideAnimation();

		// Update the score
		updateScoreWithoutAnim();
	}

	/**
	 * Builds a new fragment for each position and, as a state adapter, lets the fragment manager
	 * destroy and restore pages; the count is fixed at ten to match the ten pagination buttons.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position is 0-based and questions are 1-based, so position 0 creates the fragment
			// for question 1 of levelTableName.
			return new ScreenSlidePageFragment().newInstance(countLevels,position + 1, levelTableName);
		}

		@Override
		public int getCount() {
			// Must stay equal to the number of buttons under slidingPagination, since activeIndex
			// is used directly as a child index there.
			return 10;
		}

		// The page shown is the one back acts on (the fragment list is in creation order, not page order)
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			currentFragment = (ScreenSlidePageFragment) object;
		}
	}

	private void fetchExtras() {
		// Defaults apply when an extra is missing: size and countLevels become 1, id becomes 0,
		// and levelTableName stays null.
		size = getIntent().getIntExtra(AppConstants.EXTRA_LIST_SIZE, 1);
		countLevels = getIntent().getIntExtra(AppConstants.EXTRA_LEVELS_COUNT, 1);
		id = getIntent().getIntExtra(AppConstants.EXTRA_ID, 0);
		levelTableName = getIntent().getStringExtra(AppConstants.EXTRA_LEVEL_TABLE_NAME);
		// The action bar title changes only when a level name is passed and an action bar exists.
		if(getIntent().hasExtra(AppConstants.EXTRA_LEVEL_NAME)) {
			levelName = getIntent().getStringExtra(AppConstants.EXTRA_LEVEL_NAME);
			if(getSupportActionBar()!=null){
				getSupportActionBar().setTitle(levelName);
			}
		}
	}

	// Opens the settings screen, otherwise defers to super
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		switch (menuItem.getItemId()) {

		case R.id.action_settings:
			Intent i = new Intent(ScreenSlidePagerActivity.this, SettingsActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.view_transition_in_top, R.anim.view_transition_out_top);
			return true;

		default:				
			return super.onOptionsItemSelected(menuItem);
		}

	}

	@Override
	public void onBackPressed() {
		// Each press closes only the first open layer in this order: popup, helper, reveal-letter
		// mode, sound helper; the activity itself finishes only when none of them is open on the
		// current page.
		if ((currentFragment != null) && (currentFragment.isPopUpVisible())) {
			currentFragment.hidePopUp();
		}
		else if ((currentFragment != null) && (currentFragment.isHelperShowing())) {
			currentFragment.removeHelper(true);
		}
		else if ((currentFragment != null) && (currentFragment.isRevealLetterModeEnabled())) {
			currentFragment.setRevealLetterModeEnabled(false);
		}
		else if ((currentFragment != null) && (currentFragment.isSoundHelperShowing())) {
			currentFragment.removeSoundHelper();
		}		
		else {
			super.onBackPressed();
			// Set right after finishing so this slide-out replaces the default exit transition.
			overridePendingTransition(R.anim.view_transition_in_right, R.anim.view_transition_out_right);
		}
	}

	/**
	 * Local broadcast for action answeredNotifier, registered in onResume, that repaints the
	 * focused button and its neighbours so a newly answered question shows in the pagination.
	 */
	private BroadcastReceiver answeredUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (AppConstants.ENABLE_LOGS) {
				Log.v("", "answeredUpdateReceiver called from BroadcastReceiver !!");
			}
			setFocusOnPageSlideAnimation();
		}
	};

	/**
	 * Registered for connectivity changes only while resumed; it just logs when logs are enabled.
	 */
	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AppConstants.ENABLE_LOGS) {
				Log.v("", "networkStateReceiver called !!");
			}
		}
	};

	private class MusicIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Headset plug broadcasts carry state 0 for unplugged and 1 for plugged; a missing
			// extra reads as -1 and falls to the default branch, leaving the message unchanged.
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				int state = intent.getIntExtra("state", -1);
				switch (state) {
				case 0:
					if(tvHelperHeadPhoneMessage!=null)
						tvHelperHeadPhoneMessage.setText(AppConstants.MESSAGE_HELPER_HEADPHONE_NOT_PLUGGED);
					break;
				case 1:
					if(tvHelperHeadPhoneMessage!=null)
						tvHelperHeadPhoneMessage.setText(AppConstants.MESSAGE_HELPER_HEADPHONE_JUST_PLUGGED_IN);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Unregister it so it doesn't get called when the activity is not running
		LocalBroadcastManager.getInstance(this).unregisterReceiver(answeredUpdateReceiver);
		// Receivers registered in onResume are removed here; the calls must stay paired, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(networkStateReceiver);
		unregisterReceiver(musicIntentReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Register answeredUpdateReceiver to receive answered updates.
		LocalBroadcastManager.getInstance(this).registerReceiver(answeredUpdateReceiver,
				new IntentFilter("answeredNotifier"));

		registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Headset plug is a sticky broadcast, so registering delivers the current headset state at
		// once and the help message is refreshed on each resume.
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(musicIntentReceiver, filter);

		super.onResume();
	}

	/**
	 * Updates the look and feel of the button according
	 * to the active index
	 */
	private void setFocusOnPageSlideAnimation() {
		try {
			// Only three buttons are touched: the one at activeIndex and its immediate neighbours.
			// getChildAt returns null outside 0 to 9, so the next button is used only when
			// activeIndex < 9 and the previous only when activeIndex > 0. With activeIndex 3,
			// child 4 checks question 5, child 2 checks question 3 and child 3 checks question 4.
			if(slidingPagination!=null) {
				Button currentChild = (Button) slidingPagination.getChildAt(activeIndex);
				Button nextChild = (Button) slidingPagination.getChildAt(activeIndex+1);
				Button prevChild = (Button) slidingPagination.getChildAt(activeIndex-1);

				// Refresh the child
				if (activeIndex < 9) {
					nextChild.setBackground(null);
					// Set text color if answered
					if (DBHelper.getInstance(getApplicationContext()).IsAnswered(activeIndex+2, levelTableName))
						nextChild.setTextColor(getResources().getColor(R.color.box2));	
				}

				// Refresh the child
				if (activeIndex > 0) {
					prevChild.setBackground(null);
					// Set text color if answered
					if (DBHelper.getInstance(getApplicationContext()).IsAnswered(activeIndex, levelTableName))
						prevChild.setTextColor(getResources().getColor(R.color.box2));	
				}

				// Set focused background, and text color if answered
				if (DBHelper.getInstance(getApplicationContext()).IsAnswered(activeIndex+1, levelTableName)) {
					currentChild.setBackgroundResource(R.drawable.drawable_circle_screen_slide_answered_focused);	
					currentChild.setTextColor(getResources().getColor(R.color.box2));	
				}
				else
					currentChild.setBackgroundResource(R.drawable.drawable_circle_screen_slide_focused);
			}
		} catch (Exception ex) {
			if(ex!=null)
				sendExceptionAnalytics(this.getLocalClassName(), "ScreenSlidePagerActivity setFocusOnPageSlideAnimation", ex.toString(), true);
			else
				sendExceptionAnalytics(this.getLocalClassName(), "ScreenSlidePagerActivity setFocusOnPageSlideAnimation", "ScreenSlidePagerActivity setFocusOnPageSlideAnimation exception", true);
		}
	}

	/**
	 * Checks the set of completed levels and fills the circles appropriately
	 */
	private void createPageAnimation() {

		// Runs once from init before any focus is painted; it only colours answered questions and
		// leaves unanswered ones and all backgrounds as they are.
		int COUNT = slidingPagination.getChildCount();

		// The counter is the 1-based question number and the child index is i-1, so with ten
		// children questions 1 to 10 are checked.
		for (int i=1;i<=COUNT;i++) {
			Button currentChild = (Button) slidingPagination.getChildAt(i-1);

			// Set text color if answered
			if (DBHelper.getInstance(getApplicationContext()).IsAnswered(i, levelTableName))
				currentChild.setTextColor(getResources().getColor(R.color.box2));	
		}
	}

	/**
	 * Animates the white circle to the newly selected page
	 * @param selectedState <b>int<b> : Current full screen index of the pager
	 */
	public void setFocusPageAnimation(int selectedState) {
		try {
			// Repaints all ten buttons only when the target differs from activeIndex: the target
			// gets a focus circle, answered or plain, and every other button loses its background
			// and keeps the answered colour. It then moves the pager, which fires onPageSelected
			// and sets activeIndex to the target. Tapping the button of the page already selected
			// does nothing.
			if (selectedState != activeIndex) {
				int COUNT = slidingPagination.getChildCount();

				for (int i=0;i<COUNT;i++) {
					Button currentChild = (Button) slidingPagination.getChildAt(i);

					if (i==selectedState) {
						if (DBHelper.getInstance(getApplicationContext()).IsAnswered(i+1, levelTableName))
							currentChild.setBackgroundResource(R.drawable.drawable_circle_screen_slide_answered_focused);	
						else
							currentChild.setBackgroundResource(R.drawable.drawable_circle_screen_slide_focused);	
					}
					else {
						currentChild.setBackground(null);
						if (DBHelper.getInstance(getApplicationContext()).IsAnswered(i+1, levelTableName))
							currentChild.setTextColor(getResources().getColor(R.color.box2));	
					}
				}

				// Set change page
				if(mPager!=null)
					mPager.setCurrentItem(selectedState,true);
			}
		} catch (Exception ex) {
			if(ex!=null)
				sendExceptionAnalytics(this.getLocalClassName(), "ScreenSlidePagerActivity setFocusPageAnimation", ex.toString(), true);
			else
				sendExceptionAnalytics(this.getLocalClassName(), "ScreenSlidePagerActivity setFocusPageAnimation", "ScreenSlidePagerActivity setFocusPageAnimation exception", true);
		}
	}

	/**
	 * On click listener for the pagination buttons and all help screen assets
	 */
	@Override
	public void onClick(View v) {

		// Pagination buttons map to 0-based pages, so slidingButton1 selects page 0. The help
		// arrows and Go button share this listener and are wired in initHelpPager.
		switch (v.getId()) {

		case R.id.slidingButton1:
			setFocusPageAnimation(0);
			break;

		case R.id.slidingButton2:
			setFocusPageAnimation(1);
			break;

		case R.id.slidingButton3:
			setFocusPageAnimation(2);
			break;

		case R.id.slidingButton4:
			setFocusPageAnimation(3);
			break;

		case R.id.slidingButton5:
			setFocusPageAnimation(4);
			break;

		case R.id.slidingButton6:
			setFocusPageAnimation(5);
			break;

		case R.id.slidingButton7:
			setFocusPageAnimation(6);
			break;

		case R.id.slidingButton8:
			setFocusPageAnimation(7);
			break;

		case R.id.slidingButton9:
			setFocusPageAnimation(8);
			break;

		case R.id.slidingButton10:
			setFocusPageAnimation(9);
			break;

			// Following handle events for ImageView clicks on help screen
		case R.id.view1_img_right:				
		case R.id.view2_img_right:
		case R.id.view3_img_right:
		case R.id.view4_img_right:
		case R.id.view5_img_right:
		case R.id.view6_img_right:
			// Right arrows exist on help pages 1 to 6 and left arrows on pages 2 to 7, so the step
			// of plus or minus one stays within the seven help pages.
			helpPager.setCurrentItem(helpPager.getCurrentItem() + 1, true);
			break;

		case R.id.view2_img_left:
		case R.id.view3_img_left:
		case R.id.view4_img_left:
		case R.id.view5_img_left:
		case R.id.view6_img_left:
		case R.id.view7_img_left:
			helpPager.setCurrentItem(helpPager.getCurrentItem() - 1, true);
			break;

			// Close the help screens and start the game
		case R.id.view7_btnGo: 	
			// Clearing the headset message first stops the headset receiver, which null-checks it,
			// from writing to the hidden help page. The shown flag is persisted so initHelpScreens
			// skips help on later visits, and the mascot broadcast goes out once the game is
			// visible.
			tvHelperHeadPhoneMessage = null;
			showActionbar(true);
			helpPager.setVisibility(View.GONE);
			AppUtils.getInstance().setHelpFragAlreadyShown(getApplicationContext());
			helpPager.removeAllViews();
			applyElevation(slidingPagination);
			sendMascotIntroNotification();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends a broadcast with no extras through LocalBroadcastManager, so it reaches only receivers
	 * registered for this action within the app's process.
	 */
	private void sendMascotIntroNotification() {
		if(AppConstants.ENABLE_LOGS)
			Log.d("sender", "sendMascotIntroNotification message");

		Intent intent = new Intent("MASCOT_INTRO_NOTIFIER");

		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	/**
	 * Returns the device width in pixels.
	 * @return <b>int<b> Device width in pixels.
	 */
	public int getScreenWidthInPixel() {
		// Reads the default display's current width on every call, so the value follows rotation.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		return displaymetrics.widthPixels;
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Each fragment the manager holds has its solution letters turned into two
			// comma-separated lists: option indices and the input positions they fill. Blank ' ',
			// placeholder '?' and letters revealed by a helper are skipped. If positions 0 and 2
			// hold letters from options 5 and 1 and position 1 is '?', the lists are "5,1" and
			// "0,2".
			List<Fragment> fragList = getSupportFragmentManager().getFragments();
			if (fragList != null && fragList.size() > 0) {

				// Save played option indices
				for (int i = 0; i < fragList.size(); i++) {
					ScreenSlidePageFragment frag = (ScreenSlidePageFragment) fragList.get(i);

					String playedIndicesOptions = "";
					String playedIndicesInput = "";
					AlphaUnitList alphaUnitListSolution = frag.alphaUnitListSolution;
					ArrayList<AlphaUnit> list = alphaUnitListSolution.getAlphaUnitList();

					if (list != null && list.size() > 0) { 
						for (int x = 0; x < list.size(); x++) {
							Character ch = list.get(x).getCharacter();

							// Only if not restored from revealed results
							if (!ch.equals(' ') && !ch.equals('?') && !list.get(x).isHasBeenRevealedUsingHelper()) {
								playedIndicesOptions += list.get(x).getOptionIndex() + ",";
								playedIndicesInput += x + ",";
							}
						}
					}

					// The trailing comma is trimmed before saving; when nothing was played the
					// update still runs, with two empty strings.
					if(playedIndicesOptions.length() > 0) {

						// Remove trailing commas
						if (playedIndicesOptions.endsWith(","))
							playedIndicesOptions = playedIndicesOptions.substring(0, playedIndicesOptions.length() - 1);
						if (playedIndicesInput.endsWith(","))
							playedIndicesInput = playedIndicesInput.substring(0, playedIndicesInput.length() - 1);

						DBHelper.getInstance(getApplicationContext()).updatePlayedOptionIndices(frag.id, frag.levelTableName, playedIndicesOptions, playedIndicesInput);

					} else {
						DBHelper.getInstance(getApplicationContext()).updatePlayedOptionIndices(frag.id, frag.levelTableName, "", "");
					}
				}
			}
		} catch (Exception ex) {
			if(ex!=null)
				sendExceptionAnalytics(this.getLocalClassName(), "ScreenSlidePagerActivity onStop()", ex.toString(), true);
			else
				sendExceptionAnalytics(this.getLocalClassName(), "ScreenSlidePagerActivity onStop()", "ScreenSlidePagerActivity onStop() exception", true);
		}
	}

	/**
	 * Runs only while help has not been shown yet. With seven pages, a limit of 7 keeps every help
	 * page attached; each view is looked up under helpPager, so it must be a child of that pager
	 * in the layout, and each page gets the help typeface and its arrow listeners.
	 */
	private void initHelpPager() {
		HelpAdapter adapter = new HelpAdapter();
		helpPager.setOffscreenPageLimit(7);
		helpPager.setAdapter(adapter);

		TextView view1_tv2 = (TextView) helpPager.findViewById(R.id.view1_tv2);
		view1_tv2.setTypeface(helpScreenTypeface);
		helpPager.findViewById(R.id.view1_img_right).setOnClickListener(this);

		TextView view2_tv1 = (TextView) helpPager.findViewById(R.id.view2_tv1);
		view2_tv1.setTypeface(helpScreenTypeface);
		helpPager.findViewById(R.id.view2_img_left).setOnClickListener(this);
		helpPager.findViewById(R.id.view2_img_right).setOnClickListener(this);

		TextView view3_tv1 = (TextView) helpPager.findViewById(R.id.view3_tv1);
		view3_tv1.setTypeface(helpScreenTypeface);
		helpPager.findViewById(R.id.view3_img_left).setOnClickListener(this);
		helpPager.findViewById(R.id.view3_img_right).setOnClickListener(this);

		TextView view4_tv1 = (TextView) helpPager.findViewById(R.id.view4_tv1);
		view4_tv1.setTypeface(helpScreenTypeface);
		helpPager.findViewById(R.id.view4_img_left).setOnClickListener(this);
		helpPager.findViewById(R.id.view4_img_right).setOnClickListener(this);

		TextView view5_tv1 = (TextView) helpPager.findViewById(R.id.view5_tv1);
		view5_tv1.setTypeface(helpScreenTypeface);
		TextView view5_tv2 = (TextView) helpPager.findViewById(R.id.view5_tv2);
		view5_tv2.setTypeface(helpScreenTypeface);
		helpPager.findViewById(R.id.view5_img_left).setOnClickListener(this);
		helpPager.findViewById(R.id.view5_img_right).setOnClickListener(this);

		TextView view6_tv1 = (TextView) helpPager.findViewById(R.id.view6_tv1);
		view6_tv1.setTypeface(helpScreenTypeface);
		helpPager.findViewById(R.id.view6_img_left).setOnClickListener(this);
		helpPager.findViewById(R.id.view6_img_right).setOnClickListener(this);

		// The last help page shows whether a headset is connected at this moment; later plug and
		// unplug events change the text through MusicIntentReceiver.
		tvHelperHeadPhoneMessage = (TextView) helpPager.findViewById(R.id.view7_tv1);
		tvHelperHeadPhoneMessage.setTypeface(helpScreenTypeface);
		if(AppUtils.getInstance().isHeadphoneConnected(getApplicationContext())) {
			tvHelperHeadPhoneMessage.setText(AppConstants.MESSAGE_HELPER_HEADPHONE_PLUGGED);
		}
		else {
			tvHelperHeadPhoneMessage.setText(AppConstants.MESSAGE_HELPER_HEADPHONE_NOT_PLUGGED);
		}

		Button view7_btnGo = (Button) helpPager.findViewById(R.id.view7_btnGo);
		view7_btnGo.setOnClickListener(this);
		view7_btnGo.setTypeface(helpScreenTypeface);
		helpPager.findViewById(R.id.view7_img_left).setOnClickListener(this);
	}

	/**
	 * The persisted flag picks one of two paths: if help was already shown, the action bar appears
	 * and the pagination strip gets elevation at once; otherwise the action bar stays hidden until
	 * Go is tapped, which runs the same steps.
	 */
	private void initHelpScreens() {
		helpPager = (ViewPager) findViewById(R.id.pagerHelp);
		if(AppUtils.getInstance().helpFragAlreadyShown(getApplicationContext())){
			showActionbar(true);
			helpPager.setVisibility(View.GONE);
			applyElevation(slidingPagination);
		}
		else {
			showActionbar(false);
			initHelpPager();
			helpPager.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pages are not inflated: instantiateItem returns views already declared in the activity
	 * layout, found by id, and isViewFromObject compares identity, so each page object is the view
	 * itself. Positions map in order, from 0 to view1 through 6 to view7.
	 */
	class HelpAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(View collection, int position) {

			int resId = 0;
			switch (position) {
			case 0:
				resId = R.id.view1;
				break;
			case 1:
				resId = R.id.view2;
				break;
			case 2:
				resId = R.id.view3;
				break;
			case 3:
				resId = R.id.view4;
				break;
			case 4:
				resId = R.id.view5;
				break;
			case 5:
				resId = R.id.view6;
				break;
			case 6:
				resId = R.id.view7;
				break;
			}
			return findViewById(resId);
		}

		@Override
		public int getCount() {
			// Must match the seven ids in instantiateItem and the arrow wiring in initHelpPager.
			return 7;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		
		// After super, the button, pager and fragment references are dropped; the pager's views
		// are removed and the adapter released before the pager field itself is cleared.
		button1 = null;
		button2 = null;
		button3 = null;
		button4 = null;
		button5 = null;
		button6 = null;
		button7 = null;
		button8 = null;
		button9 = null;
		button10 = null;
		
		if(mPager!=null){
			mPager.clearAnimation();
			mPager.removeAllViews();
			mPager.removeAllViewsInLayout();
			mPagerAdapter = null;
			mPager = null;
		}
		
		if(helpPager!=null){
			helpPager.removeAllViews();
			helpPager = null;
		}		
		
		currentFragment = null;
		slidingPagination = null;
		
	}    
}
