/*
 * Runs a singleton that fetches interstitial ad descriptions as JSON from a remote host, keeps the
 * last untagged ad plus a map of tagged ads, and launches DalnoNixInterstitialActivity to display
 * one. start reads flags and a 32-character app key from the host app's resources, may sync
 * AZOpenUDID, reports an app_open event, and fetches an ad unless tracking-only is set. fetchAd
 * works on a background thread: it keeps the first entry whose package is not installed (or whose
 * action is 2), may preload its images through AZImageLoader, then notifies a listener. showAd
 * either shows the stored ad or registers a one-shot internal listener that shows it when a fetch
 * ends. Events go out as GET URLs; ones that cannot be sent are stored through AZEventDBAdapter
 * and replayed by start or startFromReceiver.
 */
package com.dalnonix.appszoomsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Main class for DalnoNix Interstitial SDK.
 * 
 */

@SuppressWarnings("deprecation")
public class DalnoNix {
	
	/**
	 * Sent as the sdk_v query parameter on every fetch and event URL, and logged by start.
	 */
	private static final String sdk_v = "27";
    
    /**
     * Read from the az_debug bool resource; it gates all output of Log and LogException, so the
     * not-initialized errors below call android.util.Log directly to stay visible.
     */
    private static boolean enabledLog;
    /**
     * Read from az_test; when true every URL uses the sdk_sandbox path instead of sdk.
     */
    private static boolean enableTesting;
    /**
     * Read from az_preload_images, defaulting to true when the resource is missing; together with
     * useCache it decides whether a fetch preloads images before notifying.
     */
    private static boolean preloadImages;
    /**
     * Created lazily by getInstance, start or startFromReceiver; every static entry point reaches
     * the shared state through it.
     */
    private static DalnoNix mDalnoNix;
    /**
     * Application context set by setContext; null until start or startFromReceiver has run, so URL
     * building, setAdBackground and package checks need one of them first.
     */
    Context mContext;
    /**
     * Null when the resource is missing or not 32 characters long; the fetch, show and tracking
     * entry points only log an error while it is null.
     */
    static String appKey;
    /**
     * Cleared by start when WRITE_EXTERNAL_STORAGE is not granted outside tracking-only mode; when
     * false, a fetch notifies at once without preloading images.
     */
    static boolean useCache = true;
    /**
     * Last untagged ad; cleared before each untagged fetch thread starts, so isAdAvailable() stays
     * false until the thread stores a new entry.
     */
    private JSONObject jsonObject;
    /**
     * Maps each tag string to its ad JSON; created on the first tagged result, and the entry for a
     * tag is removed before that tag is fetched again.
     */
    private JSONObject taggedJSONObjects;
    /**
     * One-shot listener set by showAd(Activity) when no ad is ready; it clears itself after it
     * runs.
     */
    private OnAdFetchedToShowListener mCallbacks;
    /**
     * Created in start only, so it is null after startFromReceiver alone; preloadImages catches
     * the resulting NullPointerException.
     */
    private static AZImageLoader imageLoader;
    /**
     * Color resource id chosen by setAdBackground; 0 means no color was found.
     */
    private int backgroundResourceId = 0;
    
    /**
     * Day-precision format used only to compare today with a fixed cutoff date in start.
     */
    @SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Fired after a fetched ad is stored, or, when images are preloaded, from the image loader
     * callback for the current orientation.
     */
    public interface OnAdFetchedListener {
    	void onAdFetched();
    }
    
    /**
     * Internal counterpart used by showAd(Activity) to defer the show until a fetch ends,
     * including a fetch that returned nothing.
     */
    private interface OnAdFetchedToShowListener {
    	void onFetchedFinished();
    }    
    
    DalnoNix() {}
    
    /**
     * Does not set mContext, so a call before start gets an instance whose context is null.
     */
    static DalnoNix getInstance() {
        if (mDalnoNix == null) {
        	mDalnoNix = new DalnoNix();
        }
        return mDalnoNix;
    }
    
    /**
     * Keeps the application context, so the long-lived singleton holds no reference to the passed
     * Activity.
     */
    private void setContext(Context context) {
		mContext = context.getApplicationContext();
    }
    
    /**
     * Init the SDK, tracks app open & referrer events, load configurations and debugger preferences (if any).
     * @param context Android context.
     */
    public static void start(Context context) {
    	if (mDalnoNix == null) {
    		mDalnoNix = new DalnoNix();
    	}
    	// The debug flag is read first because Log prints nothing until enabledLog is set.
    	mDalnoNix.setContext(context);
    	mDalnoNix.setDebuggerOutput(context);
    	Log("SDK Version: " + sdk_v, 1);
    	// The testing flag must be set before any URL is built, since it picks the sdk or
    	// sdk_sandbox path.
    	mDalnoNix.setTesting(context);
		mDalnoNix.setPreloadImages(context);
    	mDalnoNix.setAppKey(context);
    	boolean trackingOnly = mDalnoNix.setTrackingOnly(context);
		// AZOpenUDID is synced when the advertising-id client class cannot be loaded, or when
		// today is before a fixed cutoff date; a ParseException skips the sync.
		Calendar c = Calendar.getInstance();
		String formattedDate = df.format(c.getTime());
		try {
			if (!itExists("com.google.android.gms.ads.identifier.AdvertisingIdClient") || df.parse(formattedDate).before(df.parse("2014-07-31"))) {
				AZOpenUDID.sync(DalnoNix.getInstance().mContext);
			}
		} catch (ParseException p) {
			DalnoNix.LogException(p);
		}
		// The loader must exist before fetchAd runs, because the fetch thread uses it to preload
		// images.
		imageLoader = new AZImageLoader(context);
    	if (appKey != null) {
    		checkReferrer(context);
    		// No tag and no ad JSON, so the event URL carries only key, version, event name and
    		// timestamp.
    		trackEvent(context, null, "app_open", null);
    		// Tracking-only mode still sends events but skips the initial ad fetch.
    		if (!trackingOnly) {
    			mDalnoNix.fetchAd();
    		}
    		mDalnoNix.trackSavedEvents(context);
    	} else {
			Log("Error: appKey not defined!", 3);
    	}
    	// Missing permissions are only logged; nothing is turned off for INTERNET.
    	if (!checkPermission(context, "android.permission.INTERNET")) {
    		Log("Error: INTERNET permission denied", 3);
    	}
		// The cache is turned off only in ad mode; tracking-only mode never changes useCache.
		if (!checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			if (!trackingOnly) {
				Log("Error: WRITE_EXTERNAL_STORAGE permission denied, unable to use cache", 3);
				useCache = false;
			}
		}
    }
    
    /**
     * Returns the literal "ERROR" while AZOpenUDID is not initialized.
     */
    static String getOpenUDID() {
    	if (AZOpenUDID.isInitialized()) {
    		return AZOpenUDID.getOpenUDID();
    	} else {
    		return "ERROR";
    	}
    }
    
	/**
	 * Lighter start for a receiver: it reads no testing, preload or tracking-only flag, creates no
	 * image loader, sends no app_open and fetches nothing; it only sends a stored referrer and
	 * replays saved events.
	 */
	static void startFromReceiver(Context context) {
    	if (mDalnoNix == null) {
    		mDalnoNix = new DalnoNix();
    	}
    	mDalnoNix.setContext(context);
    	mDalnoNix.setDebuggerOutput(context);
    	mDalnoNix.setAppKey(context);
    	if (appKey != null) {
        	checkReferrer(context);
    		mDalnoNix.trackSavedEvents(context);
    	} else {
			Log("Error: appKey not defined!", 3);
    	}
    	if (!checkPermission(context, "android.permission.INTERNET")) {
    		Log("Error: INTERNET permission denied", 3);
    	}
	}
	
	/**
     * Set the background resource id to use on all ad views.
     * 
     * @param resColorName Name of the color resource in the application's resources
     */
	public static void setAdBackground(String resColorName) {
		// getIdentifier returns 0 for an unknown name, so a misspelled color name leaves the id at
		// 0.
		try {
			DalnoNix.getInstance().backgroundResourceId = DalnoNix.getInstance().mContext.getResources().getIdentifier(resColorName, "color", DalnoNix.getInstance().mContext.getPackageName());
		} catch (Resources.NotFoundException e) {
			DalnoNix.getInstance().backgroundResourceId = 0;
			DalnoNix.Log("Warn: wrong resource", 2);
		}
	}
	
	/**
	 * Returns 0 until setAdBackground has found a color.
	 */
	static int getAdBackground() {
		return DalnoNix.getInstance().backgroundResourceId;
	}
	
    /**
     * Untagged fetch with no public listener, used by start.
     */
    void fetchAd() {
    	fetchAd(null, null);
    }
	
    /**
     * Fetch ad without a listener to notify when the assets are fetched.
     * 
     * @param tag String that specify the ad tag to fetch
     */
	public static void fetchAd(String tag) {
    	// Tagged fetch with no public listener.
    	fetchAd(tag, null);
    }
	
	/*
     * Fetch ad and fires an event when we've finished to load the assets.
     *
     * @param tag String that specify the ad tag to fetch
     * @param callbacks The listener object that implements the OnAdFetchedListener interface
     */
	public static void fetchAd(final String tag, final OnAdFetchedListener callbacks) {    	
		if (appKey != null) {
			// Offline, this only logs and keeps any stored ad, because clearing happens later
			// inside this branch.
			if (isOnline(DalnoNix.getInstance().mContext)) {
			    	Thread fetch = new Thread() {
			        	public void run() {
			    			// The URL is built on the worker thread; it reads display size and
			    			// Wi-Fi state through mContext.
			    			String urlParams = DalnoNix.getInstance().prepareAdData(tag);
			    			JSONArray jsonArray = AZNetworkAccess.getJSONArrayfromURL(urlParams, DalnoNix.getInstance().mContext);
				        	if (jsonArray != null) {
				        		int jsonLength = jsonArray.length();
				            	boolean adToShow = false;
				            	for (int i = 0; i < jsonLength; i++) {
				            		try {		                	
				            			// An entry qualifies when its pkg is not installed or its
				            			// action equals 2; the first one wins and the loop stops.
				            			// Example: entries for installed A and uninstalled B store
				            			// B. A JSONException on one entry, such as a missing pkg,
				            			// is logged and the loop moves on to the next.
				            			if (!DalnoNix.getInstance().isPackageExisted(jsonArray.getJSONObject(i).getString("pkg")) || ((jsonArray.getJSONObject(i).has("action")) && (jsonArray.getJSONObject(i).getInt("action") == 2))) {
				            				if (tag == null) {
				            					DalnoNix.getInstance().jsonObject = jsonArray.getJSONObject(i);
					            				// Without preloading the listeners fire at once, but
					            				// the passed callback takes precedence, so a showAd
					            				// waiting on mCallbacks is not triggered when a
					            				// callback was given.
					            				if (!useCache || !preloadImages) {
				            						if (callbacks != null) {
				            							callbacks.onAdFetched();
				            						} else if (DalnoNix.getInstance().mCallbacks != null) {
				            			            	DalnoNix.getInstance().mCallbacks.onFetchedFinished();
				            			            }
					            				} else {
					            					DalnoNix.preloadImages(jsonArray.getJSONObject(i), tag, callbacks);
					            				}
				            				} else {
				            					// Tagged results go into the map under the tag and
				            					// leave the untagged ad unchanged.
				            					if (DalnoNix.getInstance().taggedJSONObjects == null) {
				            						DalnoNix.getInstance().taggedJSONObjects = new JSONObject();
				            					}
			                    				JSONObject taggedObject = jsonArray.getJSONObject(i);
			                    				DalnoNix.getInstance().taggedJSONObjects.put(tag, taggedObject);
					            				if (!useCache || !preloadImages) {
					            					if (callbacks != null) {
					            						callbacks.onAdFetched();
					            					} else if (DalnoNix.getInstance().mCallbacks != null) {
					            			        	DalnoNix.getInstance().mCallbacks.onFetchedFinished();
					            					}
					            				} else {
					            					DalnoNix.preloadImages(jsonArray.getJSONObject(i), tag, callbacks);
					            				}
				            				}
				            				adToShow = true;
				            				break;
				            			}
				            		} catch (JSONException j) {
				            			DalnoNix.LogException(j);
				            		}
				            	}
			                	// Entries existed but none qualified: an all_ads_installed event
			                	// is sent with the first entry's impr_id or pkg, and only the
			                	// internal listener fires. An empty array fires nothing.
			                	if (!adToShow && jsonLength > 0) {
			                		try {
										DalnoNix.trackEvent(DalnoNix.getInstance().mContext, tag, "all_ads_installed", jsonArray.getJSONObject(0));
										if (DalnoNix.getInstance().mCallbacks != null) {
				            	        	DalnoNix.getInstance().mCallbacks.onFetchedFinished();
				            	        }
									} catch (JSONException j) {
										DalnoNix.LogException(j);
									}
			                	}
			    			//No ad to get
				        	} else {
								// A null array is handled as no ad: the untagged ad is cleared and
								// a pending show listener runs, while tagged entries are not
								// touched.
								DalnoNix.getInstance().jsonObject = null;
				            	if (DalnoNix.getInstance().mCallbacks != null) {
	                	        	DalnoNix.getInstance().mCallbacks.onFetchedFinished();
	                	        }
			        		}
			        	}
			        };
		            //In case of required fetching (after a call) remove the old object and fetch again
		            if (tag == null) {
		            	// This runs before the thread starts, so availability checks report false
		            	// for this tag or the untagged ad until the new result is stored.
		            	DalnoNix.getInstance().jsonObject = null;
		            } else if (DalnoNix.getInstance().taggedJSONObjects != null) {
		            	if (DalnoNix.getInstance().taggedJSONObjects.has(tag)) {
		            		DalnoNix.getInstance().taggedJSONObjects.remove(tag);
			            }
		            }
		            fetch.start();
		    	} else {
					Log("Error: no internet connection!", 3);
		    	}
			} else {
				Log("Error: appKey not defined!", 3);
	    		// Log is silent before start because enabledLog is still false, so this error goes
	    		// straight to android.util.Log.
	    		if (mDalnoNix == null) {
	    			android.util.Log.e("AZ - SDK", "Error: DalnoNix SDK not initialized");
	    		}
			}
    }
	
	/**
     * Check if an ad is available to be shown.
     * 
     * @return A boolean value with the result (true if ads is available).
     */
	public static boolean isAdAvailable() {
		return isAdAvailable(null);
	}

	/**
     * Check if an ad identified by a specific tag is available to be shown.
     * 
     * @param tag String that specify the ad tag to fetch
     * @return A boolean value with the result (true if ads is available).
     */
	public static boolean isAdAvailable(String tag) {
		// Reports only what is already stored and never starts a fetch; it does not check appKey.
		boolean result = false;
		if (mDalnoNix == null) {
			android.util.Log.e("AZ - SDK", "Error: DalnoNix SDK not initialized");
		}
		if (tag == null) {
			if (DalnoNix.getInstance().jsonObject != null)
				result = true;
		} else {
			if (DalnoNix.getInstance().taggedJSONObjects != null)
				result = DalnoNix.getInstance().taggedJSONObjects.has(tag);
		}
		return result;
	}
	
	/**
     * Show ad full screen, where and when you want.
     * This method should be placed where you need to show the ad, e.i. between levels in a game, putting it in "onCreate" could show at every application start.
     * 
     * @param activity The starter Activity object, usually "this".
     */
    public static void showAd(final Activity activity) {
    	if (mDalnoNix == null) {
			android.util.Log.e("AZ - SDK", "Error: DalnoNix SDK not initialized");
		}
		if (appKey != null) {
			// With no stored ad, this registers the one-shot listener and returns without
			// fetching; the show happens when some fetch ends, such as the one started by start. A
			// later call replaces an earlier pending listener.
			if (DalnoNix.getInstance().jsonObject == null) {
				DalnoNix.getInstance().mCallbacks = new OnAdFetchedToShowListener() {
					@Override
			        public void onFetchedFinished() {
						// Runs before the field is cleared; if the fetch found nothing, this call
						// starts a new fetch instead of showing.
						showAd(activity, null);
						DalnoNix.getInstance().mCallbacks = null;
					}
				};
			} else {
				showAd(activity, null);
			}
		} else {
			Log("Error: appKey not defined!", 3);
		}
	}

	/**
     * Show ad associated with a specific tag, full screen.
     * This method should be placed where you need to show the ad, e.i. between levels in a game, putting it in "onCreate" could show at every application start.
     * 
     * @param activity The starter Activity object, usually "this".
     * @param tag String that specify the ad tag to fetch
     */
	public static void showAd(final Activity activity, String tag) {
		if (mDalnoNix == null) {
			android.util.Log.e("AZ - SDK", "Error: DalnoNix SDK not initialized");
		}
		// A missing ad is logged and triggers a fetch, and nothing is shown on this call.
		if ((tag == null) && (DalnoNix.getInstance().jsonObject == null)) {
        	Log("No ad available", 1);
        	fetchAd(null, null);
    	} else if ((tag != null) && (DalnoNix.getInstance().taggedJSONObjects == null)) {
			Log("Warn: no ad for " + tag + " tag", 2);
			fetchAd(tag, null);
    	} else if ((tag != null) && (!DalnoNix.getInstance().taggedJSONObjects.has(tag))){
    		Log("Warn: no ad for " + tag + " tag", 2);
    		fetchAd(tag, null);
    	} else {
			if (appKey != null) {
				// Tags containing "close" or "exit" in any case, such as "CLOSE_APP" or "onExit",
				// show at once on the calling thread; others are posted to the decor view so the
				// launch runs on the UI thread after pending view work.
				if ((tag != null) && ((tag.toLowerCase().contains("close")) || (tag.toLowerCase().contains("exit")))) {
					showAdRun(activity, tag);
				} else {
					activity.getWindow().getDecorView().getRootView().post(new Starter(activity, tag)); 
				}
			} else {
				Log("Error: appKey not defined!", 3);
			}
		}
	}
	
	/**
	 * Carries the activity and tag so the launch can be posted to a view as a Runnable.
	 */
	private static class Starter implements Runnable {
		private Activity activity;
		private String tag;
		
		public Starter (Activity activity, String tag) {
			this.activity = activity;
			this.tag = tag;
		}
		
		@Override
		public void run() {
			showAdRun(activity, tag);
		}
	}
	
	/**
	 * Does nothing for a null or finishing activity; offline it only logs and neither shows nor
	 * fetches again.
	 */
	private static void showAdRun(Activity activity, String tag) {
		if (activity != null && !activity.isFinishing()) {
			try {
				if (isOnline(activity)) {
					try {
						Intent mIntent = new Intent(activity, DalnoNixInterstitialActivity.class);
						// SINGLE_TOP lets a repeat launch reuse the interstitial if it is already
						// on top.
						mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						if ((tag == null) && (DalnoNix.getInstance().jsonObject != null)) {
							mIntent.putExtra("jsonObject", DalnoNix.getInstance().jsonObject.toString());
						} else if ((DalnoNix.getInstance().taggedJSONObjects != null) && (DalnoNix.getInstance().taggedJSONObjects.has(tag))) {
							mIntent.putExtra("jsonObject", (DalnoNix.getInstance().taggedJSONObjects.getJSONObject(tag)).toString());
						} else {
							// With no stored ad for the tag, this returns before the refetch
							// below.
							return;
						}
						// The ad travels as a JSON string extra, with the tag in a separate extra.
						mIntent.putExtra("tag", tag);
						activity.startActivity(mIntent);
						// Zero animation ids make the interstitial appear without a transition.
						activity.overridePendingTransition(0, 0);
						Log("Showing Ad", 1);
					} catch (JSONException e) {
			    		LogException(e);
					}
					// After each show, or a JSON error, a replacement ad for the same tag is
					// fetched, so the next show gets a new ad.
					fetchAd(tag, null);
				} else {
					Log("Error: no internet connection!", 3);
				}
			} catch (ActivityNotFoundException e) {
	    		// This exception means DalnoNixInterstitialActivity is not declared in the
	    		// manifest.
	    		Log("Error showing interstitial, have you declared the interstitial activity in your AndroidManifest.xml?", 3);
			}
		}
	}
	
	static void trackEvent(final Context mContext, final String tag, final String event, final JSONObject jsonObject) {
		if (appKey != null) {
			// The URL is built on the calling thread, so event_ts is the call time even when the
			// event is sent later from storage.
			final String urlParams = prepareData(tag, event, jsonObject);
			if (isOnline(mContext)) {
				Thread eventTracking = new Thread () {
					public void run() {
						String response = AZNetworkAccess.getStringfromUrl(urlParams, mContext);
						// A null response stores the URL for replay; an offline call stores it at
						// once.
						if (response == null)
							saveEvent(mContext, urlParams);
						
					}
				};
				eventTracking.start();
			} else {
				saveEvent(mContext, urlParams);
				Log("Error: no internet connection!", 3);
			}
		} else {
			Log("Error: appKey not defined!", 3);
		}
	}
	
    /**
     * Stores the complete request URL; on an SQLite error the event is logged and lost.
     */
    private static void saveEvent(Context mContext, String theObject) {
		try {
			AZEventDBAdapter eventDBAdapter = new AZEventDBAdapter(mContext);
			eventDBAdapter.open();
	        eventDBAdapter.createEvent(theObject);
	        eventDBAdapter.close();	        
		}
		catch (SQLiteException s) {
			LogException(s);
		}
	}
	
	/**
	 * Reads stored URLs only when online; a read error leaves the list null, so nothing is sent.
	 */
	private void trackSavedEvents(Context mContext) {
		if (isOnline(mContext)) {
			List<String> eventsList = null;
			try {
				AZEventDBAdapter eventDBAdapter = new AZEventDBAdapter(mContext);
				eventDBAdapter.openRead();
				eventsList = eventDBAdapter.getAllEvents();
				eventDBAdapter.close();
			}
			catch (SQLException s) {
				LogException(s);
			}
			if (eventsList != null)
				trackEventsList(mContext, eventsList);
		}
	}
	
	/**
	 * Sends stored URLs in list order on one thread and deletes each after a non-null response;
	 * the first failure stops the loop, so later events wait for the next replay. Example: with
	 * three stored and the second failing, only the first is removed.
	 */
	private static void trackEventsList(final Context mContext, final List<String> eventsList) {
		int eventsCount = eventsList.size();
		if (eventsCount > 0) {
			Thread eventTracking = new Thread () {
				private int eventsCount;
		        private List<String> eventsList;
		        private Context mContext; 
		        
				// Copies the arguments into the thread's own fields and returns the thread, so
				// creation and setup fit one expression.
				public Thread setParams(int e, List<String> el, Context c) {
					eventsCount = e;
					eventsList = el;
					mContext = c;
					return this;
				}
				
				public void run() {
					int count = 0;
					boolean loop = true;
					while (loop && (count < eventsCount)) {
						String response = AZNetworkAccess.getStringfromUrl(eventsList.get(count), mContext);
						if (response != null) {
							AZEventDBAdapter eventDBAdapter = new AZEventDBAdapter(mContext);
					        eventDBAdapter.open();
							eventDBAdapter.removeEvent(eventsList.get(count));
							eventDBAdapter.close();
						} else
							loop = false;
						count++;
					}		
				}
			}.setParams(eventsCount, eventsList, mContext);
			eventTracking.start();
		}
	}
    
    private static String prepareData(String tag, String event, JSONObject jsonObject) {
    	// The host comes from the dalnonix.host system property, with a built-in default.
    	String url = System.getProperty("dalnonix.host", "https://www.sdkhost.example/");
    	if (isTesting()) {
    		url += "sdk_sandbox" + "/";
    	} else {
    		url += "sdk" + "/";
    	}
    	url += "eventTracking";
    	String urlParams = "";
    	try {
			Uri.Builder uri = Uri.parse(url).buildUpon();
			uri.appendQueryParameter("app_key", appKey);
			uri.appendQueryParameter("sdk_v", sdk_v);
			if (tag != null) {
				uri.appendQueryParameter("tag", tag);
			}
			uri.appendQueryParameter("event", event);
			// Epoch seconds cast to int.
			uri.appendQueryParameter("event_ts", "" + (int) (System.currentTimeMillis() / 1000L));
			if (jsonObject != null) {
				// Only one of impr_id, pkg and referrer is sent, in that order of priority; an ad
				// with both impr_id and pkg sends only impr_id.
				if (jsonObject.has("impr_id")) {
					uri.appendQueryParameter("impr_id", jsonObject.getString("impr_id"));
				} else if (jsonObject.has("pkg")) {
					uri.appendQueryParameter("pkg", jsonObject.getString("pkg"));
				} else if (jsonObject.has("referrer")) {
					uri.appendQueryParameter("referrer", jsonObject.getString("referrer"));
				}
			}
			urlParams = uri.build().toString();
    	} catch (JSONException j) {
    		// On a JSONException the method returns an empty string.
    		LogException(j);
    	}
		return urlParams;
    }
    
    private String prepareAdData(String tag) {
		String url = System.getProperty("dalnonix.host", "https://www.sdkhost.example/");
    	if (isTesting()) {
    		url += "sdk_sandbox" + "/";
    	} else {
    		url += "sdk" + "/";
    	}
    	// Asks the fetchAd endpoint for ads matched to this device; istablet and iswifi are added
    	// only when true.
    	Uri.Builder uri = Uri.parse(url + "fetchAd").buildUpon();
    	uri.appendQueryParameter("app_key", appKey);
    	uri.appendQueryParameter("sdk_v", sdk_v);
		if (tag != null) {
			uri.appendQueryParameter("tag", tag);
		}
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
        // Width and height of the default display, e.g. 720 and 1280 give screen=720x1280.
        int width = display.getWidth();
        int height = display.getHeight();
    	uri.appendQueryParameter("screen", width + "x" + height);
		uri.appendQueryParameter("manufact", Build.MANUFACTURER);
		uri.appendQueryParameter("model", Build.MODEL);
		if (isTablet())
			uri.appendQueryParameter("istablet", "1");
		if (isWifiConn(mContext))
			uri.appendQueryParameter("iswifi", "1");
		return uri.build().toString();
    }
    
    static AZImageLoader getImageLoader() {
		return imageLoader;
	}
    
    private void setAppKey(Context mContext) {
		try {
			// getIdentifier gives 0 for a missing name and getString then throws
			// NotFoundException, which is caught below.
			appKey = mContext.getResources().getString(mContext.getResources().getIdentifier("az_appkey", "string", mContext.getPackageName()));
			// Any length other than 32 nulls the key, which leaves the SDK inactive.
			if (appKey.length() != 32) { 
				Log("Error: Wrong appKey!", 3);
				appKey = null;
			}
		} catch (NullPointerException n) {
			Log("Error: appKey not defined!", 3);
		} catch (Resources.NotFoundException n) {
			Log("Error: appKey not defined!", 3);
		}
    }
    
    private void setDebuggerOutput(Context mContext) {
		try {
			// Debug output defaults to off when the resource is missing.
			enabledLog = mContext.getResources().getBoolean(mContext.getResources().getIdentifier("az_debug", "bool", mContext.getPackageName()));
		} catch (NullPointerException n) {
			enabledLog = false;
		} catch (Resources.NotFoundException n) {
			enabledLog = false;
		}
    }

	/**
	 * Read once in start and returned rather than kept in a field.
	 */
	private boolean setTrackingOnly(Context mContext) {
		boolean trackingOnly = false;
		try {
			trackingOnly = mContext.getResources().getBoolean(mContext.getResources().getIdentifier("az_onlytracking", "bool", mContext.getPackageName()));
		} catch (NullPointerException n) {
			trackingOnly = false;
		} catch (Resources.NotFoundException n) {
			trackingOnly = false;
		}
		return trackingOnly;
	}

	private void setTesting(Context mContext) {
		try {
			// Testing defaults to false when the resource is missing.
			enableTesting = mContext.getResources().getBoolean(mContext.getResources().getIdentifier("az_test", "bool", mContext.getPackageName()));
		} catch (NullPointerException n) {
			enableTesting = false;
		} catch (Resources.NotFoundException n) {
			enableTesting = false;
		}
    }
    
    private void setPreloadImages(Context mContext) {
		try {
			// Preloading defaults to true when the resource is missing.
			preloadImages = mContext.getResources().getBoolean(mContext.getResources().getIdentifier("az_preload_images", "bool", mContext.getPackageName()));
		} catch (NullPointerException n) {
			preloadImages = true;
		} catch (Resources.NotFoundException n) {
			preloadImages = true;
		}
    }

    /**
     * Requests the vertical and horizontal image URLs through the loader with the same callbacks.
     * Listeners are notified from onImageError, when the URL it reports equals the image URL for
     * the orientation current at that moment; orientations other than landscape and portrait
     * notify nobody. Unlike fetchAd, both the passed callback and the internal listener can fire
     * here.
     */
    private static void preloadImages(final JSONObject jsonObject, String tag, final OnAdFetchedListener callbacks) {
		try {
			// Both images report here: the one for the current orientation tells the listeners
			AZImageLoader.ImageLoaderCallbacks preloaded = new AZImageLoader.ImageLoaderCallbacks() {
				@Override
				public void onLoaded() {}
				@Override
				public void onImageError(String url) {
					try {
						int mOrientation = DalnoNix.getInstance().mContext.getResources().getConfiguration().orientation;
						if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
							if (jsonObject.getJSONObject("img_hori").getString("url").equals(url)) {
								if (callbacks != null) {
									callbacks.onAdFetched();
								}
								if (DalnoNix.getInstance().mCallbacks != null) {
									DalnoNix.getInstance().mCallbacks.onFetchedFinished();
								}
							}
						} else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
							if (jsonObject.getJSONObject("img_vert").getString("url").equals(url)) {
								if (callbacks != null) {
									callbacks.onAdFetched();
								}
								if (DalnoNix.getInstance().mCallbacks != null) {
									DalnoNix.getInstance().mCallbacks.onFetchedFinished();
								}
							}
						}
					} catch (JSONException j) {
						DalnoNix.LogException(j);
					}
				}
			};
			// A null loader, after startFromReceiver alone, throws NullPointerException, which is
			// logged below.
			if (jsonObject.has("img_vert")) {
				getImageLoader().DisplayImage(jsonObject.getJSONObject("img_vert").getString("url"), null, preloaded);
			}
			if (jsonObject.has("img_hori")) {
				getImageLoader().DisplayImage(jsonObject.getJSONObject("img_hori").getString("url"), null, preloaded);
		    }
		} catch (JSONException j) {
			LogException(j);
		} catch (NullPointerException n) {
			LogException(n);
		}
	}
    
    static boolean isTesting() {
		return enableTesting;
    }

    /**
     * True only for PERMISSION_GRANTED; checkCallingOrSelfPermission checks the calling process or
     * this app.
     */
    private static boolean checkPermission(Context mContext, String permission){
		int res = mContext.checkCallingOrSelfPermission(permission);
		if (res == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
    }

	/**
	 * Levels 0 to 3 map to verbose, debug, warn and error; any other level prints nothing.
	 */
	static void Log(String message, int logLevel) {
		if (enabledLog == true) {
			if (logLevel == 0)
				android.util.Log.v("AZ - SDK", message);
			else if (logLevel == 1)
				android.util.Log.d("AZ - SDK", message);
			else if (logLevel == 2)
				android.util.Log.w("AZ - SDK", message);
			else if (logLevel == 3)
				android.util.Log.e("AZ - SDK", message);
		}
	}
	
	/**
	 * Prints the stack trace only when debug output is on; otherwise the exception is silently
	 * dropped.
	 */
	static void LogException(Exception message) {
		if (enabledLog == true)
			message.printStackTrace();
	}
	
	/**
	 * Scans all installed applications for an exact package-name match; fetchAd calls it for each
	 * entry until one qualifies.
	 */
	private boolean isPackageExisted(String targetPackage){
	      boolean found = false;
	      PackageManager pm = mContext.getPackageManager();
	      List<ApplicationInfo> packages = pm.getInstalledApplications(0);
	      for (ApplicationInfo packageInfo : packages) {
	          if(packageInfo.packageName.equals(targetPackage)) {
	        	  found = true;
	        	  break;
	          }
	      }
	      return found;
	}
	
	/**
	 * Sends a stored install referrer once as app_referrer and then removes it with commit;
	 * trackEvent queues the event if sending fails, so the removal loses nothing.
	 */
	static void checkReferrer(Context mContext) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		if (sharedPreferences.getString("DalnoNixInstallReferrer", null) != null) {
			try {
				trackEvent(mContext, null, "app_referrer", new JSONObject().put("referrer", sharedPreferences.getString("DalnoNixInstallReferrer", "")));
			} catch (JSONException e) {
				LogException(e);
			}
			Log("Tracking referrer", 1);
			sharedPreferences.edit().remove("DalnoNixInstallReferrer").commit();
		}
	}
    
    /**
     * Connected or connecting counts as online; without ACCESS_NETWORK_STATE the SecurityException
     * is logged and the method returns true.
     */
    private static boolean isOnline(Context mActivity) {
    	try{ 
    		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo netInfo = cm.getActiveNetworkInfo();
    		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
    			return true;
    		}
    		return false;
    	} catch (SecurityException e) {
			DalnoNix.Log("Error: ACCESS_NETWORK_STATE permission denied", 3);
    	}
    	return true;
    }
    
	/**
	 * Requires a connected Wi-Fi network, not one that is only connecting; on SecurityException it
	 * returns true, so iswifi=1 is sent.
	 */
	private static boolean isWifiConn(Context mActivity) {
		try {
		    ConnectivityManager connManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    return networkInfo != null && networkInfo.isConnected();
		} catch (SecurityException e) {
			DalnoNix.Log("Error: ACCESS_NETWORK_STATE permission denied", 3);
    	}
    	return true;
	}
    
    static boolean isTablet() {
    	boolean result = false;
    	try {
	    	int screenLayout = DalnoNix.getInstance().mContext.getResources().getConfiguration().screenLayout;
	    	// A large or xlarge screen-size bucket counts as a tablet; a null context is caught
	    	// and gives false.
	    	result = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	    } catch (NullPointerException n) {
	    	LogException(n);
	    }
		return result;
	}
    
    /**
     * True when a class with this name can be loaded through Class.forName.
     */
    static boolean itExists(String element) {
    	try {
        	Class.forName(element);
        } catch(ClassNotFoundException e) {
        	return false;
        }
    	return true;
    }
    
    /**
     * Probes the Google Analytics library: returns 3 when MapBuilder builds, 2 on
     * NoClassDefFoundError, and 0 on any other exception.
     */
    static int packageVersion(Tracker mTracker) {
    	try {
        	MapBuilder.createAppView().set("&cd", "Interstitial from ").build();
        } catch(NoClassDefFoundError e) {
        	return 2;
        } catch(Exception a) {
        	return 0;
        }
    	return 3;
    }
    
}
