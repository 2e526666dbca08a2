package com.dalnonix.appszoomsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/*
 * An id of this installation, made once and kept in the SDK's preferences.
 */
class AZOpenUDID {

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	private static String openUDID;

	static synchronized void sync(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		openUDID = preferences.getString(PREF_KEY, null);
		if (openUDID == null) {
			openUDID = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString(PREF_KEY, openUDID).commit();
		}
	}

	static synchronized boolean isInitialized() {
		return openUDID != null;
	}

	static synchronized String getOpenUDID() {
		return openUDID;
	}
}
