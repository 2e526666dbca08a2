/*
 * Runs the home screen: it animates the title letters, builds the score tables on a worker thread
 * before revealing the play button, and then looks up in-app purchases and hands out daily coins.
 * onCreate wires the views, fonts, first-run help pager and Facebook profile picture, then starts
 * BackgroundTask. When that task finishes, and the views still exist, it starts
 * BackgroundTaskInApp, which sets the purchase token before billing setup and the inventory query
 * begin. Purchase and login results are stored through AppUtils and ScoreUtils, and onResume reads
 * them again to toggle ads, the store switch and fonts. Two broadcast receivers are registered
 * only between onResume and onPause; a third exists only while the score tables are built.
 */
package com.elnomex.dialoguedoodle.activities;

import static com.elnomex.dialoguedoodle.constants.AppConstants.ENABLE_ANALYTICS;
import static com.elnomex.dialoguedoodle.constants.AppConstants.ENABLE_LOGS;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnonix.appszoomsdk.DalnoNix;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.elnomex.dialoguedoodle.R;
import com.elnomex.dialoguedoodle.constants.AppConstants;
import com.elnomex.dialoguedoodle.inappbilling.util.IabHelper;
import com.elnomex.dialoguedoodle.inappbilling.util.IabResult;
import com.elnomex.dialoguedoodle.inappbilling.util.Inventory;
import com.elnomex.dialoguedoodle.inappbilling.util.Purchase;
import com.elnomex.dialoguedoodle.utils.AppUtils;
import com.elnomex.dialoguedoodle.utils.DBHelper;
import com.elnomex.dialoguedoodle.utils.ScoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick switch handles the banner, play, share, settings, store, help and font option views;
 * each of these views is registered with this listener in initUI or initHelpPager.
 */
public class HomeActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "HomeActivity";

	/**
	 * Besides being the play button, this field signals that the screen is still alive: onDestroy
	 * sets it to null and BackgroundTask checks it before touching views.
	 */
	private LinearLayout		homeScreenPlay				=	null;
	private ImageButton			homeSettingsButton			=	null;
	private ImageButton			homeShareButton				=	null;

	/**
	 * Fourteen title letters; initAnims gives each its own staggered wave animation and initFonts
	 * gives each the current typeface.
	 */
	private TextView			letterD, letterI, letterA, letterL, letterO, letterU, letterG, letterE, letterDLower;
	private TextView 			letterOlower, letterOlowerSecond, letterDlowerSecond, letterLLower, letterELower;
	
	
	/**
	 * Loaded from the same wave resource as the others, but no start offset is set on it here, so
	 * it starts with whatever offset the resource defines.
	 */
	private Animation			animationOption1			=	null;
	
	private Animation			animationOption2			=	null;
	private Animation			animationOption3			=	null;
	private Animation			animationOption4			=	null;
	private Animation			animationOption5			=	null;
	private Animation			animationOption6			=	null;
	private Animation			animationOption7			=	null;
	private Animation			animationOption8			=	null;
	private Animation			animationOption9			=	null;
	private Animation			animationOption10			=	null;
	private Animation 			animationOption11			=	null;
	private Animation 			animationOption12			=	null;
	private Animation			animationOption13			=	null;
	private Animation			animationOption14			=	null;
	/**
	 * Base delay and per-letter step in milliseconds. From the second letter on, letter k starts
	 * at 5 + 50 × (k − 1): the second letter waits 55 ms and the fourteenth waits 5 + 50 × 13 =
	 * 655 ms.
	 */
	private int 				optionAnimStartOffSet		=	5;
	private int 				optionAnimStartOffSetGap	=	50;

	/**
	 * Runs on the play button, and its end listener opens LevelsActivity. playRevertAnimation is
	 * run on the same button in onResume.
	 */
	private Animation			playAnimation				=	null;
	private Animation			playRevertAnimation			=	null;
	private LinearLayout		switchContainer;
	/**
	 * Receives Facebook login results that onActivityResult forwards to it; it is created in
	 * onCreate before any login button is registered against it.
	 */
	private CallbackManager		callbackManager				=	null; // facebook

	/**
	 * Read from the launching intent, and defaults to true when the extra is absent; false
	 * suppresses the Facebook login popup in initFB for this instance.
	 */
	boolean						showFbLoginPopupExtra		=	true;

	/**
	 * First-run help shown over the home screen; it is hidden at once when help was already marked
	 * shown, or when btnHelpDone is tapped.
	 */
	private ViewPager			helpPager;

	private TextView 			tvWelcome;
	private Button 				btnWelcome;
	private Button 				btnHelpDone;
	private TextView			txtProgress;

	/**
	 * Eight font choices on the help pager's second page. Tapping one stores its position as an
	 * index from 0 to 7, with option1 being 0.
	 */
	private TextView 	fontViewOption1;
	private TextView 	fontViewOption2;
	private TextView 	fontViewOption3;
	private TextView 	fontViewOption4;
	private TextView 	fontViewOption5;
	private TextView 	fontViewOption6;
	private TextView 	fontViewOption7;
	private TextView 	fontViewOption8;
	private TextView 	homeScreenPlayText;
	
	/**
	 * Billing helper created in initInApp, which runs only after BackgroundTaskInApp has set
	 * TOKEN_PURCHASE; the field is null until then.
	 */
	IabHelper 		mHelper;
	/**
	 * verifyDeveloperPayload requires a purchase's developer payload to equal this value. Before
	 * billing setup starts, BackgroundTaskInApp replaces it with the Google account id, or with
	 * null when that lookup fails. Being static, it is shared by every instance of this screen.
	 */
	static private String TOKEN_PURCHASE	=	"PURCHASE_TOKEN_PLACEHOLDER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Any exception during setup is reported to analytics and swallowed, so the screen stays
		// open with whatever setup had completed.
		try {
			DalnoNix.start(this);

			sendPageViewAnalytics(AppConstants.SCREEN_NAME_HOME);

			if ( getIntent().hasExtra(AppConstants.EXTRA_HOME_SHOW_FB) ) {
				// The extra is read only when present, so otherwise the field keeps its true
				// default.
				showFbLoginPopupExtra	= getIntent().getBooleanExtra(AppConstants.EXTRA_HOME_SHOW_FB, true);
			}
			
			// Created before initHelpScreens because that method may call initFB, which can
			// register a login button against this manager.
			callbackManager	=	CallbackManager.Factory.create(); //facebook
			
			// initUI must run first: it looks up the play label, progress text and letter views
			// that initFonts styles, and it starts the letter animations.
			initUI();
			initFonts();
			initHelpScreens();
			setFBInfo();
			
			/*
			 *  Start background task to prepare the score tables
			 *  */
	        BackgroundTask  task    =   new BackgroundTask();
	        // Table creation runs off the main thread. The play button stays hidden until
	        // onPostExecute shows it, and the purchase and daily coin steps start only from there.
	        task.execute(); 
	        

        }catch (Exception ex) {
			if(ENABLE_LOGS) Log.v(TAG,"HomeActivity Exception onCreate");
			if( ex != null ) {
				sendExceptionAnalytics(getLocalClassName(), "HomeActivity onCreate", ex.toString() , true);
			}else{
				sendExceptionAnalytics(getLocalClassName(), "HomeActivity onCreate", "onCreate exception" , true);
			}
		}
	}

	/**
	 * Grants the daily bonus only when AppUtils reports it is due: 40 coins for a premium account
	 * and 20 otherwise, each with its matching popup. BackgroundTaskInApp calls this right after
	 * starting asynchronous billing setup, so the premium flag read here can be the one stored by
	 * an earlier inventory query.
	 */
	private void allotDailyCoins() {
		try {
			
			if ( AppUtils.getInstance().shouldAllotDailyCoins(getApplicationContext() )) {
				
				
				if ( AppUtils.getInstance().hasPurchasedPremiumAccount(getApplicationContext()) ) {
					ScoreUtils.getInstance().allotBonusScore(getApplicationContext(), 40);
					showDailyCoinPopUp(true);
				} else {
					ScoreUtils.getInstance().allotBonusScore(getApplicationContext(), 20);
					showDailyCoinPopUp(false);
				}
			}
		} catch (Exception ex) {
			
			if(ENABLE_LOGS) Log.v(TAG,"Exception allotDailyCoins:"+ ex.getMessage());
			if( ex != null ) {
				sendExceptionAnalytics(getLocalClassName(), "allotDailyCoins", ex.toString() , true);
			}else{
				sendExceptionAnalytics(getLocalClassName(), "allotDailyCoins", "allotDailyCoins exception" , true);
			}
		
		}
	}

	/**
	 * Shows the current Facebook user's profile picture, or hides the view when there is no
	 * current profile. It is called on create, on every resume, and after a login success or
	 * error.
	 */
	private void setFBInfo() {

		try {
			ProfilePictureView friendProfilePicture = (ProfilePictureView) findViewById(R.id.friendProfilePicture);

			if ( com.facebook.Profile.getCurrentProfile() != null ) {
				friendProfilePicture.setProfileId(com.facebook.Profile.getCurrentProfile().getId());
				friendProfilePicture.setVisibility(View.VISIBLE);
			} else {
				friendProfilePicture.setVisibility(View.GONE);
			}
		}catch (Exception ex) {
			if( ex != null ) {
				sendExceptionAnalytics(getLocalClassName(), "setFBInfo", ex.toString() , true);
			}else{
				sendExceptionAnalytics(getLocalClassName(), "setFBInfo", "setFBInfo exception" , true);
			}
		}
	}

	/**
	 * Chooses between the first-run help pager and the Facebook prompt. When help was already
	 * shown, the pager is hidden and initFB runs now; otherwise initFB is held back until
	 * btnHelpDone is tapped.
	 */
	private void initHelpScreens() {
		try{
		helpPager	=	(ViewPager)findViewById(R.id.pagerHelp);
		if ( AppUtils.getInstance().helpHomeAlreadyShown(getApplicationContext() ) ) {
			helpPager.setVisibility(View.GONE);
			initFB();
		} else {
			initHelpPager();
			helpPager.setVisibility(View.VISIBLE);
		}
		}catch (Exception ex) {
			if( ex != null ) {
				sendExceptionAnalytics(getLocalClassName(), "initHelpScreens", ex.toString() , true);
			}else{
				sendExceptionAnalytics(getLocalClassName(), "initHelpScreens", "initHelpScreens exception" , true);
			}
		}
	}

	/**
	 * Loads all fourteen letter animations from one resource, with increasing start offsets so the
	 * letters wave in sequence. It also prepares the two play button animations and then starts
	 * the wave at once, which needs the letter views looked up beforehand.
	 */
	private void initAnims() {
		// initialize all animations only once
		animationOption1 = AnimationUtils.loadAnimation(this, R.anim.wave_scale);

		animationOption2 = AnimationUtils.loadAnimation(this, R.anim.wave_scale);
		animationOption2.setStartOffset(optionAnimStartOffSet + (optionAnimStartOffSetGap * 1));

		animationOption3 = AnimationUtils.loadAnimation(this, R.anim.wave_scale);
		animationOption3.setStartOffset(optionAnimStartOffSet + (optionAnimStartOffSetGap * 2));

		animationOption4 = AnimationUtils.loadAnimation(this, R.anim.wave_scale);
		animationOption4.setStartOffset(optionAnimStartOffSet + (optionAnimStartOffSetGap * 3));

		animationOption5 = AnimationUtils.loadAnimation(this, R.anim.wave_scale);
		animationOption5.setStartOffset(optionAnimStartOffSet + (optionAnimStartOffSetGap * 4));

		animationOption6 = AnimationUtils.loadAnimation(this, R.anim.wave_scale);
		animationOption6.setStartOffset(optionAnimStartOffSet + (optionAnimStartOffSetGap * 5));

		animationOption7 = AnimationUtils.loadAnimation(this, R.anim.wave_scale);
		animationOption7.setStartOffset(optionAnimStartOffSet + (optionAnimStartOffSetGap * 6));

		animationOption8	= AnimationUtils.loadAnimation(this, R.anim.wave_scale);
		animationOption8.setStartOffset(optionAnimStartOffSet + (optionAnimStartOffSetGap * 7));
		
		animationOption9 = AnimationUtils.loadAnimation(this, R.anim.wave_scale);
		animationOption9.setStartOffset(optionAnimStartOffSet + (optionAnimStartOffSetGap * 8));
		
		animationOption10 = AnimationUtils.loadAnimation(this, R.anim.wave_scale);
		animationOption10.setStartOffset(optionAnimStartOffSet + (optionAnimStartOffSetGap * 9));
		
		animationOption11 = AnimationUtils.loadAnimation(this, R.anim.wave_scale);
		animationOption11.setStartOffset(optionAnimStartOffSet + (optionAnimStartOffSetGap * 10));
		
		animationOption12 = AnimationUtils.loadAnimation(this, R.anim.wave_scale);
		animationOption12.setStartOffset(optionAnimStartOffSet + (optionAnimStartOffSetGap * 11));
		
		animationOption13 = AnimationUtils.loadAnimation(this, R.anim.wave_scale);
		animationOption13.setStartOffset(optionAnimStartOffSet + (optionAnimStartOffSetGap * 12));
		
		animationOption14 = AnimationUtils.loadAnimation(this, R.anim.wave_scale);
		animationOption14.setStartOffset(optionAnimStartOffSet + (optionAnimStartOffSetGap * 13));

		playAnimation	=	AnimationUtils.loadAnimation(this, R.anim.anim_play);
		// Navigation happens when the animation ends, not when the button is clicked, so the play
		// animation completes before LevelsActivity opens.
		playAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				openDecks();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		playAnimation.setStartOffset(0);

		playRevertAnimation		=	AnimationUtils.loadAnimation(this, R.anim.anim_play_revertanim);
		playRevertAnimation.setStartOffset(0);

		startAnimations();
	}

	/**
	 * Restarts the wave on every letter, reusing the same Animation objects and their offsets. It
	 * is called on banner taps and after the help pager closes.
	 */
	private void startAnimations() {
		letterD.startAnimation(animationOption1);
		letterI.startAnimation(animationOption2);
		letterA.startAnimation(animationOption3);
		letterL.startAnimation(animationOption4);
		letterO.startAnimation(animationOption5);
		letterU.startAnimation(animationOption6);
		letterG.startAnimation(animationOption7);
		letterE.startAnimation(animationOption8);
		letterDLower.startAnimation(animationOption9);
		letterOlower.startAnimation(animationOption10);
		letterOlowerSecond.startAnimation(animationOption11);
		letterDlowerSecond.startAnimation(animationOption12);
		letterLLower.startAnimation(animationOption13);
		letterELower.startAnimation(animationOption14);
	}
	/**
	 * Looks up the home views and registers this activity as their click listener. It ends by
	 * starting the letter animations, which depends on the letter lookups just before that call.
	 */
	private void initUI() {

		// ---------- SCREEN LISTERNERS START--------------
		findViewById(R.id.tv_home_screen_banner_upperRow).setOnClickListener(this);
		findViewById(R.id.tv_home_screen_banner_lower_row).setOnClickListener(this);

		homeSettingsButton	= (ImageButton) findViewById(R.id.settingsIcon);
		homeShareButton		= (ImageButton) findViewById(R.id.shareIcon);

		// The play container stays hidden until BackgroundTask finishes, and txtProgress is shown
		// in its place meanwhile.
		homeScreenPlay 			= (LinearLayout)findViewById(R.id.btn_home_screen_play);
		txtProgress				= (TextView)findViewById(R.id.txtProgress);
		homeScreenPlayText 		= (TextView)findViewById(R.id.btn_home_screen_play_text);
		homeScreenPlayText.setText("Let's Play");
		
		
		switchContainer			= (LinearLayout) findViewById(R.id.switchContainer);

		// The play button stays hidden until the initial DB setup has finished

		homeScreenPlay.setVisibility(View.INVISIBLE);

		homeScreenPlay.setOnClickListener(this);
		homeSettingsButton.setOnClickListener(this);
		homeShareButton.setOnClickListener(this);
		switchContainer.setOnClickListener(this);

		applyElevation(homeScreenPlay);
		applyElevation(homeSettingsButton);
		applyElevation(homeShareButton);

		// ---------- SCREEN LISTERNERS END--------------

		// ---------- OPTION LETTERS START--------------

		letterD					= (TextView) findViewById(R.id.letterD);
		letterI					= (TextView) findViewById(R.id.letterI);
		letterA					= (TextView) findViewById(R.id.letterA);
		letterL					= (TextView) findViewById(R.id.letterL);
		letterO					= (TextView) findViewById(R.id.letterO);
		letterU					= (TextView) findViewById(R.id.letterU);
		letterG					= (TextView) findViewById(R.id.letterG);
		letterE					= (TextView) findViewById(R.id.letterE);
		letterDLower			= (TextView) findViewById(R.id.letterDLower);
		letterOlower			= (TextView) findViewById(R.id.letterOlower);
		letterOlowerSecond		= (TextView) findViewById(R.id.letterOlowerSecond);
		letterDlowerSecond		= (TextView) findViewById(R.id.letterDlowerSecond);
		letterLLower			= (TextView) findViewById(R.id.letterLLower);
		letterELower			= (TextView) findViewById(R.id.letterELower);

		// ---------- OPTION LETTERS END--------------

		initAnims();
	}

	/**
	 *	Init help pager 
	 */
	private void initHelpPager() {
		// disable touch event
		helpPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch stops the user from swiping between pages; the pager moves
				// only through btnWelcome, which jumps to page 1.
				return true;
			}
		});

		// The adapter returns views that already exist in the layout, so the buttons and option
		// labels below can be found inside the pager right after the adapter is set.
		HelpAdapter adapter	=	new	HelpAdapter();
		helpPager.setAdapter(adapter);

		btnWelcome 	= (Button)helpPager.findViewById(R.id.btnWelcome);
		tvWelcome 	= (TextView)helpPager.findViewById(R.id.tvWelcome);
		btnHelpDone	= (Button)helpPager.findViewById(R.id.btnHelpDone);

		btnHelpDone.setOnClickListener(this);
		btnWelcome.setOnClickListener(this);
		// helpScreenTypeface and typeface are not declared in this class; they are inherited from
		// the base activity.
		btnWelcome.setTypeface(helpScreenTypeface);
		tvWelcome.setTypeface(helpScreenTypeface);

		// Each option label is drawn in the font it names, so the list previews the choices; the
		// same local variable is reused for every font.
		Typeface typeface	=	AppUtils.getInstance().getTypeface_Sansation(getApplicationContext());

		TextView fontViewHeader		=	(TextView)helpPager.findViewById(R.id.fontViewHeader);
		fontViewHeader.setTypeface(typeface);

		TextView fontViewFooter								=	(TextView)helpPager.findViewById(R.id.fontViewFooter);
		fontViewFooter.setTypeface(typeface);

		fontViewOption1	=	(TextView)helpPager.findViewById(R.id.fontViewOption1);
		fontViewOption1.setTypeface(typeface);
		fontViewOption1.setText("Sansation");
		fontViewOption1.setOnClickListener(this);

		fontViewOption2	=	(TextView)helpPager.findViewById(R.id.fontViewOption2);
		typeface	=	AppUtils.getInstance().getTypeface_Idol(getApplicationContext());
		fontViewOption2.setTypeface(typeface);
		fontViewOption2.setText("Idol wild");
		fontViewOption2.setOnClickListener(this);

		fontViewOption3	=	(TextView)helpPager.findViewById(R.id.fontViewOption3);
		typeface	=	AppUtils.getInstance().getTypeface_Cartoonist(getApplicationContext());
		fontViewOption3.setTypeface(typeface);
		fontViewOption3.setText("Cartoonist");
		fontViewOption3.setOnClickListener(this);

		fontViewOption4	=	(TextView)helpPager.findViewById(R.id.fontViewOption4);
		typeface	=	AppUtils.getInstance().getTypeface_ArmWrestler(getApplicationContext());
		fontViewOption4.setTypeface(typeface);
		fontViewOption4.setText("ArmWrestler");
		fontViewOption4.setOnClickListener(this);

		fontViewOption5	=	(TextView)helpPager.findViewById(R.id.fontViewOption5);
		typeface	=	AppUtils.getInstance().getTypeface_Sans(getApplicationContext());
		fontViewOption5.setTypeface(typeface);
		fontViewOption5.setText("Sans");
		fontViewOption5.setOnClickListener(this);

		fontViewOption6	=	(TextView)helpPager.findViewById(R.id.fontViewOption6);
		typeface	=	AppUtils.getInstance().getTypeface_Ubuntu(getApplicationContext());
		fontViewOption6.setTypeface(typeface);
		fontViewOption6.setText("Ubuntu");
		fontViewOption6.setOnClickListener(this);

		fontViewOption7	=	(TextView)helpPager.findViewById(R.id.fontViewOption7);
		typeface	=	AppUtils.getInstance().getTypeface_Caviar(getApplicationContext());
		fontViewOption7.setTypeface(typeface);
		fontViewOption7.setText("Caviar Dreams");
		fontViewOption7.setOnClickListener(this);

		fontViewOption8	=	(TextView)helpPager.findViewById(R.id.fontViewOption8);
		typeface	=	AppUtils.getInstance().getTypeface_MothProof(getApplicationContext());
		fontViewOption8.setTypeface(typeface);
		fontViewOption8.setText("MothProof");
		fontViewOption8.setOnClickListener(this);
	}

	
	/**
	 * Applies the current typeface to the play label, the progress text and all fourteen letters.
	 * Callers first set typeface to null and call initTypeface, so a newly chosen font takes
	 * effect.
	 */
	private void initFonts() {
		homeScreenPlayText.setTypeface(typeface);
		txtProgress.setTypeface(typeface);
		letterD.setTypeface(typeface);
		letterI.setTypeface(typeface);
		letterA.setTypeface(typeface);
		letterL.setTypeface(typeface);
		letterO.setTypeface(typeface);
		letterU.setTypeface(typeface);
		letterG.setTypeface(typeface);
		letterE.setTypeface(typeface);
		letterDLower.setTypeface(typeface);
		letterOlower.setTypeface(typeface);
		letterOlowerSecond.setTypeface(typeface);
		letterDlowerSecond.setTypeface(typeface);
		letterLLower.setTypeface(typeface);
		letterELower.setTypeface(typeface);
	}

	/**
	 * Opens the levels screen with a left slide transition; only the play animation's end listener
	 * calls this.
	 */
	private void openDecks() {
		Intent intentPlay=	new Intent(HomeActivity.this, LevelsActivity.class);
		startActivity(intentPlay);
		overridePendingTransition(R.anim.view_transition_in_left, R.anim.view_transition_out_left);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			// Tapping either banner row replays the letter wave.
			case R.id.tv_home_screen_banner_upperRow:
			case R.id.tv_home_screen_banner_lower_row:
				startAnimations();
				break;

			case R.id.btn_home_screen_play: {
				// This only starts the animation; its listener opens the levels screen when the
				// animation ends.
				v.startAnimation(playAnimation);

				break;
			}

			case R.id.shareIcon:
				AppUtils.getInstance().shareApp(HomeActivity.this);
				break;

			case R.id.settingsIcon:
				
				Intent settingsIntent	=	new Intent(HomeActivity.this, SettingsActivity.class);
				startActivity(settingsIntent);
				overridePendingTransition(R.anim.view_transition_in_top, R.anim.view_transition_out_top);
				break;

			// open store
			case R.id.switchContainer:
				// onResume and BackgroundTaskInApp hide this store entry once remove-ads is
				// recorded as purchased.
				showCoinStore();
				break;

			case R.id.btnWelcome:
				// The second page holds the font options.
				helpPager.setCurrentItem(1, true);
				break;

			case R.id.fontViewOption1:
		    	// The tick is cleared from all eight options before the tapped one gets it, so at
		    	// most one option shows as selected. The stored index matches the option's
		    	// position; for this option it is 0.
		    	clearFontSelection();
		    	((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_tick_white, 0);
		    	AppUtils.getInstance().setTypeface(getApplicationContext(), 0);
		    	break;

			case R.id.fontViewOption2:
		    	clearFontSelection();
		    	((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_tick_white, 0);
		    	AppUtils.getInstance().setTypeface(getApplicationContext(), 1);
		    	break;

			case R.id.fontViewOption3:
		    	clearFontSelection();
		    	((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_tick_white, 0);
		    	AppUtils.getInstance().setTypeface(getApplicationContext(), 2);
		    	break;

			case R.id.fontViewOption4:
		    	clearFontSelection();
		    	((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_tick_white, 0);
		    	AppUtils.getInstance().setTypeface(getApplicationContext(), 3);
		    	break;

			case R.id.fontViewOption5:
		    	clearFontSelection();
		    	((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_tick_white, 0);
		    	AppUtils.getInstance().setTypeface(getApplicationContext(), 4);
		    	break;

			case R.id.fontViewOption6:
		    	clearFontSelection();
		    	((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_tick_white, 0);
		    	AppUtils.getInstance().setTypeface(getApplicationContext(), 5);
		    	break;

			case R.id.fontViewOption7:
		    	clearFontSelection();
		    	((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_tick_white, 0);
		    	AppUtils.getInstance().setTypeface(getApplicationContext(), 6);
		    	break;

			case R.id.fontViewOption8:
		    	clearFontSelection();
		    	((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_tick_white, 0);
		    	AppUtils.getInstance().setTypeface(getApplicationContext(), 7);
		    	break;

			case R.id.btnHelpDone:

		    	// Marked shown first, so initHelpScreens skips the pager on later launches.
		    	AppUtils.getInstance().setHelpHomeAlreadyShown(getApplicationContext() );
				
		    	// re initialise typefaces
		    	typeface = null;
				// Setting typeface to null before initTypeface forces the font just picked to be
				// loaded and then applied by initFonts.
				initTypeface();
				initFonts();
		    	
		    	helpPager.setVisibility(View.GONE);
		    	// Detaches the help pages after hiding them. The letters then wave again, and the
		    	// Facebook prompt that was held back while help was open may now appear.
		    	helpPager.removeAllViews();
		    	startAnimations();
		    	initFB();
				// Records the font the user finally chose.
				sendEventAnalytics(AppConstants.EVENT_CATEGORY_FONT_INIT, AppUtils.getInstance().getActiveTypefaceName(getApplicationContext()));

		    	break;

		}

	}

	/**
	 * Removes the tick drawable from all eight font options.
	 */
	private void clearFontSelection() {
		fontViewOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		fontViewOption2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		fontViewOption3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		fontViewOption4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		fontViewOption5.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		fontViewOption6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		fontViewOption7.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		fontViewOption8.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; the user must confirm in showQuitDialog.
		showQuitDialog();
	}

	private void showQuitDialog() {
		// A custom layout with no title bar and a transparent window background, so only the
		// inflated layout shows; tapping outside dismisses it.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.component_alert_home_back_press, null, false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView txtTitle = (TextView) dialog.findViewById(R.id.site_description);

		txtTitle.setText("Are you sure you want to exit DialogueDoodle?");
		txtTitle.setTypeface(typeface);

		Button btnPopupOk = (Button) dialog.findViewById(R.id.btnPopupOk);
		btnPopupOk.setTypeface(typeface);
		btnPopupOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Finishes this screen and then ends the whole app process.
				finish();			
				android.os.Process.killProcess(android.os.Process.myPid());
			  
			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.btnPopupCancle);
		btnCancel.setTypeface(typeface);
		btnCancel.setText("No, I'd rather stay");
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Declining to quit closes the dialog and then calls showAppZoneAd.
				showAppZoneAd();
			}
		});

		dialog.show();
	}

	/**
	 * Sets the banner ad's visibility. It is hidden when remove-ads is recorded as purchased or
	 * when the device is offline; otherwise it is shown and loaded. It runs on every resume and on
	 * every connectivity broadcast, so an ad loads once the network returns.
	 */
	private void initAdmob() {

		// Look up the AdView as a resource and load a request.
		AdView mAdView = (AdView) findViewById(R.id.adView);

		if ( AppUtils.getInstance().hasPurchasedRemoveAds(getApplicationContext() ) ) {
			mAdView.setVisibility(View.GONE);
			if(ENABLE_LOGS) Log.v("","hasPurchasedRemoveAds true");
		} else {
			if(ENABLE_LOGS) Log.v("","hasPurchasedRemoveAds false");
			AdRequest adRequest = new AdRequest.Builder().build();

			if (AppUtils.getInstance().isConnectedToNetwork(getApplicationContext())) {
				mAdView.setVisibility(View.VISIBLE);
				mAdView.loadAd(adRequest);
			} else {
				mAdView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {

		if(ENABLE_ANALYTICS) AppEventsLogger.deactivateApp(this);

		// Removes both receivers that onResume registers. Pairing them this way keeps each
		// receiver registered at most once, and only while the screen is in the foreground.
		unregisterReceiver(networkStateReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(updateLookupReceiver);

		super.onPause();
	}

	@Override
	protected void onResume() {
		
		if(ENABLE_ANALYTICS) AppEventsLogger.activateApp(this);
		
		registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(updateLookupReceiver, new IntentFilter("UPDATE_LOOKUP_NOTIFIER"));
		
		//re-initialise typefaces
		typeface = null;
		// The typeface is reloaded on every resume, so a font changed on another screen appears
		// here when the user returns.
		initTypeface();
		initFonts();
		
		if ( homeScreenPlay != null ) {
			// Runs the revert animation on the play button every time the screen returns, for
			// example after the play animation opened LevelsActivity.
			homeScreenPlay.startAnimation(playRevertAnimation);
		}
		
		setFBInfo();
		initAdmob();
		
		// Hides the store entry when remove-ads is recorded as purchased; otherwise shows it.
		if ( AppUtils.getInstance().hasPurchasedRemoveAds(getApplicationContext() ) && switchContainer != null ) {
			switchContainer.setVisibility(View.GONE);
		} else {
			switchContainer.setVisibility(View.VISIBLE);
		}
		
		super.onResume();
	}

	/**
	 * Shows the Facebook login prompt only when all four hold: social features are enabled, the
	 * launching intent did not turn the prompt off, the device is online, and the user has not
	 * chosen "do not ask again".
	 */
	private void initFB() {
		if ( AppConstants.ENABLE_SOCIAL_MEDIA && showFbLoginPopupExtra && AppUtils.getInstance().isConnectedToNetwork(getApplicationContext() ) && !AppUtils.getInstance().hasRejectedFBLogin(getApplicationContext()) ) {
			showFBLoginPopup();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // The Facebook SDK delivers LoginButton results through this method; forwarding them to
	  // callbackManager is what invokes the callback registered in showFBLoginPopup.
	  super.onActivityResult(requestCode, resultCode, data);
	  if ( callbackManager != null ) {
		  callbackManager.onActivityResult(requestCode, resultCode, data);
	  }

	}

	
	@Override
	protected void onDestroy() {
		// Drops view and animation references. Setting homeScreenPlay to null tells a
		// BackgroundTask that is still running not to touch the views.
		animationOption1 = null;
		animationOption2 = null;
		animationOption3 = null;
		animationOption4 = null;
		animationOption5 = null;
		animationOption6 = null;
		animationOption7 = null;
		animationOption8 = null;
		animationOption9 = null;
		animationOption10 = null;
		animationOption11 = null;
		animationOption12 = null;
		animationOption13 = null;
		animationOption14 = null;

		homeScreenPlay = null;
		homeSettingsButton = null;
		homeShareButton = null;
		txtProgress = null;
		helpPager = null;

		fontViewOption1 = null;
		fontViewOption2 = null;
		fontViewOption3 = null;
		fontViewOption4 = null;
		fontViewOption5 = null;
		fontViewOption6 = null;
		super.onDestroy();
	}

	/**
	 * Builds a custom dialog holding a Facebook login button and two ways to dismiss it, but only
	 * when the device is online and the user is not already logged in. The login callback is tied
	 * to callbackManager so that onActivityResult can deliver the outcome.
	 */
	private void showFBLoginPopup() {

		if ( AppUtils.getInstance().isConnectedToNetwork(getApplicationContext() ) && !isLoggedInFB()) {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.component_custom_alert_fb_login, null, false);

			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(layout);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			TextView txtTitle = (TextView) dialog.findViewById(R.id.site_description);
			txtTitle.setTypeface(typeface);

			LoginButton loginButton = (LoginButton) dialog.findViewById(R.id.login_button);
			// Requests only the friends permission.
			loginButton.setReadPermissions("user_friends");
			loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				  @Override
				  public void onSuccess(LoginResult loginResult) {
					  if(ENABLE_LOGS) Log.v("","registerCallback onSuccess");
					  
					  dialog.dismiss();
					  setFBInfo();
					  // The 100-coin bonus depends on a stored flag that is set right after it, so
					  // only the first successful login earns the bonus.
					  if (!AppUtils.getInstance().hasLoggedInFBOnceAlready(getApplicationContext() ) ) {
						  ScoreUtils.getInstance().allotBonusScore(getApplicationContext(), 100);
						  AppUtils.getInstance().showToast(getApplicationContext(), "You just received free 100 coins!");
					  }
					  
					  AppUtils.getInstance().setAlreadyLoggedInToFBOnce(getApplicationContext() );
				  }

				  @Override
				  public void onCancel() {
					  if(ENABLE_LOGS) Log.v("","registerCallback onCancel");
					  dialog.dismiss();	
				  }

				  @Override
				  public void onError(FacebookException exception) {
					  if(ENABLE_LOGS) Log.v("","registerCallback onError -  FacebookException:"+exception.getMessage());
					  // When the error happens offline, a no-network toast is shown; for other
					  // errors the dialog simply closes.
					  if ( !AppUtils.getInstance().isConnectedToNetwork(HomeActivity.this) ) {
						  AppUtils.getInstance().showToast(HomeActivity.this, AppConstants.MESSAGE_NO_NETWORK);
					  }
					  setFBInfo();
					  dialog.dismiss();
				  }
			  });

			Button btnPopupNotNow	= (Button) dialog.findViewById(R.id.btnPopupNotNow);
			btnPopupNotNow.setTypeface(typeface);
			btnPopupNotNow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			Button btnPopupDoNotAskAgain	= (Button) dialog.findViewById(R.id.btnPopupDoNotAskAgain);
			btnPopupDoNotAskAgain.setTypeface(typeface);
			btnPopupDoNotAskAgain.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the refusal, so initFB stops showing this prompt; "Not now" above
					// only dismisses, so that prompt can return on a later launch.
					dialog.dismiss();
					AppUtils.getInstance().showToast(HomeActivity.this, AppConstants.MESSAGE_FB_LOGIN_NOT_NEEDED);
					AppUtils.getInstance().setFBLoginRejected(getApplicationContext() );
				}
			});

			dialog.show();
		}
	}

	/**
	 * Registered for connectivity changes only between onResume and onPause; each broadcast
	 * re-evaluates the banner ad.
	 */
	private BroadcastReceiver	networkStateReceiver	=	new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			if(ENABLE_LOGS) Log.v("","networkStateReceiver called !!");
			
			initAdmob();
		}
	};
	
	/**
	 * Listens for the local UPDATE_LOOKUP_NOTIFIER broadcast. A missing "success" extra counts as
	 * a failure, so the user is asked to quit and restart and the failure is reported to
	 * analytics.
	 */
	private BroadcastReceiver	updateLookupReceiver	=	new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			if(ENABLE_LOGS) Log.v("","updateLookupReceiver called from BroadcastReceiver !!");
			
			boolean success	=	false;
			if ( intent.hasExtra("success") ) {
				success	=	intent.getBooleanExtra("success", false);
			}

			if ( !success ) {
				showExitAlert("Quit App", "Some error occurred while updating the app settings, press quit & restart the app.\nIf problem persists, please drop us a note. We will take care the the issue.");
				sendExceptionAnalytics("DBHelper", "copyDataFromNewDb()", "error while updating app" , true);
			}
		}
	};
	
	/**
	 * Shows a single-button alert whose button finishes this activity; the first argument becomes
	 * the button label.
	 */
	public void showExitAlert(String buttonTitle, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Alert");
		builder.setMessage(message);
		builder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}
	
	/**
	 * Builds the score tables on a worker thread while the progress text takes the play button's
	 * place. onPreExecute, onProgressUpdate and onPostExecute run on the main thread, which is
	 * where the receiver is registered and removed and where views are changed.
	 */
	private class BackgroundTask extends AsyncTask<Void, Integer, Void>{

		@Override
	    protected void onPreExecute() {
			super.onPreExecute();
			txtProgress.setVisibility(View.VISIBLE);
			homeScreenPlay.setVisibility(View.GONE);
			
			// DB_NOTIFIER broadcasts that arrive during table creation update the progress text;
			// onPostExecute removes this receiver.
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(dbReceiver, new IntentFilter("DB_NOTIFIER"));
		}
			
		private BroadcastReceiver	dbReceiver	=	new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if(ENABLE_LOGS) Log.v("","dbReceiver called from BroadcastReceiver !!");
				// The value 50 is passed along, but onProgressUpdate ignores it and only changes
				// the text.
				publishProgress(50);
			}
		};
		
		@Override
		protected Void doInBackground(Void... params){
			
			// createScoreTables runs entirely here, off the main thread.
			DBHelper.getInstance(getApplicationContext() ).createScoreTables();
			
			return null;
		}
				
		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
			
			if (txtProgress != null) {
				txtProgress.setText("almost there..");
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Unregistered before the liveness check, so the receiver is removed even when the
			// screen is already gone.
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(dbReceiver);
			// Home was closed or turned meanwhile (onDestroy dropped its views): a turned home starts again itself
			if (homeScreenPlay == null) {
				return;
			}
			try {
				// The purchase lookup is chained after table creation, so billing setup, the store
				// toggle and the daily coins all wait for the tables.
				BackgroundTaskInApp	inAppTask	=	new BackgroundTaskInApp();
				inAppTask.execute();
			}catch (Exception ex) {
				if(ENABLE_LOGS) Log.v(TAG,"HomeActivity Exception BackgroundTaskInApp");
				if( ex != null ) {
					sendExceptionAnalytics(getLocalClassName(), "BackgroundTaskInApp", ex.toString() , true);
				}else{
					sendExceptionAnalytics(getLocalClassName(), "BackgroundTaskInApp", "BackgroundTaskInApp exception" , true);
				}
			}

			// The progress text and play button swap back only on this path; the early return
			// above leaves them unchanged.
			txtProgress.setVisibility(View.GONE);
			homeScreenPlay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates the billing helper and starts asynchronous setup. Only a successful setup leads on
	 * to getItems; a failure is just logged, and the stored purchase flags keep their previous
	 * values.
	 */
	private void initInApp() {
		if(ENABLE_LOGS) Log.v("","initHelper()");
		
		mHelper = new IabHelper(this, "YOUR_BASE64_PUBLIC_KEY_PLACEHOLDER");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh no, there was a problem.
					if(ENABLE_LOGS) Log.v(TAG, "In-app Billing setup failed:" + result);
				} else {
					// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
					if(ENABLE_LOGS) Log.v(TAG, "In-app Billing is set up OK");
					getItems();
				}
			}
		});
	}
	
	private void getItems() {
        List<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add("com.elnomex.dialoguedoodle.remove_ads");
		additionalSkuList.add("com.elnomex.dialoguedoodle.premium");
		// The listener runs later, so code after this call cannot assume the purchase flags are
		// updated.
		mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
		if(ENABLE_LOGS) Log.v(TAG, "queryInventoryAsync getItems() called");
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // On failure or a null inventory it returns without touching the stored flags. Otherwise
        // it overwrites both the premium and remove-ads flags; each becomes true only for an owned
        // purchase whose payload passes verifyDeveloperPayload.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Is it a failure?
            if (result.isFailure() || inventory == null) {
            	if(ENABLE_LOGS) Log.v(TAG, "mQueryFinishedListener failed");
                return;
            }
            
            if(ENABLE_LOGS) Log.v(TAG, "mQueryFinishedListener success: "+inventory.toString());
             
            boolean	mIsPremium	=	false;

            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase("com.elnomex.dialoguedoodle.premium");
            
            // For example, an owned premium purchase whose payload differs from TOKEN_PURCHASE
            // still counts as not premium, and the stored flag is cleared.
            mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
            if(ENABLE_LOGS) Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

            if ( mIsPremium ) {
            	AppUtils.getInstance().setHasPurchasedPremiumAccount(getApplicationContext() , true);
            } else {
            	AppUtils.getInstance().setHasPurchasedPremiumAccount(getApplicationContext() , false);
            }

            boolean	mIsAdFree	=	false;
            // Do we have the remove ads upgrade?
            premiumPurchase = inventory.getPurchase("com.elnomex.dialoguedoodle.remove_ads");
            
            mIsAdFree = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
            
            if(ENABLE_LOGS) Log.d(TAG, "User is " + (mIsAdFree ? "isAdFree" : "NOT isAdFree"));
            if ( mIsAdFree ) {
            	AppUtils.getInstance().setHasPurchasedRemoveAds(getApplicationContext() , true);
            } else {
            	AppUtils.getInstance().setHasPurchasedRemoveAds(getApplicationContext() , false);
            }
            
        }
    };
    
	/**
	 * Returns true only for a non-null purchase whose payload is non-null and equal to
	 * TOKEN_PURCHASE. When the account lookup failed, TOKEN_PURCHASE is null and equals(null) is
	 * false, so every purchase fails this check.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
	    String payload = null;
	    if ( p != null ) {
	    	payload = p.getDeveloperPayload();
		    if ( payload != null && payload.equals(TOKEN_PURCHASE) ) {
		    	return true;
		    } else {
		    	return false;
		    }
	    } else {
	    	return false;
	    }
	}
	
	/**
	 * Async task to load the Google account id used to verify purchases
	 *
	 */
	private class BackgroundTaskInApp extends AsyncTask<Void, Integer, String>{

		@Override
		protected String doInBackground(Void... params){
			// Stays null when the lookup throws; the exception is logged and swallowed.
			String	accountName	=	null;
			
			try {
				// Runs off the main thread; getAccountName chooses the account whose id is
				// requested.
				accountName	=  GoogleAuthUtil.getAccountId(getApplicationContext(), getAccountName());
			}catch (Exception ex) {
				if(ENABLE_LOGS) Log.v("","BackgroundTaskInApp exception:"+ex.getMessage());
			}
			
			return accountName;
		}
				
		
		@Override
		protected void onPostExecute(String accountName) {
			
			if(ENABLE_LOGS) Log.v("","BackgroundTaskInApp onPostExecute: "+accountName);
			// Assigned before initInApp, so verifyDeveloperPayload compares payloads against this
			// account's id when the inventory arrives.
			TOKEN_PURCHASE	=   accountName;
			initInApp();
			allotDailyCoins();
			// Repeats the onResume store toggle using the remove-ads flag as currently stored,
			// which may still be the value from before this run's inventory query finishes.
			if ( AppUtils.getInstance().hasPurchasedRemoveAds(getApplicationContext() ) && switchContainer != null ) {
				switchContainer.setVisibility(View.GONE);
			} else {
				switchContainer.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Returns the name of the first account whose type equals "com.google", ignoring case, or
		 * null when the device has no such account.
		 */
		private String getAccountName() {
			AccountManager manager = (AccountManager) HomeActivity.this.getSystemService(ACCOUNT_SERVICE);
			Account[] list = manager.getAccounts();
			String gmail = null;

			for (Account account : list)
			{
				if (account.type.equalsIgnoreCase("com.google"))
				{
					gmail = account.name;
					break;
				}
			}
			return gmail;
		}
	}
	
	/**
	 * Serves two pages by returning views that already exist in the activity layout instead of
	 * creating new ones: position 0 is the intro view and position 1 the font view.
	 * isViewFromObject compares by identity, which matches because instantiateItem returns the
	 * view itself.
	 */
	class HelpAdapter extends PagerAdapter {
	    @Override
		public Object instantiateItem(View collection, int position) {
	         
	        int resId = 0;
	        switch (position) {
	        case 0:
	            resId = R.id.introView;
	            break;
	        case 1:
	            resId = R.id.fontView;
	            break;
	        }
	        return findViewById(resId);
	    }
	 
	    @Override
		public int getCount() {
	        return 2;
	    }
	 
	    @Override
		public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }
	}
}
