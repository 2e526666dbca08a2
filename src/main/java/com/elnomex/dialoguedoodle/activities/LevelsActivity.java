/*
 * Shows the list of question decks as a vertical stack of tiles, and shows a one-time help
 * overlay. onResume rebuilds the list each time through resetData: fetchData reads the level rows
 * into levelList, and initScrollView groups them into packs of five (initDeckLarge) and then into
 * single tiles for what is left over. Each tile stores its table name, unlock flag and level name
 * as view tags. onClick reads those tags back to open the deck or to shake a locked tile. The
 * banner ad is refreshed on resume and whenever connectivity changes, through a receiver that is
 * registered in onResume and unregistered in onPause.
 */
package com.elnomex.dialoguedoodle.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.elnomex.dialoguedoodle.R;
import com.elnomex.dialoguedoodle.constants.AppConstants;
import com.elnomex.dialoguedoodle.models.LevelList;
import com.elnomex.dialoguedoodle.models.LevelListItem;
import com.elnomex.dialoguedoodle.utils.AppUtils;
import com.elnomex.dialoguedoodle.utils.DBHelper;
import com.elnomex.dialoguedoodle.utils.ScoreUtils;

import java.util.ArrayList;
import java.util.List;

public class LevelsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Stays null until the first onResume calls fetchData, and keeps its old value if a later
	 * fetch throws.
	 */
	private LevelList levelList = null;
	/**
	 * Shake animation for a locked tile. It is loaded again on each click and dropped straight
	 * after.
	 */
	private Animation animation = null;
	private LayoutInflater mInflater = null;
	/**
	 * Holds every deck pack and single tile. initScrollView clears it before each rebuild.
	 */
	private LinearLayout levelScreenContainer;
	/**
	 * Display width in pixels, read once in initUI. Every tile size is this value or half of it,
	 * so on a 1080 px screen tiles are 1080 or 540 px.
	 */
	private int screenWidth;
	/**
	 * Fifteen separate instances of the same entrance animation, five for each of the first three
	 * packs. Each tile gets a different start offset, and one shared instance could hold only one
	 * offset.
	 */
	private Animation animationIn1 = null;
	private Animation animationIn2 = null;
	private Animation animationIn3 = null;
	private Animation animationIn4 = null;
	private Animation animationIn5 = null;
	private Animation animationIn6 = null;
	private Animation animationIn7 = null;
	private Animation animationIn8 = null;
	private Animation animationIn9 = null;
	private Animation animationIn10 = null;
	private Animation animationIn11 = null;
	private Animation animationIn12 = null;
	private Animation animationIn13 = null;
	private Animation animationIn14 = null;
	private Animation animationIn15 = null;
	
	/**
	 * Help overlay shown on the first visit. Its child views are looked up only when it is
	 * actually shown.
	 */
	private RelativeLayout overlay_help_decks;
	private TextView tvWelcome,tvHelpDeckMessage;
	private Button btnHelpGetCoins;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The list itself is not built here. onResume always follows onCreate and builds it
		// through resetData.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_levels);
		if(getSupportActionBar() != null){
			getSupportActionBar().setTitle(AppConstants.SCREEN_TITLE_LEVELS);
		}
		sendPageViewAnalytics(AppConstants.SCREEN_NAME_DECK_STATION);
		initUI();
	}
	/**
	 * Loads the animations, the inflater, the container and the screen width that initDeckLarge
	 * and initDeckSingleItem rely on. It must run before the first resetData.
	 */
	private void initUI() {
		animationIn1 = AnimationUtils.loadAnimation(this, R.anim.transition_in_bottom);
		animationIn2 = AnimationUtils.loadAnimation(this, R.anim.transition_in_bottom);
		animationIn3 = AnimationUtils.loadAnimation(this, R.anim.transition_in_bottom);
		animationIn4 = AnimationUtils.loadAnimation(this, R.anim.transition_in_bottom);
		animationIn5 = AnimationUtils.loadAnimation(this, R.anim.transition_in_bottom);
		animationIn6 = AnimationUtils.loadAnimation(this, R.anim.transition_in_bottom);
		animationIn7 = AnimationUtils.loadAnimation(this, R.anim.transition_in_bottom);
		animationIn8 = AnimationUtils.loadAnimation(this, R.anim.transition_in_bottom);
		animationIn9 = AnimationUtils.loadAnimation(this, R.anim.transition_in_bottom);
		animationIn10 = AnimationUtils.loadAnimation(this, R.anim.transition_in_bottom);
		animationIn11 = AnimationUtils.loadAnimation(this, R.anim.transition_in_bottom);
		animationIn12 = AnimationUtils.loadAnimation(this, R.anim.transition_in_bottom);
		animationIn13 = AnimationUtils.loadAnimation(this, R.anim.transition_in_bottom);
		animationIn14 = AnimationUtils.loadAnimation(this, R.anim.transition_in_bottom);
		animationIn15 = AnimationUtils.loadAnimation(this, R.anim.transition_in_bottom);
		
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		levelScreenContainer = (LinearLayout) findViewById(R.id.levelScreenContainer);
		screenWidth = getScreenWidthInPixel();
	
		initHelpScreens();
	}
	/**
	 * Decides whether the help overlay is shown. Any exception, such as a missing view, is sent to
	 * analytics, and the screen stays usable.
	 */
	private void initHelpScreens() {
		try{
			overlay_help_decks = (RelativeLayout)findViewById(R.id.overlay_help_decks);
			// The overlay itself is clickable, but onClick has no case for its id. Registering it
			// appears to keep taps from reaching the tiles underneath.
			overlay_help_decks.setOnClickListener(this);
			//skip the help overlay if it was already shown
			if(AppUtils.getInstance().helpDeckStationAlreadyShown(getApplicationContext())){
				overlay_help_decks.setVisibility(View.GONE);
				showActionbar(true);
				// Once help has been seen, its children are dropped, so tvWelcome and the other
				// help fields stay null on this path.
				overlay_help_decks.removeAllViews();
				
			}else{
				// The action bar stays hidden while the overlay covers the screen. The
				// btnHelpGetCoins handler shows it again.
				showActionbar(false);
				
				tvWelcome = (TextView)overlay_help_decks.findViewById(R.id.tvWelcome);
				btnHelpGetCoins=(Button)overlay_help_decks.findViewById(R.id.btnHelpGetCoins);
				tvHelpDeckMessage = (TextView)overlay_help_decks.findViewById(R.id.tvHelpDeckMessage);
				
				
				btnHelpGetCoins.setOnClickListener(this);
				
				initHelpFonts();
				
				overlay_help_decks.setVisibility(View.VISIBLE);
			}
		}catch(Exception ex){
			if(ex!=null){
				sendExceptionAnalytics(getLocalClassName(), "initHelpScreens", ex.toString(), true);
			}else{
				sendExceptionAnalytics(getLocalClassName(), "initHelpScreens", "initHelpScreens exception", true);
			}
		}
	}
	/**
	 * Called only on the path where the overlay is shown, after its three views have been found.
	 */
	private void initHelpFonts() {
		tvWelcome.setTypeface(helpScreenTypeface);
		btnHelpGetCoins.setTypeface(helpScreenTypeface);
		tvHelpDeckMessage.setTypeface(helpScreenTypeface);
	}
	/**
	 * Loads level names from the TABLE_HOLLYWOOD table. If this fails, levelList is left as it
	 * was, so a previously built list may be shown again.
	 */
	private void fetchData() {
		try{
			levelList = DBHelper.getInstance(getApplicationContext()).getLevelNames(DBHelper.TABLE_HOLLYWOOD);
		} catch (Exception ex) {
			if(ex!=null){
				sendExceptionAnalytics(getLocalClassName(), "fetchData", ex.toString(), true);
			}else{
				sendExceptionAnalytics(getLocalClassName(), "fetchData", "fetchData exception", true);
			}
		}
	}
	/**
	 * fetchData must run first, because initScrollView only reads levelList.
	 */
	private void resetData(){

		fetchData();
		initScrollView();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;
		switch (item.getItemId()) {
			// Acts like the back button and uses the same right-side transition as onBackPressed.
			case android.R.id.home:
				super.onBackPressed();
				overridePendingTransition(R.anim.view_transition_in_right, R.anim.view_transition_out_right);
				return true;
			case R.id.action_settings:

				// Settings opens with a top transition, which is different from the left and right
				// transitions used for deck navigation.
				intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.view_transition_in_top, R.anim.view_transition_out_top);
				return true;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.view_transition_in_right, R.anim.view_transition_out_right);
	}

	/**
	 * Reads the default display width once. If the screen rotates without the activity being
	 * recreated, tile sizes keep the old width.
	 */
	private int getScreenWidthInPixel(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	/**
	 * Lays out full packs of five, then single tiles for the rest. Example with 13 rows: 13 / 5
	 * gives 2 packs, covering rows 0–4 in layout A and rows 5–9 in layout B. Then 13 % 5 gives 3
	 * single tiles for rows 10–12.
	 */
	private void initScrollView() {
		try{
			// Returns before removeAllViews, so with no rows any tiles already shown stay on
			// screen.
			if (levelList == null || levelList.getListItems() == null || levelList.getListItems().size() == 0) {
				return;
			}

			int position = 0;
			levelScreenContainer.removeAllViews();
			ArrayList<LevelListItem> rowItems = levelList.getListItems();
			int size = rowItems.size();
			int coveredIndex = 0;

			List<LevelListItem> list;
			boolean isKindA = true;

			int fullDeckSize = 5;
			int numberOfFullDecks = size / fullDeckSize;

			/*
			 * add decks of five items, alternating layouts a and b
			 */
			for(int i=1; i<=numberOfFullDecks; i++){

				// subList is a view of rowItems. The five items are read before anything else
				// could change the list.
				list = rowItems.subList(coveredIndex,coveredIndex + fullDeckSize);

				// Odd pack numbers (i = 1, 3, …) give position 1 and layout A. Even numbers give
				// layout B, so the two layouts alternate down the screen.
				position = i % 2;
				isKindA = position!=0;
				// i is passed as the pack number, which chooses the entrance timing. Only packs 1
				// to 3 are animated.
				initDeckLarge(list,isKindA,i);

				coveredIndex += fullDeckSize;
			}

			/*
			 * add single deckpack item with single cell
			 */
			int singleItems = size % fullDeckSize;
			if(singleItems > 0){
				// At most four rows are left over, because the remainder of division by 5 is at
				// most 4. Each one becomes its own full-row tile.
				list = rowItems.subList(coveredIndex, coveredIndex + singleItems);
				for(int i = 0; i < singleItems; i++){
					initDeckSingleItem(list.get(i));
				}
			}
		} catch (Exception ex) {
			// An exception from any tile, for example a division by zero in initDeckLarge, stops
			// the build here. Later packs and tiles are not added, and the error goes to
			// analytics.
			if(ex!= null){
				sendExceptionAnalytics(getLocalClassName(), "initScrollView", ex.toString(), true);
			} else {
				sendExceptionAnalytics(getLocalClassName(), "initScrollView", "initScrollView exception", true);
			}
		}
	}


	/**
	 * Builds a tile that shows only the level name, with no progress or lock text, and stores the
	 * same three tags that onClick reads.
	 */
	private void initDeckSingleItem(LevelListItem levelListItem){

		if(levelListItem != null){

			View component_deckpack_single = mInflater.inflate(R.layout.component_deckpack_single, null);
			RelativeLayout deckPackSingle_firstBlock = (RelativeLayout) component_deckpack_single.findViewById(R.id.deckPackSingle_firstBlock);

			applyElevation(deckPackSingle_firstBlock);
			// Half the screen width, for example 540 px on a 1080 px display.
			deckPackSingle_firstBlock.getLayoutParams().height = screenWidth / 2;

			((TextView) deckPackSingle_firstBlock.findViewById(R.id.deckPackSingle_firstBlock_deckName)).setTypeface(typeface);

			((TextView) deckPackSingle_firstBlock.findViewById(R.id.deckPackSingle_firstBlock_deckName)).setText(levelListItem.getLevelName());
			((TextView) deckPackSingle_firstBlock.findViewById(R.id.deckPackSingle_firstBlock_deckName)).setTypeface(typeface);

			// The table name is stored under this tile's own id, because onClick looks up the
			// table name with v.getTag(v.getId()).
			deckPackSingle_firstBlock.setTag(R.id.deckPackSingle_firstBlock, levelListItem.getTableName());
			// The unlock flag uses the container's id as its tag key on every tile, so onClick can
			// read it without knowing which block was tapped.
			deckPackSingle_firstBlock.setTag(R.id.levelScreenContainer, levelListItem.getIsUnLocked());
			// The level name uses the first block's name-view id as its key on every tile,
			// including single tiles and blocks two to five.
			deckPackSingle_firstBlock.setTag(R.id.deckPack_firstBlock_deckName, levelListItem.getLevelName());
			deckPackSingle_firstBlock.setOnClickListener(this);

			levelScreenContainer.addView(component_deckpack_single);
		}
	}

	/**
	 * Fills one five-tile pack from list items 0 to 4. isKindA chooses the layout and the tile
	 * sizes, and count chooses the entrance timing. Each block repeats the same steps: size, name,
	 * progress or lock text, tags, click listener. The pack is added to the container only after
	 * all five blocks are set up.
	 */
	private void initDeckLarge( List<LevelListItem> list, boolean isKindA, int count) {

		/*
		 * first item
		 */
		int totalAnswered = ScoreUtils.getInstance().getTotalAnswered(getApplicationContext());
		// totalAnswered is read once above, before this check, and is shared by the lock text of
		// all five blocks.
		if(list == null || list.size() < 5){
			return;
		}


		View component_deckpack;
		if(isKindA){
			// Layout A and layout B are expected to have the same five block ids. Only the sizes
			// set below differ.
			component_deckpack = mInflater.inflate(R.layout.component_deckpack_a, null);
		}else{
			component_deckpack = mInflater.inflate(R.layout.component_deckpack_b, null);
		}


		RelativeLayout deckPack_firstBlock = (RelativeLayout) component_deckpack.findViewById(R.id.deckPack_firstBlock);

		applyElevation(deckPack_firstBlock);

		if (isKindA) {

			// In layout A the first block gets only a height of half the screen. Its width comes
			// from the layout.
			deckPack_firstBlock.getLayoutParams().height = screenWidth / 2;
		} else {

			deckPack_firstBlock.getLayoutParams().height = screenWidth / 2;
			deckPack_firstBlock.getLayoutParams().width = screenWidth / 2;
		}
		// Logs with an empty tag, and only when ENABLE_LOGS is set.
		if(AppConstants.ENABLE_LOGS)Log.v("", "Level: " + list.get(0).getLevelName());
		((TextView) deckPack_firstBlock.findViewById(R.id.deckPack_firstBlock_deckName)).setText(list.get(0).getLevelName());
		((TextView) deckPack_firstBlock.findViewById(R.id.deckPack_firstBlock_deckName)).setTypeface(typeface);


		//get progress
		int countAnswered = DBHelper.getInstance(getApplicationContext()).getCountAnswered(list.get(0).getTableName());
		// If the question count is 0, the percentage division below throws. The pack is then never
		// added, and initScrollView reports the error.
		int countTotalQuestions = DBHelper.getInstance(getApplicationContext()).getCountTotalQuestions(list.get(0).getTableName());
		// The unlock threshold is looked up by level id, not by table name.
		int thresholdScore = ScoreUtils.getInstance().getThreshold(getApplicationContext(), list.get(0).getId());

		// Integer percentage that rounds down. For example, 7 answered of 20 gives 700 / 20 = 35,
		// shown as "(35% complete)".
		String deckProgressPercentage = Integer.toString((countAnswered*100)/countTotalQuestions);

		((TextView) deckPack_firstBlock.findViewById(R.id.deckPack_firstBlock_deckProgress)).setTypeface(typeface);
		//if unlocked, show the percentage complete and hide the lock icon
		//if locked, show how many more answers unlock it
		if(list.get(0).getIsUnLocked() == 1){
			((TextView) deckPack_firstBlock.findViewById(R.id.deckPack_firstBlock_deckProgress)).setText("(" + deckProgressPercentage + "% complete)");
			// The lock icon is removed only for unlocked decks. Locked decks keep it and show the
			// remaining count instead.
			deckPack_firstBlock.findViewById(R.id.deckPack_firstBlock_icon).setVisibility(View.GONE);

		}else{
			((TextView) deckPack_firstBlock.findViewById(R.id.deckPack_firstBlock_deckProgress)).setText("Answer " + (thresholdScore - totalAnswered)  + " more to unlock");

		}

		//pass table name
		deckPack_firstBlock.setTag(R.id.deckPack_firstBlock, list.get(0).getTableName());

		// The value stored here is compared with 1 in onClick. Any other value is treated as
		// locked.
		deckPack_firstBlock.setTag(R.id.levelScreenContainer, list.get(0).getIsUnLocked());
		deckPack_firstBlock.setTag(R.id.deckPack_firstBlock_deckName, list.get(0).getLevelName());
		deckPack_firstBlock.setOnClickListener(this);

		/*
		 * second item
		 */

		RelativeLayout deckPack_secondBlock = (RelativeLayout) component_deckpack.findViewById(R.id.deckPack_secondBlock);
		applyElevation(deckPack_secondBlock);
		if (isKindA) {

			deckPack_secondBlock.getLayoutParams().width = screenWidth / 2;
			// In layout A the second and fourth blocks are half the screen wide and a full screen
			// width tall. The first, third and fifth blocks are half the screen tall.
			deckPack_secondBlock.getLayoutParams().height = screenWidth;

		}else {

			deckPack_secondBlock.getLayoutParams().height = screenWidth / 2;
			deckPack_secondBlock.getLayoutParams().width = screenWidth / 2;

		}

		((TextView) deckPack_secondBlock.findViewById(R.id.deckPack_secondBlock_deckName)).setText(list.get(1).getLevelName());
		((TextView) deckPack_secondBlock.findViewById(R.id.deckPack_secondBlock_deckName)).setTypeface(typeface);


		//get progress
		countAnswered = DBHelper.getInstance(getApplicationContext()).getCountAnswered(list.get(1).getTableName());
		// The locals are reused for each block, so the values from the previous block are
		// overwritten here before they are used.
		countTotalQuestions = DBHelper.getInstance(getApplicationContext()).getCountTotalQuestions(list.get(1).getTableName());
		thresholdScore = ScoreUtils.getInstance().getThreshold(getApplicationContext(), list.get(1).getId());

		deckProgressPercentage = Integer.toString((countAnswered*100)/countTotalQuestions);
		((TextView)deckPack_secondBlock.findViewById(R.id.deckPack_secondBlock_deckProgress)).setTypeface(typeface);

		if(list.get(1).getIsUnLocked() == 1){
			((TextView)deckPack_secondBlock.findViewById(R.id.deckPack_secondBlock_deckProgress)).setText("(" + deckProgressPercentage + "% complete)");
			deckPack_secondBlock.findViewById(R.id.deckPack_secondBlock_icon).setVisibility(View.GONE);
		}else{
			((TextView)deckPack_secondBlock.findViewById(R.id.deckPack_secondBlock_deckProgress)).setText("Answer " + (thresholdScore - totalAnswered) + " more to unlock ");

		}

		//pass table name
		deckPack_secondBlock.setTag(R.id.deckPack_secondBlock, list.get(1).getTableName());
		deckPack_secondBlock.setTag(R.id.levelScreenContainer, list.get(1).getIsUnLocked());
		deckPack_secondBlock.setTag(R.id.deckPack_firstBlock_deckName, list.get(1).getLevelName());
		deckPack_secondBlock.setOnClickListener(this);

		/*
		 * third item
		 */
		RelativeLayout deckPack_thirdBlock = (RelativeLayout) component_deckpack.findViewById(R.id.deckPack_thirdBlock);
		applyElevation(deckPack_thirdBlock);
		if (isKindA) {

			deckPack_thirdBlock.getLayoutParams().width = screenWidth / 2;
			deckPack_thirdBlock.getLayoutParams().height = screenWidth / 2;

		}else {

			deckPack_thirdBlock.getLayoutParams().height = screenWidth / 2;
			// In layout B the third block spans the full width at half height. The other four
			// blocks are squares half the screen wide.
			deckPack_thirdBlock.getLayoutParams().width = screenWidth;

		}

		((TextView)deckPack_thirdBlock.findViewById(R.id.deckPack_thirdBlock_deckName)).setText(list.get(2).getLevelName());
		((TextView)deckPack_thirdBlock.findViewById(R.id.deckPack_thirdBlock_deckName)).setTypeface(typeface);

		//get progress
		countAnswered = DBHelper.getInstance(getApplicationContext()).getCountAnswered(list.get(2).getTableName());
		countTotalQuestions = DBHelper.getInstance(getApplicationContext()).getCountTotalQuestions(list.get(2).getTableName());
		thresholdScore = ScoreUtils.getInstance().getThreshold(getApplicationContext(), list.get(2).getId());

		deckProgressPercentage = Integer.toString((countAnswered*100)/countTotalQuestions);
		((TextView)deckPack_thirdBlock.findViewById(R.id.deckPack_thirdBlock_deckProgress)).setTypeface(typeface);

		if(list.get(2).getIsUnLocked() == 1){
			((TextView)deckPack_thirdBlock.findViewById(R.id.deckPack_thirdBlock_deckProgress)).setText("(" + deckProgressPercentage + "% complete)");
			deckPack_thirdBlock.findViewById(R.id.deckPack_thirdBlock_icon).setVisibility(View.GONE);
		}else{
			((TextView)deckPack_thirdBlock.findViewById(R.id.deckPack_thirdBlock_deckProgress)).setText("Answer " + (thresholdScore - totalAnswered) + " more to unlock ");
		}

		//pass table name
		deckPack_thirdBlock.setTag(R.id.deckPack_thirdBlock, list.get(2).getTableName());
		deckPack_thirdBlock.setTag(R.id.levelScreenContainer, list.get(2).getIsUnLocked());
		deckPack_thirdBlock.setTag(R.id.deckPack_firstBlock_deckName, list.get(2).getLevelName());
		deckPack_thirdBlock.setOnClickListener(this);

		/*
		 * fourth item
		 */
		RelativeLayout deckPack_fourthBlock = (RelativeLayout) component_deckpack.findViewById(R.id.deckPack_fourthBlock);
		applyElevation(deckPack_fourthBlock);
		if (isKindA) {

			deckPack_fourthBlock.getLayoutParams().width = screenWidth / 2;
			deckPack_fourthBlock.getLayoutParams().height = screenWidth;

		}else {

			deckPack_fourthBlock.getLayoutParams().height = screenWidth / 2;
			deckPack_fourthBlock.getLayoutParams().width = screenWidth / 2;

		}

		((TextView)deckPack_fourthBlock.findViewById(R.id.deckPack_fourthBlock_deckName)).setText(list.get(3).getLevelName());
		((TextView)deckPack_fourthBlock.findViewById(R.id.deckPack_fourthBlock_deckName)).setTypeface(typeface);

		//get progress
		countAnswered = DBHelper.getInstance(getApplicationContext()).getCountAnswered(list.get(3).getTableName());
		countTotalQuestions = DBHelper.getInstance(getApplicationContext()).getCountTotalQuestions(list.get(3).getTableName());
		thresholdScore = ScoreUtils.getInstance().getThreshold(getApplicationContext(), list.get(3).getId());

		deckProgressPercentage = Integer.toString((countAnswered*100)/countTotalQuestions);
		((TextView)deckPack_fourthBlock.findViewById(R.id.deckPack_fourthBlock_deckProgress)).setTypeface(typeface);

		if(list.get(3).getIsUnLocked() == 1){
			((TextView)deckPack_fourthBlock.findViewById(R.id.deckPack_fourthBlock_deckProgress)).setText("(" + deckProgressPercentage + "% complete)");
			deckPack_fourthBlock.findViewById(R.id.deckPack_fourthBlock_icon).setVisibility(View.GONE);
		}else{
			((TextView)deckPack_fourthBlock.findViewById(R.id.deckPack_fourthBlock_deckProgress)).setText("Answer " + (thresholdScore - totalAnswered) + " more to unlock ");

		}

		//pass table name
		deckPack_fourthBlock.setTag(R.id.deckPack_fourthBlock, list.get(3).getTableName());
		deckPack_fourthBlock.setTag(R.id.levelScreenContainer, list.get(3).getIsUnLocked());
		deckPack_fourthBlock.setTag(R.id.deckPack_firstBlock_deckName, list.get(3).getLevelName());
		deckPack_fourthBlock.setOnClickListener(this);

		/*
		 * fifth item
		 */

		RelativeLayout deckPack_fifthBlock = (RelativeLayout) component_deckpack.findViewById(R.id.deckPack_fifthBlock);
		applyElevation(deckPack_fifthBlock);
		if (isKindA) {


			deckPack_fifthBlock.getLayoutParams().width = screenWidth / 2;
			deckPack_fifthBlock.getLayoutParams().height = screenWidth / 2;


		} else {


			deckPack_fifthBlock.getLayoutParams().height = screenWidth / 2;
			deckPack_fifthBlock.getLayoutParams().width = screenWidth / 2;

		}

		((TextView)deckPack_fifthBlock.findViewById(R.id.deckPack_fifthBlock_deckName)).setText(list.get(4).getLevelName());
		((TextView)deckPack_fifthBlock.findViewById(R.id.deckPack_fifthBlock_deckName)).setTypeface(typeface);

		//get progress
		countAnswered = DBHelper.getInstance(getApplicationContext()).getCountAnswered(list.get(4).getTableName());
		countTotalQuestions = DBHelper.getInstance(getApplicationContext()).getCountTotalQuestions(list.get(4).getTableName());
		thresholdScore = ScoreUtils.getInstance().getThreshold(getApplicationContext(), list.get(4).getId());

		deckProgressPercentage = Integer.toString((countAnswered*100)/countTotalQuestions);
		((TextView)deckPack_fifthBlock.findViewById(R.id.deckPack_fifthBlock_deckProgress)).setTypeface(typeface);

		if(list.get(4).getIsUnLocked() == 1){
			((TextView)deckPack_fifthBlock.findViewById(R.id.deckPack_fifthBlock_deckProgress)).setText("(" + deckProgressPercentage + "% complete)");
			deckPack_fifthBlock.findViewById(R.id.deckPack_fifthBlock_icon).setVisibility(View.GONE);
		}else{
			((TextView)deckPack_fifthBlock.findViewById(R.id.deckPack_fifthBlock_deckProgress)).setText("Answer " + (thresholdScore - totalAnswered) + " more to unlock ");

		}

		//pass table name
		deckPack_fifthBlock.setTag(R.id.deckPack_fifthBlock, list.get(4).getTableName());
		deckPack_fifthBlock.setTag(R.id.levelScreenContainer, list.get(4).getIsUnLocked());
		deckPack_fifthBlock.setTag(R.id.deckPack_firstBlock_deckName, list.get(4).getLevelName());
		deckPack_fifthBlock.setOnClickListener(this);

		// The pack is added before its animations start, because startAnimation on a view outside
		// the layout would not be seen.
		levelScreenContainer.addView(component_deckpack);

		// Staggers the tiles' entrance. In pack 1 they start 0 (the resource's own offset is
		// kept), 200, 400, 600 and 800 ms after the pack is drawn. Pack 2 uses 900 to 1300 ms and
		// pack 3 uses 1400 to 1800 ms, in steps of 100 ms. Pack 4 and later appear without
		// animation.
		switch (count) {
			case 1:

				// animationIn1 is not given an offset, so the first tile starts right away.
				animationIn2.setStartOffset(200);
				animationIn3.setStartOffset(400);
				animationIn4.setStartOffset(600);
				animationIn5.setStartOffset(800);

				deckPack_firstBlock.startAnimation(animationIn1);
				deckPack_secondBlock.startAnimation(animationIn2);
				deckPack_thirdBlock.startAnimation(animationIn3);
				deckPack_fourthBlock.startAnimation(animationIn4);
				deckPack_fifthBlock.startAnimation(animationIn5);
				break;
			case 2:
				animationIn6.setStartOffset(900);
				animationIn7.setStartOffset(1000);
				animationIn8.setStartOffset(1100);
				animationIn9.setStartOffset(1200);
				animationIn10.setStartOffset(1300);

				deckPack_firstBlock.startAnimation(animationIn6);
				deckPack_secondBlock.startAnimation(animationIn7);
				deckPack_thirdBlock.startAnimation(animationIn8);
				deckPack_fourthBlock.startAnimation(animationIn9);
				deckPack_fifthBlock.startAnimation(animationIn10);
				break;
			case 3:
				animationIn11.setStartOffset(1400);
				animationIn12.setStartOffset(1500);
				animationIn13.setStartOffset(1600);
				animationIn14.setStartOffset(1700);
				animationIn15.setStartOffset(1800);

				deckPack_firstBlock.startAnimation(animationIn11);
				deckPack_secondBlock.startAnimation(animationIn12);
				deckPack_thirdBlock.startAnimation(animationIn13);
				deckPack_fourthBlock.startAnimation(animationIn14);
				deckPack_fifthBlock.startAnimation(animationIn15);
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		// Every deck tile, large or single, takes the same path. The view's own id is also the key
		// of its table-name tag.
		int id = v.getId();
		switch (id) {

			case R.id.deckPack_firstBlock:
			case R.id.deckPack_secondBlock:
			case R.id.deckPack_thirdBlock:
			case R.id.deckPack_fourthBlock:
			case R.id.deckPack_fifthBlock:
			case R.id.deckPackSingle_firstBlock:

				try {

					intent = new Intent(this, ScreenSlidePagerActivity.class);

					// The tag goes through String.valueOf before parsing. A missing tag becomes
					// the text "null", and the NumberFormatException it causes is caught below.
					int isUnlocked = Integer.valueOf(String.valueOf(v.getTag(R.id.levelScreenContainer)));

					if (isUnlocked == 1) {
						// Passes the table name and level name to ScreenSlidePagerActivity. On
						// return, onResume rebuilds the list, so progress and locks show current
						// values.
						intent.putExtra(AppConstants.EXTRA_LEVEL_TABLE_NAME, String.valueOf(v.getTag(id)));

						intent.putExtra(AppConstants.EXTRA_LEVEL_NAME, String.valueOf(v.getTag(R.id.deckPack_firstBlock_deckName)));
						startActivity(intent);
						overridePendingTransition(R.anim.view_transition_in_left, R.anim.view_transition_out_left);
					} else {
						// A locked tile shakes and the device vibrates. No screen is opened.
						animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
						v.startAnimation(animation);
						AppUtils.getInstance().vibrate(getApplicationContext());
						animation.setDuration(800);
						animation = null;
					}

				} catch (Exception ex) {
					if(ex!=null){
						sendExceptionAnalytics(getLocalClassName(), "deckitem onclick", ex.toString(), true);
					}else{
						sendExceptionAnalytics(getLocalClassName(), "deckitem onclick", "deckitem onclick exception", true);
					}
				}
				break;
			case R.id.btnHelpGetCoins:

				// Closes the help overlay, refreshes the score and marks help as shown, so
				// initHelpScreens skips the overlay from then on.
				showActionbar(true);
				overlay_help_decks.setVisibility(View.GONE);
				updateScore();
				AppUtils.getInstance().setHelpDeckStationAlreadyShown(getApplicationContext());
				// Rebuilds the list, which replays the entrance animations now that the overlay no
				// longer covers them.
				initScrollView();
				break;

			default:
				break;
		}
	}
	/**
	 * Hides the banner if ad removal was purchased. Otherwise an ad is requested only when a
	 * network is available, and the banner is hidden while offline.
	 */
	private void initAdmob(){


		AdView mAdView = (AdView) findViewById(R.id.adView);

		if(AppUtils.getInstance().hasPurchasedRemoveAds(getApplicationContext())){
			//hide ad view
			mAdView.setVisibility(View.GONE);
			if(AppConstants.ENABLE_LOGS) Log.v("", "hasPurchasedRemoveAds true");

		}else{
			if(AppConstants.ENABLE_LOGS) Log.v("", "hasPurchasedRemoveAds false");
			if(AppUtils.getInstance().isConnectedToNetwork(getApplicationContext())){
				//show ad view
				mAdView.setVisibility(View.VISIBLE);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);

			}else{
				//hide ad view
				mAdView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs initAdmob again when connectivity changes, so the banner appears or hides as the
	 * network comes and goes.
	 */
	private BroadcastReceiver networkStateReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(AppConstants.ENABLE_LOGS) Log.v("", "networkStateReceiver called !!");
			initAdmob();
		}
	};
	@Override
	protected void onPause() {
		// This must match the registration in onResume. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(networkStateReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		initAdmob();
		// CONNECTIVITY_ACTION is a sticky broadcast, so the receiver may fire right after
		// registration and call initAdmob a second time.
		registerReceiver(networkStateReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// The list is rebuilt on every resume, not only the first, so tiles always show the latest
		// progress and unlock state.
		resetData();
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		levelList = null;
		animation = null;
		// Removes the tiles before the container reference is dropped. The fields below are
		// cleared so this activity no longer holds them.
		levelScreenContainer.removeAllViews();
		levelScreenContainer = null;
		mInflater = null;

		animationIn1 = null;
		animationIn2 = null;
		animationIn3 = null;
		animationIn4 = null;
		animationIn5 = null;
		animationIn6 = null;
		animationIn7 = null;
		animationIn8 = null;
		animationIn9 = null;
		animationIn10 = null;
		animationIn11 = null;
		animationIn12 = null;
		animationIn13 = null;
		animationIn14 = null;
		animationIn15 = null;

		overlay_help_decks = null;
		tvWelcome = null;
		btnHelpGetCoins=null;
		tvHelpDeckMessage=null;
		
		super.onDestroy();
	}
}
