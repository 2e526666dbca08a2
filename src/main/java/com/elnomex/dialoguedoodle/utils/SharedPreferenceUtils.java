package com.elnomex.dialoguedoodle.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elnomex.dialoguedoodle.constants.AppConstants;

/**
 * Wraps the default SharedPreferences. A missing key reads as "", 0 or false.
 */
public class SharedPreferenceUtils {

	// Create a singleton per application
	private static SharedPreferenceUtils sharedPreferenceUtils = null;
	private static Context context = null;

	private SharedPreferenceUtils() {
	}

	public static SharedPreferenceUtils getInstance(Context myContext) {

		// Every call replaces the shared context, so later reads and writes use the context passed
		// most recently. Call this with a non-null context before any other method.
		context = myContext;
		if (sharedPreferenceUtils == null) {
			sharedPreferenceUtils = new SharedPreferenceUtils();
		}

		return sharedPreferenceUtils;
	}

	public String getSharedPreferenceString(String preferenceName) {
		SharedPreferences myPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return myPreferences.getString(preferenceName, "");
	}

	public int getSharedPreferenceInt(String preferenceName) {
		SharedPreferences myPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return myPreferences.getInt(preferenceName, 0);
	}

	public boolean getSharedPreferenceBoolean(String preferenceName) {
		SharedPreferences myPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return myPreferences.getBoolean(preferenceName, false);
	}

	/**
	 * Saves the preference. If the preference exists, then it overwrites it
	 * 
	 * @param preferenceName
	 * @param value
	 */
	public void savePreferences(String preferenceName, boolean value) {

		SharedPreferences myPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Store boolean data using Editor
		SharedPreferences.Editor preferenceEditor = myPreferences.edit();

		// Persist to the shared prefernces
		preferenceEditor.putBoolean(preferenceName, value);

		// commit() writes synchronously, so the value is stored before this method returns.
		preferenceEditor.commit();

	}

	/**
	 * Saves the preference. If the preference exists, then it overwrites it
	 * 
	 * @param preferenceName
	 * @param value
	 */
	public void savePreferences(String preferenceName, String value) {

		SharedPreferences myPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Store string data using Editor
		SharedPreferences.Editor preferenceEditor = myPreferences.edit();

		// Persist to the shared prefernces
		preferenceEditor.putString(preferenceName, value);

		preferenceEditor.commit();

	}

	/**
	 * Saves the preference. If the preference exists, then it overwrites it
	 * 
	 * @param preferenceName
	 * @param value
	 */
	public void savePreferences(String preferenceName, int value) {

		SharedPreferences myPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Store int data using Editor
		SharedPreferences.Editor preferenceEditor = myPreferences.edit();

		// Persist to the shared prefernces
		preferenceEditor.putInt(preferenceName, value);

		preferenceEditor.commit();

	}

	/**
	 * Initialize all the local preference into the shared preferences if need be
	 */
	public void initPreferences() {

		// Writes only keys that are absent, so values the user changed survive repeated calls. Run
		// this before reading the flags that default to true, because the getters return false for
		// a missing key.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		/**
		 * Setup the help preferences
		 */
		if (!sp.contains(AppConstants.SHARED_SHOW_HELP_HOME)) {
			savePreferences(AppConstants.SHARED_SHOW_HELP_HOME, true);
		}

		if (!sp.contains(AppConstants.SHARED_SHOW_HELP_DECK_STATION)) {
			savePreferences(AppConstants.SHARED_SHOW_HELP_DECK_STATION, true);
		}
		/**
		 * Setup the help fragment preference
		 */
		if (!sp.contains(AppConstants.SHARED_SHOW_HELP_FRAG)) {
			savePreferences(AppConstants.SHARED_SHOW_HELP_FRAG, true);
		}

		/**
		 * Setup the sound preference
		 */
		if (!sp.contains(AppConstants.SHARED_PREF_MUSIC_PLAYER_SOUND)) {
			savePreferences(AppConstants.SHARED_PREF_MUSIC_PLAYER_SOUND, true);
		}

		/**
		 * Setup the sound effect for app preference
		 */
		if (!sp.contains(AppConstants.SHARED_PREF_APP_SOUND)) {
			savePreferences(AppConstants.SHARED_PREF_APP_SOUND, true);
		}
		
		/**
		 * Setup the vibrate preference
		 */
		if (!sp.contains(AppConstants.SHARED_PREF_VIBRATION)) {
			savePreferences(AppConstants.SHARED_PREF_VIBRATION, true);
		}
		
		
		
		if (!sp.contains(AppConstants.SHARED_PREF_FONT_ID)) {
			savePreferences(AppConstants.SHARED_PREF_FONT_ID, 0);
		}

		/**
		 * Setup the rated preference
		 */
		if (!sp.contains(AppConstants.SHARED_PREF_RATED_ALREADY)) {
			// Stored as an int, so it must be read with getSharedPreferenceInt; getBoolean on an
			// int key throws ClassCastException.
			savePreferences(AppConstants.SHARED_PREF_RATED_ALREADY, 0);
		}
		
		/**
		 * Setup the login preference
		 */
		if (!sp.contains(AppConstants.SHARED_PREF_FB_ALREADY_LOGGED_IN_ONCE)) {
			savePreferences(AppConstants.SHARED_PREF_FB_ALREADY_LOGGED_IN_ONCE, false);
		}
		
		/**
		 * Setup the login preference
		 */
		if (!sp.contains(AppConstants.SHARED_PREF_FB_ALREADY_LOGIN_REJECTED)) {
			savePreferences(AppConstants.SHARED_PREF_FB_ALREADY_LOGIN_REJECTED, false);
		}
		
		/**
		 * Setup the share preference
		 */
		if (!sp.contains(AppConstants.SHARED_PREF_FB_ALREADY_SHARED_ONCE)) {
			savePreferences(AppConstants.SHARED_PREF_FB_ALREADY_SHARED_ONCE, false);
		}
		
		/**
		 * Setup the daily coins date preference
		 */
		if (!sp.contains(AppConstants.SHARED_PREF_DAILY_COINS_DATE_VAL)) {
			// putString with null acts as remove, so this key stays absent, is written again on
			// every call, and reads back as "".
			savePreferences(AppConstants.SHARED_PREF_DAILY_COINS_DATE_VAL, null);
		}
		
		/**
		 * Setup the CHEAT preference
		 */
		if (!sp.contains(AppConstants.SHARED_PREF_CHEAT)) {
			savePreferences(AppConstants.SHARED_PREF_CHEAT, false);
		}
		
		/**
		 * Setup the REMOVE ADS preference
		 */
		if (!sp.contains(AppConstants.SHARED_PREF_REMOVE_ADS_PURCHASED)) {
			savePreferences(AppConstants.SHARED_PREF_REMOVE_ADS_PURCHASED, false);
		}
		
		/**
		 * Setup the PREMIUM ACCOUNT preference
		 */
		if (!sp.contains(AppConstants.SHARED_PREF_PREMIUM_ACCOUNT_PURCHASED)) {
			savePreferences(AppConstants.SHARED_PREF_PREMIUM_ACCOUNT_PURCHASED, false);
		}

	}
	
	
	
	

}
