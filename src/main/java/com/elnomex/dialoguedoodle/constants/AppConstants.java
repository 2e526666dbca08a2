package com.elnomex.dialoguedoodle.constants;

public class AppConstants {

	// Switches
	public static final boolean ENABLE_LOGS = false;
	public static final boolean ENABLE_ANALYTICS = true;
	public static final boolean ENABLE_SOCIAL_MEDIA = true;

	public static final long MS_IN_A_DAY = 24L * 60 * 60 * 1000;

	// Analytics
	public static final String ANALYTICS_TRACKING_ID = "UA-00000000-1";

	// Shared preferences
	public static final String SHARED_SHOW_HELP_HOME = "SHARED_SHOW_HELP_HOME";
	public static final String SHARED_SHOW_HELP_DECK_STATION = "SHARED_SHOW_HELP_DECK_STATION";
	public static final String SHARED_SHOW_HELP_FRAG = "SHARED_SHOW_HELP_FRAG";
	public static final String SHARED_PREF_MUSIC_PLAYER_SOUND = "SHARED_PREF_MUSIC_PLAYER_SOUND";
	public static final String SHARED_PREF_APP_SOUND = "SHARED_PREF_APP_SOUND";
	public static final String SHARED_PREF_VIBRATION = "SHARED_PREF_VIBRATION";
	public static final String SHARED_PREF_FONT_ID = "SHARED_PREF_FONT_ID";
	public static final String SHARED_PREF_RATED_ALREADY = "SHARED_PREF_RATED_ALREADY";
	public static final String SHARED_PREF_FB_ALREADY_LOGGED_IN_ONCE = "SHARED_PREF_FB_ALREADY_LOGGED_IN_ONCE";
	public static final String SHARED_PREF_FB_ALREADY_LOGIN_REJECTED = "SHARED_PREF_FB_ALREADY_LOGIN_REJECTED";
	public static final String SHARED_PREF_FB_ALREADY_SHARED_ONCE = "SHARED_PREF_FB_ALREADY_SHARED_ONCE";
	public static final String SHARED_PREF_DAILY_COINS_DATE_VAL = "SHARED_PREF_DAILY_COINS_DATE_VAL";
	public static final String SHARED_PREF_CHEAT = "SHARED_PREF_CHEAT";
	public static final String SHARED_PREF_REMOVE_ADS_PURCHASED = "SHARED_PREF_REMOVE_ADS_PURCHASED";
	public static final String SHARED_PREF_PREMIUM_ACCOUNT_PURCHASED = "SHARED_PREF_PREMIUM_ACCOUNT_PURCHASED";

	// Intent extras
	public static final String EXTRA_ID = "EXTRA_ID";
	public static final String EXTRA_LIST_SIZE = "EXTRA_LIST_SIZE";
	public static final String EXTRA_LEVELS_COUNT = "EXTRA_LEVELS_COUNT";
	public static final String EXTRA_LEVEL_NAME = "EXTRA_LEVEL_NAME";
	public static final String EXTRA_LEVEL_TABLE_NAME = "EXTRA_LEVEL_TABLE_NAME";
	public static final String EXTRA_LEVEL_UNLOCKED_COUNT = "EXTRA_LEVEL_UNLOCKED_COUNT";
	public static final String EXTRA_HOME_SHOW_FB = "EXTRA_HOME_SHOW_FB";

	// Dialogue types (Hint2 in the data)
	public static final String DIALOGUE_TYPE_MOVIE = "1";
	public static final String DIALOGUE_TYPE_ARTIST = "2";

	// Screens
	public static final String SCREEN_NAME_HOME = "Home";
	public static final String SCREEN_NAME_DECK_STATION = "Deck Station";
	public static final String SCREEN_NAME_DIALOGUE = "Dialogue";
	public static final String SCREEN_NAME_HELPER = "Helper";
	public static final String SCREEN_NAME_STORE = "Store";
	public static final String SCREEN_NAME_SETTINGS = "Settings";
	public static final String SCREEN_TITLE_LEVELS = "Deck Station";
	public static final String SCREEN_TITLE_SETTINGS = "Settings";

	// Analytics events
	public static final String EVENT_CATEGORY_FONT_INIT = "Font init";
	public static final String EVENT_CATEGORY_HELPER_HINT = "Helper hint";
	public static final String EVENT_CATEGORY_HELPER_DIALOGUE_TYPE = "Helper dialogue type";
	public static final String EVENT_CATEGORY_HELPER_REMOVE_UNUSED = "Helper remove unused";
	public static final String EVENT_CATEGORY_HELPER_REVEAL_LETTER = "Helper reveal letter";
	public static final String EVENT_CATEGORY_HELPER_REVEAL_ANSWER = "Helper reveal answer";
	public static final String EVENT_CATEGORY_HELPER_GET_COINS = "Helper get coins";
	public static final String EVENT_CATEGORY_SHARING_FB = "Sharing FB";
	public static final String EVENT_CATEGORY_SHARING_FB_ASK_A_FRIEND = "Sharing FB ask a friend";

	// Links
	public static final String APP_PLAYSTORE_URL_WEB = "https://play.google.com/store/apps/details?id=com.elnomex.dialoguedoodle";
	public static final String APP_FB_APP_PAGE = "https://www.facebook.com/dialoguedoodle";

	// Feedback
	public static final String FEEDBACK_SUBJECT = "DialogueDoodle feedback";
	public static final String FEEDBACK_BODY = "Hi DialogueDoodle team,";
	public static final String FEEDBACK_EMAILID = "feedback@elnomex.com";

	// Messages
	public static final String MESSAGE_SHARE = "Guess the movie from its dialogue! Play DialogueDoodle: " + APP_PLAYSTORE_URL_WEB;
	public static final String MESSAGE_SHARE_FB_TITLE = "DialogueDoodle";
	public static final String MESSAGE_GENERIC_ERROR = "Oops! Something went wrong. Please try again.";
	public static final String MESSAGE_NO_NETWORK = "No network connection. Please try again later.";
	public static final String MESSAGE_FB_LOGIN_NOT_NEEDED = "You can always log in to Facebook from the coin store.";
	public static final String MESSAGE_INVENTORY_ERROR = "The store is not available right now. Please try again later.";
	public static final String MESSAGE_PURCHASE_FAILED = "The purchase could not be completed.";
	public static final String MESSAGE_PURCHASE_SUCCESS_COINS = "Thank you! You now have ";
	public static final String MESSAGE_PURCHASE_SUCCESS_REMOVE_ADS = "Thank you! Ads are removed.";
	public static final String MESSAGE_PURCHASE_SUCCESS_PREMIUM = "Thank you! You are now a premium player: no ads, 500 coins and free hints.";
	public static final String MESSAGE_DAILY_COINS = "Here are your daily 20 free coins!";
	public static final String MESSAGE_DAILY_COINS_PREMIUM = "Here are your daily 40 free coins!";
	public static final String MESSAGE_LEVEL_UNLOCKED = "Congratulations! You have unlocked deck ";
	public static final String MESSAGE_RESET_CONFIRM = "This will erase all your progress. Do you want to reset the game?";
	public static final String MESSAGE_HELPER_DIALOGUE_TYPE_MOVIE = "The answer is the name of the movie.";
	public static final String MESSAGE_HELPER_DIALOGUE_TYPE_ARTIST = "The answer is the name of the artist.";
	public static final String MESSAGE_HELPER_DIALOGUE_TYPE_CHARACTER = "The answer is the name of the character.";
	public static final String MESSAGE_HELPER_HEADPHONE_PLUGGED = "Headphones are plugged in. Enjoy the dialogues!";
	public static final String MESSAGE_HELPER_HEADPHONE_NOT_PLUGGED = "Plug in your headphones for the best experience.";
	public static final String MESSAGE_HELPER_HEADPHONE_JUST_PLUGGED_IN = "Great! Headphones plugged in.";
	public static final String MESSAGE_BUBBLE_CHOOSE_BOX = "Tap a box to reveal its letter!";
	public static final String MESSAGE_BUBBLE_MAKE_SPACE_TO_REVEAL = "Make an empty box to reveal a letter!";
	public static final String MESSAGE_BUBBLE_MULTIPLE_WRONG_ATTEMPTS = "Stuck? Tap me for help!";
	public static final String MESSAGE_BUBBLE_NO_UNUSED_LETTER = "There are no unused letters!";
}
