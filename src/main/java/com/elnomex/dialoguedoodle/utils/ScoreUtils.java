/*
 * Forwards score and answer-count changes to DBHelper and announces them with
 * LocalBroadcastManager intents named scoreNotifier, answeredNotifier and levelUnlockNotifier.
 * updateTotalAnswered is the main path: it updates the answered total and reads it back. When the
 * total exactly equals the threshold of a level from 2 to 25, it unlocks that level, awards 40
 * coins through updateScoreCorrectAnswer and then broadcasts the unlocked level. The singleton
 * holds no state of its own; every value lives in the database.
 */
package com.elnomex.dialoguedoodle.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elnomex.dialoguedoodle.constants.AppConstants;
import com.elnomex.dialoguedoodle.models.Alias;

public class ScoreUtils {
	private static ScoreUtils scoreUtils = null;

	private ScoreUtils() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static ScoreUtils getInstance() {
		if (scoreUtils == null) {
			scoreUtils = new ScoreUtils();
		}

		return scoreUtils;
	}

	/**
	 * Both score methods send the score and answered broadcasts; they differ only in which
	 * DBHelper update they call.
	 */
	public void updateScore(Context context, int coins) {
		DBHelper.getInstance(context).updateAliasScore(coins);
		sendScoreNotification(context);
		sendAnsweredNotification(context);

	}

	public void updateScoreCorrectAnswer(Context context, int coins) {
		DBHelper.getInstance(context).updateAliasScoreCorrectAnswer(coins);
		sendScoreNotification(context);
		sendAnsweredNotification(context);

	}

	public void updateTotalAnswered(Context context) {

		// The total read before the update is passed to DBHelper, which decides the new value; it
		// is read again afterwards because the unlock check needs the stored result.
		int currentValue = 0;

		/*
		 * Get current TotalAnswered
		 */
		currentValue = getTotalAnswered(context);

		/*
		 * Update the TotalAnswered with this value
		 */
		DBHelper.getInstance(context).updateAliasTotalAnswered(currentValue);

		// These stay 0 and false when the total matches no threshold, so no reward and no unlock
		// broadcast follow.
		int levelUnlocked = 0;
		boolean isLevelUnlocked = false;

		/*
		 * Once updated get the value
		 */
		currentValue = getTotalAnswered(context);

		/*
		 * See if this value matches any of the threshold.
		 */
		if (currentValue == ScoreUtils.getInstance().getThreshold(context, 2)) {
			// The checks use exact equality and run from level 2 upward. If level 3's threshold
			// were 20, only the answer that makes the total exactly 20 would unlock it, and a
			// total of 21 would do nothing. When two levels share a threshold, only the lower one
			// is unlocked. Each check queries the database, so one call can run up to 24 threshold
			// reads.
			DBHelper.getInstance(context).updateIsUnLocked(2);
			levelUnlocked = 2;
			isLevelUnlocked = true;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 3)) {
			DBHelper.getInstance(context).updateIsUnLocked(3);
			levelUnlocked = 3;
			isLevelUnlocked = true;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 4)) {
			DBHelper.getInstance(context).updateIsUnLocked(4);
			levelUnlocked = 4;
			isLevelUnlocked = true;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 5)) {
			DBHelper.getInstance(context).updateIsUnLocked(5);
			levelUnlocked = 5;
			isLevelUnlocked = true;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 6)) {
			levelUnlocked = 6;
			DBHelper.getInstance(context).updateIsUnLocked(6);
			isLevelUnlocked = true;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 7)) {
			levelUnlocked = 7;
			DBHelper.getInstance(context).updateIsUnLocked(7);
			isLevelUnlocked = true;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 8)) {
			levelUnlocked = 8;
			DBHelper.getInstance(context).updateIsUnLocked(8);
			isLevelUnlocked = true;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 9)) {
			levelUnlocked = 9;
			DBHelper.getInstance(context).updateIsUnLocked(9);
			isLevelUnlocked = true;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 10)) {
			DBHelper.getInstance(context).updateIsUnLocked(10);
			isLevelUnlocked = true;
			levelUnlocked = 10;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 11)) {
			DBHelper.getInstance(context).updateIsUnLocked(11);
			isLevelUnlocked = true;
			levelUnlocked = 11;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 12)) {
			DBHelper.getInstance(context).updateIsUnLocked(12);
			isLevelUnlocked = true;
			levelUnlocked = 12;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 13)) {
			DBHelper.getInstance(context).updateIsUnLocked(13);
			isLevelUnlocked = true;
			levelUnlocked = 13;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 14)) {
			DBHelper.getInstance(context).updateIsUnLocked(14);
			isLevelUnlocked = true;
			levelUnlocked = 14;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 15)) {
			DBHelper.getInstance(context).updateIsUnLocked(15);
			isLevelUnlocked = true;
			levelUnlocked = 15;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 16)) {
			DBHelper.getInstance(context).updateIsUnLocked(16);
			isLevelUnlocked = true;
			levelUnlocked = 16;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 17)) {
			DBHelper.getInstance(context).updateIsUnLocked(17);
			isLevelUnlocked = true;
			levelUnlocked = 17;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 18)) {
			DBHelper.getInstance(context).updateIsUnLocked(18);
			isLevelUnlocked = true;
			levelUnlocked = 18;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 19)) {
			DBHelper.getInstance(context).updateIsUnLocked(19);
			isLevelUnlocked = true;
			levelUnlocked = 19;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 20)) {
			DBHelper.getInstance(context).updateIsUnLocked(20);
			isLevelUnlocked = true;
			levelUnlocked = 20;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 21)) {
			levelUnlocked = 21;
			DBHelper.getInstance(context).updateIsUnLocked(21);
			isLevelUnlocked = true;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 22)) {
			levelUnlocked = 22;
			DBHelper.getInstance(context).updateIsUnLocked(22);
			isLevelUnlocked = true;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 23)) {
			levelUnlocked = 23;
			DBHelper.getInstance(context).updateIsUnLocked(23);
			isLevelUnlocked = true;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 24)) {
			levelUnlocked = 24;
			DBHelper.getInstance(context).updateIsUnLocked(24);
			isLevelUnlocked = true;
		} else if (currentValue == ScoreUtils.getInstance().getThreshold(
				context, 25)) {
			levelUnlocked = 25;
			DBHelper.getInstance(context).updateIsUnLocked(25);
			isLevelUnlocked = true;
		}

		/*
		 * If using the above value the end score matches the thresold, then
		 * create a notification. This will be used to send a indication to user
		 * that the level is unlocked.
		 */
		if (isLevelUnlocked) {
			/*Reward points for unlocking the level*/
			ScoreUtils.getInstance().updateScoreCorrectAnswer(context, 40);
			// Sent after the 40-coin award, so listeners get the score and answered broadcasts
			// first; the extra carries the level number.
			sendLevelUnlockNotification(context, levelUnlocked);
		}

	}

	public void resetAliasTotalAnswered(Context context, int totalAnswered) {
		DBHelper.getInstance(context).resetAliasTotalAnswered(totalAnswered);
	}

	public int getScore(Context context) {
		return DBHelper.getInstance(context).getScore();
	}

	public int getDefaultScore(Context context) {
		return DBHelper.getInstance(context).getDefaultScore();
	}

	/**
	 * Expects fetchAlias to return an alias; a null result throws NullPointerException here.
	 */
	public int getTotalAnswered(Context context) {
		Alias alias = DBHelper.getInstance(context).fetchAlias();
		return alias.getTotalAnswered();
	}

	public int getThreshold(Context context, int tableId) {
		// With logs enabled the threshold is fetched twice, once for the log line and once for the
		// return value.
		if (AppConstants.ENABLE_LOGS) {
			Log.v("",
					"getThreshold for id:"
							+ DBHelper.getInstance(context).getLevelThreshold(
									tableId));
		}
		return DBHelper.getInstance(context).getLevelThreshold(tableId);

	}

	private void sendScoreNotification(Context context) {

		if (AppConstants.ENABLE_LOGS) {
			Log.d("sender", "sendScoreNotification message");
		}

		// Receivers must register for this exact action string; LocalBroadcastManager delivers it
		// only within this app's process.
		Intent intent = new Intent("scoreNotifier");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

	}

	private void sendAnsweredNotification(Context context) {

		if (AppConstants.ENABLE_LOGS) {
			Log.d("sender", "sendAnsweredNotification message");
		}

		Intent intent = new Intent("answeredNotifier");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

	}

	/**
	 * Sends only the score broadcast, so answered-count listeners are not notified of bonuses.
	 */
	public void allotBonusScore(Context context, int coinsToAdd) {
		DBHelper.getInstance(context).allotBonusScore(coinsToAdd);
		sendScoreNotification(context);

	}

	private void sendLevelUnlockNotification(Context context, int levelNumber) {

		if (AppConstants.ENABLE_LOGS) {
			Log.d("sender", "sendLevelUnlockNotification message");
		}

		Intent intent = new Intent("levelUnlockNotifier");
		// Receivers read the level number under AppConstants.EXTRA_LEVEL_UNLOCKED_COUNT.
		intent.putExtra(AppConstants.EXTRA_LEVEL_UNLOCKED_COUNT, levelNumber);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

	}

}
