/*
 * Collects app-wide helpers behind one lazily created shared instance. It fires share, mail and
 * store intents and turns their failures into toasts, converts dp sizes, and maps a stored font id
 * to a Typeface. It also reads and writes settings and one-time flags through
 * SharedPreferenceUtils. The class keeps no data of its own, so every saved value lives in the
 * preferences or in DBHelper. Daily coin allotment compares a saved timestamp with the clock and
 * rewrites it whenever coins are granted. resetGame clears scores, levels and settings on an
 * AsyncTask and reports the outcome by local broadcast, while processUpdateLookup unlocks levels
 * in order from the answered count and pays coins for each.
 */
package com.elnomex.dialoguedoodle.utils;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.elnomex.dialoguedoodle.constants.AppConstants;

import java.util.Calendar;

public class AppUtils {
		
	/**
	 * The shared instance, null until the first getInstance call creates it.
	 */
	private static AppUtils appUtils;
	
	/**
	 * Private so that callers go through getInstance and share one object.
	 */
	private AppUtils()
	{
		
	}
	
	/**
	 * Creates the instance on first use and returns that same object on every later call.
	 */
	public static AppUtils getInstance()
	{
		if(appUtils == null)
		{
			appUtils = new AppUtils();
		}
		return appUtils;
	}
	
	/**
	 * Opens a plain-text share with the fixed share message; if starting the activity throws, the
	 * error is logged when logging is on and a generic error toast is shown instead.
	 */
	public void shareApp(Context context) {
		
		try
		{
			Intent sendIntent = new Intent();
	        sendIntent.setAction(Intent.ACTION_SEND);
	        sendIntent.setType("text/plain");
	        
	        String message = AppConstants.MESSAGE_SHARE;
	        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
	        context.startActivity(sendIntent);
		}catch(Exception ex)
		{
			if(AppConstants.ENABLE_LOGS)
				Log.v("", "shareApp Exception: " + ex.getMessage());
			
			showToast(context, AppConstants.MESSAGE_GENERIC_ERROR);
		}
		
	}
	
	/**
	 * Sends the given text only to the com.whatsapp package. A failed package lookup shows a
	 * not-installed toast, and any other failure, such as startActivity throwing, falls to the
	 * outer catch and shows the generic error toast.
	 */
	public void shareWhatsApp(Context context,String message) {
		
		if(AppConstants.ENABLE_LOGS)
			Log.v("", "shareWhatsApp : " + message);
		
		try
		{
			PackageManager pm=context.getPackageManager();
			try {	 
				// throws if WhatsApp is not installed
				pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);    
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, message);
				sendIntent.setType("text/plain");
	            // Restricting the intent to that package means only the app just checked can
	            // receive the text, rather than any app that accepts plain-text shares.
	            sendIntent.setPackage("com.whatsapp");
				context.startActivity(sendIntent);
			} catch (PackageManager.NameNotFoundException e) { 
				showToast(context, "WhatsApp not Installed"); 
			}			        
		}catch(Exception ex)
		{
			if(AppConstants.ENABLE_LOGS)
				Log.v("", "shareWhatsApp Exception: " + ex.getMessage());
			
			showToast(context, AppConstants.MESSAGE_GENERIC_ERROR);
		}
		
	}
	
	/**
	 * Shows the message with the short duration; Toast needs a thread with a Looper, which is why
	 * processUpdateLookup posts its call to the main thread.
	 */
	public void showToast(Context context, String message) {

		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		
	}

	/**
	 * Opens a mail app with subject, body and recipient filled in and returns true. It returns
	 * false, after a generic error toast, when starting the activity throws, for example when
	 * nothing handles mailto.
	 */
	public boolean sendMail(Context context, String subject, String body, String mailTo) {
		
		boolean success = true;
		
		try
		{
			Intent testIntent = new Intent(android.content.Intent.ACTION_VIEW);
						
			// Each part is percent-encoded so spaces and reserved characters survive in the URI,
			// for example a subject of "Hi there & bye" becomes Hi%20there%20%26%20bye.
			String uri = "mailto:?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body) + "&to=" + Uri.encode(mailTo);
			Uri data = Uri.parse(uri);
			testIntent.setData(data);
			
			context.startActivity(testIntent);			
		}catch(Exception ex)
		{
			success = false;
			if(AppConstants.ENABLE_LOGS)
				Log.v("", "sendMail Exception: " + ex.getMessage());
			
			showToast(context, AppConstants.MESSAGE_GENERIC_ERROR);
		}
		
		return success;
	}
	
	/**
	 * Splits a comma-separated list without trimming. String.split drops trailing empty pieces, so
	 * "a,b,," gives [a, b] while "a,,b" keeps the empty middle item; a null argument throws
	 * NullPointerException.
	 */
	public String[] getAlternates(String alternate)
	{
		String[] items = null;
		
		String delims = "[,]";
		items = alternate.split(delims);
		return items;
	}
	
	/**
	 * Splits on commas like getAlternates, but returns null instead of an array for null or empty
	 * input.
	 */
	public String[] getIndices(String indices)
	{
		String[] items = null;
		
		if((indices == null) || (indices.length() == 0))
		{
			return items;
		}
		
		String delims = "[,]";
		items = indices.split(delims);
		// Input made only of commas, such as ",,", splits to an empty array because every piece is
		// a trailing empty one; it is reported as null so callers check only one case.
		if(items.length == 0)
		{
			items = null;
		}
		return items;
	}
	
	/**
	 * Returns how many letters may be revealed for an answer, from 2 up to 6 in brackets of five
	 * letters. The brackets cover every length from 0 up, so the initial 0 is never returned.
	 */
	public int getMaxRevealLetters(String answer)
	{
		int count = 0;
		
		// Whitespace is removed first so only letters count: "the dark knight" has 13 non-space
		// characters, falls in the 11 to 15 bracket and gives 4.
		int length = answer.replaceAll("\\s+","").length();
				
		if(length <= 5)
		{
			count = 2;
		}else if((length <= 10) && (length >= 6))
		{
			count = 3;
		}else if((length <= 15) && (length >= 11))
		{
			count = 4;
		}else if((length <= 20) && (length >= 16))
		{
			count = 5;
		}else if(length >= 21)
		{
			count = 6;
		}
		return count;
	}
	
	/**
	 * Treats the argument as density-independent pixels and returns device pixels, truncated by
	 * the int cast: 10 at density 1.5 gives 15, and 3 gives 4.5, cut to 4.
	 */
	public int getActualPixels(Context context, int pixels)
	{
		
		Resources r = context.getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, r.getDisplayMetrics());
		
		return px;
	}
	
	/**
	 * Each of these loaders builds a new Typeface from a font file under assets/fonts on every
	 * call, and createFromAsset throws if the file is missing.
	 */
	public Typeface getTypeface_Cartoonist(Context context)
	{
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Cartoonist.ttf");
		return tf;
	}
	
	public Typeface getTypeface_Ubuntu(Context context)
	{
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu.ttf");
		return tf;
	}
	
	public Typeface getTypeface_Sansation(Context context)
	{
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Sansation.ttf");
		return tf;
	}
	
	public Typeface getTypeface_Caviar(Context context)
	{
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/CaviarDreams.ttf");
		return tf;
	}
	
	public Typeface getTypeface_ArmWrestler(Context context)
	{
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/ArmWrestler.ttf");
		return tf;
	}
	
	public Typeface getTypeface_Idol(Context context)
	{
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/idolwild.ttf");
		return tf;
	}
	
	public Typeface getTypeface_MothProof(Context context)
	{
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Mothproof_Script.ttf");
		return tf;
	}
	
	
	/**
	 * Returns the system sans family rather than an asset font, the same choice font id 4 and
	 * unknown ids map to.
	 */
	public Typeface getTypeface_Sans(Context context)
	{
		Typeface tf = Typeface.create("sans", Typeface.NORMAL);
		return tf;
	}
	
	/**
	 * Returns true when an active network exists and is connected or still connecting, so a link
	 * that is coming up already counts as online.
	 */
	public boolean isConnectedToNetwork(Context context) {
	    
		boolean success = false;
		
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    success = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	    return success;
	}
	
	/**
	 * Vibrates for 200 ms, but only when the vibration preference is on.
	 */
	public void vibrate(Context context)
	{
		if(isVibrationEnabled(context))
		{
			Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(200);
		}
	}
	
	/**
	 * The enable and is-enabled methods below pair up, each pair writing and reading the same
	 * boolean preference key.
	 */
	public void enableMusicPlayerSound(Context context, boolean enable)
	{
		SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_PREF_MUSIC_PLAYER_SOUND,enable);
	}
	
	public void enableAppSound(Context context, boolean enable)
	{
		SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_PREF_APP_SOUND,enable);
	}
	
	public void enableVibration(Context context, boolean enable)
	{
		SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_PREF_VIBRATION,enable);
	}
	
	public boolean isMusicPlayerSoundEnabled(Context context)
	{
		return SharedPreferenceUtils.getInstance(context).getSharedPreferenceBoolean(AppConstants.SHARED_PREF_MUSIC_PLAYER_SOUND);
	}
	
	public boolean isAppSoundEnabled(Context context)
	{
		return SharedPreferenceUtils.getInstance(context).getSharedPreferenceBoolean(AppConstants.SHARED_PREF_APP_SOUND);
	}
	
	public boolean isVibrationEnabled(Context context)
	{
		return SharedPreferenceUtils.getInstance(context).getSharedPreferenceBoolean(AppConstants.SHARED_PREF_VIBRATION);
	}
	
	/**
	 * The stored flag means "help should be shown", so "already shown" is its negation; the
	 * set...AlreadyShown methods store false and resetGame stores true again.
	 */
	public boolean helpHomeAlreadyShown(Context context)
	{
		return !SharedPreferenceUtils.getInstance(context).getSharedPreferenceBoolean(AppConstants.SHARED_SHOW_HELP_HOME);
	}
	
	public boolean helpDeckStationAlreadyShown(Context context)
	{
		return !SharedPreferenceUtils.getInstance(context).getSharedPreferenceBoolean(AppConstants.SHARED_SHOW_HELP_DECK_STATION);
	}
	
	public boolean hasLoggedInFBOnceAlready(Context context)
	{
		return SharedPreferenceUtils.getInstance(context).getSharedPreferenceBoolean(AppConstants.SHARED_PREF_FB_ALREADY_LOGGED_IN_ONCE);
	}
	
	public boolean hasRejectedFBLogin(Context context)
	{
		return SharedPreferenceUtils.getInstance(context).getSharedPreferenceBoolean(AppConstants.SHARED_PREF_FB_ALREADY_LOGIN_REJECTED);
	}
	
	public boolean hasFBSharedOnce(Context context)
	{
		return SharedPreferenceUtils.getInstance(context).getSharedPreferenceBoolean(AppConstants.SHARED_PREF_FB_ALREADY_SHARED_ONCE);
	}
	
	/**
	 * The rated state is kept as an int: only 1 counts as rated, and any other stored value reads
	 * as not rated.
	 */
	public boolean hasAlreadyRatedOnPlayStore(Context context)
	{
		boolean rated = false;
		
		int value = SharedPreferenceUtils.getInstance(context).getSharedPreferenceInt(AppConstants.SHARED_PREF_RATED_ALREADY);
		if(value == 1)
		{
			rated = true;
		}		
		return rated;
	}
	
	public boolean hasPurchasedRemoveAds(Context context)
	{
		return SharedPreferenceUtils.getInstance(context).getSharedPreferenceBoolean(AppConstants.SHARED_PREF_REMOVE_ADS_PURCHASED);
	}
	
	public boolean hasPurchasedPremiumAccount(Context context)
	{
		return SharedPreferenceUtils.getInstance(context).getSharedPreferenceBoolean(AppConstants.SHARED_PREF_PREMIUM_ACCOUNT_PURCHASED);
	}
	
	public boolean isCheatTaken(Context context)
	{
		return SharedPreferenceUtils.getInstance(context).getSharedPreferenceBoolean(AppConstants.SHARED_PREF_CHEAT);
	}
	
	/**
	 * Only ever stores true; nothing in this class sets the cheat flag back to false, and
	 * resetGame leaves it as it is.
	 */
	public void setCheatTaken(Context context)
	{
		SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_PREF_CHEAT,true);
	}
		
	public void setHasPurchasedRemoveAds(Context context, boolean hasPurchased)
	{
		SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_PREF_REMOVE_ADS_PURCHASED,hasPurchased);
	}
	
	public void setHasPurchasedPremiumAccount(Context context, boolean hasPurchased)
	{
		SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_PREF_PREMIUM_ACCOUNT_PURCHASED,hasPurchased);
	}
	
	public boolean helpFragAlreadyShown(Context context)
	{
		return !SharedPreferenceUtils.getInstance(context).getSharedPreferenceBoolean(AppConstants.SHARED_SHOW_HELP_FRAG);
	}
	
	public void setHelpHomeAlreadyShown(Context context)
	{
		SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_SHOW_HELP_HOME, false);
	}
	
	public void setHelpDeckStationAlreadyShown(Context context)
	{
		SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_SHOW_HELP_DECK_STATION, false);
	}
	
	public void setHelpFragAlreadyShown(Context context)
	{
		SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_SHOW_HELP_FRAG, false);
	}
	
	public void setAlreadyLoggedInToFBOnce(Context context)
	{
		SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_PREF_FB_ALREADY_LOGGED_IN_ONCE,true);
	}
	
	public void setFBLoginRejected(Context context)
	{
		SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_PREF_FB_ALREADY_LOGIN_REJECTED,true);
	}
	
	public void setFBSharedAlready(Context context)
	{
		SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_PREF_FB_ALREADY_SHARED_ONCE,true);
	}
	
	/**
	 * Writes 1 for rated and 0 otherwise, matching the check in hasAlreadyRatedOnPlayStore.
	 */
	public void setHasAlreadyRatedOnPlayStore(Context context, boolean isRated)
	{
		if(isRated)
		{
			SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_PREF_RATED_ALREADY, 1);
		}else{
			SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_PREF_RATED_ALREADY, 0);
		}
		
	}
	
	/**
	 * Saves the current epoch time in milliseconds as a decimal string, which
	 * shouldAllotDailyCoins parses back with Long.valueOf.
	 */
	public void setDateDailyCoinsValue(Context context)
	{
		String date = String.valueOf(Calendar.getInstance().getTimeInMillis());
		
		if(AppConstants.ENABLE_LOGS)
			Log.v("", "setDateDailyCoinsValue:" + date);
		
		SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_PREF_DAILY_COINS_DATE_VAL, date);
	}
	
	// decides whether the daily coins to coin pool should be alloted
	public boolean shouldAllotDailyCoins(Context context)
	{
		// Calling this has a side effect: a true result also saves the current time, so a second
		// call right after returns false and the caller must allot coins on the first true.
		boolean allotForToday = false;
		
		String dateValue = SharedPreferenceUtils.getInstance(context).getSharedPreferenceString(AppConstants.SHARED_PREF_DAILY_COINS_DATE_VAL);
		
		if((dateValue != null) && (dateValue.length() != 0))
		{
			// if date has been saved already..then
			long unsetDate = Long.valueOf(dateValue);
			long currentDate = Calendar.getInstance().getTimeInMillis();
			
			boolean itsBeenMoreThanaDay = false;
			
			// A clock set back before the saved time never allots and keeps the old timestamp;
			// otherwise the gap must reach a full MS_IN_A_DAY.
			if(currentDate > unsetDate)
			{
				if((currentDate - unsetDate) >= AppConstants.MS_IN_A_DAY)
				{
					itsBeenMoreThanaDay = true;
				}
			}
			
			if(itsBeenMoreThanaDay)
			{
				// a day has passed: save the new date and allot
				setDateDailyCoinsValue(context);
				// The timestamp was just reset to now, so the next grant waits a full MS_IN_A_DAY
				// from this moment, not from the start of a calendar day.
				allotForToday = true;
			}else{
				allotForToday = false;
			}
			
		}else{
			// if date not saved (ie fresh install) already..then
			// set today date and allot daily coins now
			setDateDailyCoinsValue(context);
			// With no saved time, as on first run, the clock is stored and coins are granted at
			// once.
			allotForToday = true;
		}
		return allotForToday;
	}
	
	/**
	 * Stores the chosen font id, which initTypeface, getActiveTypefaceID and getActiveTypefaceName
	 * read back.
	 */
	public void setTypeface(Context context, int fontID)
	{
		SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_PREF_FONT_ID,fontID);
	}
	
	/**
	 * Loads the Typeface for the stored font id with the same table as getTypefaceByID: 0
	 * Sansation, 1 Idol wild, 2 Cartoonist, 3 ArmWrestler, 4 system sans, 5 Ubuntu, 6 Caviar
	 * Dreams, 7 MothProof.
	 */
	public Typeface initTypeface(Context context)
	{
		int fontID = SharedPreferenceUtils.getInstance(context).getSharedPreferenceInt(AppConstants.SHARED_PREF_FONT_ID);
		
		Typeface tf = null;
		
		switch(fontID)
		{
			case 0:
				tf = AppUtils.getInstance().getTypeface_Sansation(context);
				break;
			case 1:
				tf = AppUtils.getInstance().getTypeface_Idol(context);
				break;
			case 2:
				tf = AppUtils.getInstance().getTypeface_Cartoonist(context);
				break;
			case 3:
				tf = AppUtils.getInstance().getTypeface_ArmWrestler(context);
				break;
			case 4:
				tf  = Typeface.create("sans", Typeface.NORMAL);
				break;
			case 5:
				tf = AppUtils.getInstance().getTypeface_Ubuntu(context);
				break;
			case 6:
				tf = AppUtils.getInstance().getTypeface_Caviar(context);
				break;
			case 7:
				tf = AppUtils.getInstance().getTypeface_MothProof(context);
				break;
			// Any id outside 0 to 7 falls back to system sans, so a bad stored id still yields a
			// usable font.
			default:
				tf = Typeface.create("sans", Typeface.NORMAL);
		}
		
		return tf;
	}
	
	public int getActiveTypefaceID(Context context)
	{
		return SharedPreferenceUtils.getInstance(context).getSharedPreferenceInt(AppConstants.SHARED_PREF_FONT_ID);		
	}
	
	/**
	 * Gives the display name for the stored font id; unlike getTypefaceNameFromID, an id outside 0
	 * to 7 yields null rather than "Unknown".
	 */
	public String getActiveTypefaceName(Context context)
	{
		int fontID = getActiveTypefaceID(context);
		
		String val = null;
		
		switch(fontID)
		{
		case 0:
			val = "Sansation";			
			break;
		case 1:
			val = "Idol wild";			
			break;
		case 2:
			val = "Cartoonist";			
			break;
		case 3:
			val = "ArmWrestler";			
			break;
		case 4:
			val = "Sans";			
			break;
		case 5:
			val = "Ubuntu";
			break;
		case 6:
			val = "Caviar Dreams";
			break;
		case 7:
			val = "MothProof";
			break;
		}
		return val;
	}
	
	/**
	 * Uses the same name table as getActiveTypefaceName but for any id passed in, with "Unknown"
	 * when no case matches.
	 */
	public String getTypefaceNameFromID(int fontID)
	{
		String val = "Unknown";
		
		switch(fontID)
		{
			case 0:
				val = "Sansation";			
				break;
			case 1:
				val = "Idol wild";			
				break;
			case 2:
				val = "Cartoonist";			
				break;
			case 3:
				val = "ArmWrestler";			
				break;
			case 4:
				val = "Sans";			
				break;
			case 5:
				val = "Ubuntu";
				break;
			case 6:
				val = "Caviar Dreams";
				break;
			case 7:
				val = "MothProof";
				break;
		}
		return val;
	}
	
	/**
	 * Maps an explicit id to a Typeface without reading the stored preference; ids outside 0 to 7
	 * give system sans.
	 */
	public Typeface getTypefaceByID(Context context, int fontID)
	{
		Typeface tf = null;
		
		switch(fontID)
		{
			case 0:
				tf = AppUtils.getInstance().getTypeface_Sansation(context);
				break;
			case 1:
				tf = AppUtils.getInstance().getTypeface_Idol(context);
				break;
			case 2:
				tf = AppUtils.getInstance().getTypeface_Cartoonist(context);
				break;
			case 3:
				tf = AppUtils.getInstance().getTypeface_ArmWrestler(context);
				break;
			case 4:
				tf  = Typeface.create("sans", Typeface.NORMAL);
				break;
			case 5:
				tf = AppUtils.getInstance().getTypeface_Ubuntu(context);
				break;
			case 6:
				tf = AppUtils.getInstance().getTypeface_Caviar(context);
				break;
			case 7:
				tf = AppUtils.getInstance().getTypeface_MothProof(context);
				break;
			default:
				tf = Typeface.create("sans", Typeface.NORMAL);
		}
		
		return tf;
	}
	
	/**
	 * Starts the reset on a background task and returns at once. The result arrives later as a
	 * RESET_NOTIFIER local broadcast, so callers must register a receiver to react to it.
	 */
	public void resetGame(Context context)
	{
		ResetBackgroundTask task = new ResetBackgroundTask(context);
		task.execute();
	}
	
	/**
	 * Inner, non-static task, so it calls the enclosing singleton's preference setters and
	 * sendResetNotification directly.
	 */
	class ResetBackgroundTask extends AsyncTask<Integer, Integer, Boolean> {

		Context context;
		ProgressDialog progressBar;
		
		/**
		 * Builds the progress dialog on the calling thread with a 0 to 100 range; the steps add
		 * 30, 20, 20 and 30, reaching exactly 100.
		 */
		ResetBackgroundTask(Context context)
		{
			this.context = context;
			
			progressBar = new ProgressDialog(context);
			progressBar.setMessage("Resetting DialogueDoodle");
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar.setProgress(0);
			progressBar.setMax(100);			
		}
		
		/**
		 * Shows the dialog before the work starts and fills the first 30.
		 */
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        progressBar.show();
	        progressBar.incrementProgressBy(30);
	    }
	    
	    /**
	     * Runs the database and preference reset off the main thread. The result is only the
	     * clearScoreTables outcome, because later steps return nothing, and any exception returns
	     * false without adding the final 30.
	     */
	    @Override
	    protected Boolean doInBackground(Integer... params) 
	    {
	    	boolean success = false;
	    	
	    	try
	    	{
	    		// 1.1 resetting recent played scores
		    	success = DBHelper.getInstance(context).clearScoreTables();		    			    	
		    	progressBar.incrementProgressBy(20);
		    	
		    	// 1.2 resetting total score
		    	int defaultScore = ScoreUtils.getInstance().getDefaultScore(context);
		    	// The total score restarts at the default from ScoreUtils rather than at zero.
		    	DBHelper.getInstance(context).setScore(defaultScore);
		    	
		    	
		    	// 1.3 reseting all alias score and totals
		    	DBHelper.getInstance(context).resetLevelLockStatus();
		    	// Zeroing the answered total along with the lock reset keeps processUpdateLookup
		    	// from unlocking the levels again straight away.
		    	ScoreUtils.getInstance().resetAliasTotalAnswered(context, 0);
		    		
		    	
		    	progressBar.incrementProgressBy(20);
		    	
		    	// Storing true re-arms every help screen, since the already-shown checks negate
		    	// these flags.
		    	SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_SHOW_HELP_HOME, true);
		    	SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_SHOW_HELP_DECK_STATION, true);
		    	SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_SHOW_HELP_FRAG, true);
		    	
		    	// Font id 0 maps to Sansation in initTypeface.
		    	SharedPreferenceUtils.getInstance(context).savePreferences(AppConstants.SHARED_PREF_FONT_ID,0);
		    	
		    	// Music player sound, app sound and vibration are all turned back on.
		    	enableMusicPlayerSound(context, true);
		    	enableAppSound(context, true);
		    	enableVibration(context, true);
		    	
	    	}catch(Exception ex)
	    	{
	    		if(AppConstants.ENABLE_LOGS)
	    			Log.v("", "resetGame error: " + ex.getMessage());
	    		
	    		return false;
	    	}
	    	
	    	progressBar.incrementProgressBy(30);
	    	
	        return success;
	    }

	    @Override
	    protected void onProgressUpdate(Integer... values) {
	        super.onProgressUpdate(values);
	    }

	    /**
	     * Runs on the main thread: closes the dialog and broadcasts the success value.
	     */
	    @Override
	    protected void onPostExecute(Boolean success) 
	    {
	    	progressBar.dismiss();
	    	progressBar.hide();
	    	sendResetNotification(context, success);
	    }

	}
	
	/**
	 * Sends an in-process broadcast with action RESET_NOTIFIER and a boolean extra "success"; only
	 * receivers registered with LocalBroadcastManager for that action get it.
	 */
	private void sendResetNotification(Context context, boolean success) {
	    
		if(AppConstants.ENABLE_LOGS)
			android.util.Log.d("sender", "sendResetNotification message");
	    Intent intent = new Intent("RESET_NOTIFIER");
	    intent.putExtra("success", success);
	    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	 }
	
	/**
	 * Without a network only a toast is shown; otherwise the store app is opened on this app's
	 * package name, with the web store page as fallback.
	 */
	public void openPlayStore(Context context)
	{
		if(isConnectedToNetwork(context))
		{
			String appPackageName = context.getPackageName();
			
			try {  
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));  
			} catch (ActivityNotFoundException anfe) {  
				// Reached when no activity handles the market scheme, for example when no store
				// app is installed.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));  
			} 
		}else{
			showToast(context, AppConstants.MESSAGE_NO_NETWORK);
		}
		
	}
	
	/**
	 * Reports only a wired headset through isWiredHeadsetOn; Bluetooth audio is not checked.
	 */
	public boolean isHeadphoneConnected(Context context)
	{
		boolean success = false;
		AudioManager audioManager = (AudioManager)context. getSystemService(Context.AUDIO_SERVICE);

		if(audioManager.isWiredHeadsetOn()) {
			success = true;
		}
		
		return success;
	}
	
	/**
	 * Unlocks each level whose answer threshold the player has reached and grants 40 coins per
	 * level unlocked in this call.
	 */
	public void processUpdateLookup(Context context)
	{
		// unlocking levels based on the total answered count
		
		int currentUnlockedLevelsCount = DBHelper.getInstance(context).getUnlockedLevelsCount();
		
		int currentAnsweredCount = ScoreUtils.getInstance().getTotalAnswered(context);
		
		if(AppConstants.ENABLE_LOGS)
			Log.v("", "currentAnsweredCount: " + currentAnsweredCount);
		
		if(AppConstants.ENABLE_LOGS)
			Log.v("", "currentUnlockedLevelsCount: " + currentUnlockedLevelsCount);
		
		
		int totalLevelCount = DBHelper.getInstance(context).getTotalLevels();
		int targetUnlockCount = 0;
		
		// Starts at the first level past the unlocked count, which treats levels 1 to that count
		// as the unlocked ones, and walks in order to the last level.
		for(int i=(currentUnlockedLevelsCount+1); i<=totalLevelCount; i++)
		{
			int requiredScore = ScoreUtils.getInstance().getThreshold(context,i); 
			if(currentAnsweredCount >= requiredScore)
			{
				DBHelper.getInstance(context).updateIsUnLocked(i);
				targetUnlockCount = targetUnlockCount + 1;
			}else{
				// Stops at the first level not yet earned, so levels unlock strictly in order:
				// with 3 unlocked, 25 answered and thresholds 20 and 30 for levels 4 and 5, only
				// level 4 unlocks.
				break;
			}
		}
		
		if(targetUnlockCount > 0)
		{		
			// Coins scale with the levels unlocked in this pass, 40 each, so unlocking two levels
			// at once adds 80.
			int addedCoins = targetUnlockCount * 40;
			DBHelper.getInstance(context).updateAliasScoreCorrectAnswer(addedCoins);	
			// the merge can run on a background thread: the toast is shown on the main one
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					AppUtils.getInstance().showToast(context, "You have new unlocked decks!");
				}
			});
		}
	}
	
	/**
	 * Returns the helper text for a dialogue type id; equals is called on the constants, so a null
	 * id does not throw.
	 */
	public String getDialogueTypeMessage(String dialogueTypeId)
	{
		String message = null;
		
		if(AppConstants.ENABLE_LOGS)
			Log.v("", "getDialogueTypeMessage: " + dialogueTypeId);
		
		if(AppConstants.DIALOGUE_TYPE_MOVIE.equals(dialogueTypeId))
		{
			message = AppConstants.MESSAGE_HELPER_DIALOGUE_TYPE_MOVIE;
		}else if(AppConstants.DIALOGUE_TYPE_ARTIST.equals(dialogueTypeId))
		{
			message = AppConstants.MESSAGE_HELPER_DIALOGUE_TYPE_ARTIST;
		}else{
			// Any id that is neither movie nor artist, null included, gets the character message.
			message = AppConstants.MESSAGE_HELPER_DIALOGUE_TYPE_CHARACTER;
		}
		
		return message;
	}
	
	
}
