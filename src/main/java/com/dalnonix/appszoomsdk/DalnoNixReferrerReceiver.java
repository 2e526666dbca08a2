package com.dalnonix.appszoomsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/*
 * Keeps the install referrer that the Play store broadcasts, then starts the SDK to track it.
 */
@SuppressWarnings("deprecation")
public class DalnoNixReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("DalnoNixInstallReferrer", intent.getStringExtra("referrer")).commit();
		DalnoNix.startFromReceiver(context);
	}
}
