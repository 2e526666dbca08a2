/*
 * Shows a full-screen interstitial ad described by a JSON string passed in the intent. onCreate
 * may hook Google Analytics crash reporting, then parses the JSON, builds the whole layout in code
 * and starts loading the creative image. A spinning loader and a background fade play during the
 * load; when the image arrives the centre block slides up, an ad_show event is tracked, and a
 * ten-second CountDownTimer closes the ad if loading stalls. The loadingThread flag is the shared
 * gate: it stays true until the image is shown and again while a click is handled, and the
 * creative click, close button, swipe and back key all check it. A click opens click_url, either
 * as a market intent or in a hidden WebView whose client turns Play store links into market
 * intents, or with action 2 launches an installed package; the exit paths go through
 * finishInterstitial.
 */
package com.dalnonix.appszoomsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DalnoNixInterstitialActivity extends Activity {
	
	/**
	 * Click behaviour from the JSON "action" key, set to 1 when the key is absent; 2 launches the
	 * app named by "pkg", and any other value opens "click_url".
	 */
	private int mAction;
	/**
	 * Holds the creative and its close button; the slide-in, click and swipe handling act on this
	 * block, and the background fade hides it until the slide starts.
	 */
	private RelativeLayout centerBlock;
	/**
	 * True from the start to the end of the background fade or the slide-in; the back key does
	 * nothing while it is set.
	 */
	private boolean animationRunning=false;
	private AnimationSet slideInAnimation,loaderAnimation,backgroundAnimation;
	private View loaderImage;
	private String tag;	
	private WebView myWebView;
	/**
	 * Starts true and turns false only when the creative image is shown; a click sets it true
	 * again. Creative clicks, the close button, swipe dismissal and the back key do nothing while
	 * it is true.
	 */
	private boolean loadingThread=true;
	private JSONObject jsonObject;
	private RelativeLayout loaderLayout;
	private ImageView creativeView;
	private AnimationSet onClickAnimation;
	/**
	 * The handler in place before analytics hooked in, restored in onStop.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	private Tracker mGaTracker;
	/**
	 * Result of DalnoNix.packageVersion; a value above zero keeps the tracker, and 3 also sets the
	 * extra tracker field and sends the app-view hit in onStart.
	 */
	private int mVersion;
	private RelativeLayout rootInterstitial;
	/**
	 * Ten-second timeout created in setInterstitialData; cancelled when the image arrives or fails
	 * and restarted by each click.
	 */
	private CountDownTimer mCountDownTimer;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // Analytics is wired up only when both tracker classes resolve at runtime, so the activity
        // also runs without that library.
        if (DalnoNix.itExists("com.google.analytics.tracking.android.Tracker") && 
        DalnoNix.itExists("com.google.analytics.tracking.android.GoogleAnalytics")) {
        	
			// Saved first so both failure paths below and onStop can put it back.
			defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	        try {
	        	mGaTracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
				mVersion = DalnoNix.packageVersion(mGaTracker);				
				if (mVersion>0){
					if (mVersion==3){
						mGaTracker.set("&av","SDK V27");
					}
					// ExceptionReporter wraps the previous default handler, so uncaught exceptions
					// are reported to the tracker and then passed on to it.
					Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(mGaTracker,GAServiceManager.getInstance(),defaultExceptionHandler,this);
					Thread.setDefaultUncaughtExceptionHandler(myHandler);
				} else {
					// With no usable tracker the field is cleared, which turns off each later
					// analytics call that checks it for null.
					mGaTracker=null;
					Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
				}
				
			} catch (Exception e) {
				mGaTracker=null;
				Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
			}
        }
        

        // Must come before setContentView, which setMyContentView calls below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		// Retrieve the json object from the intent.
        String jsonString = getIntent().getStringExtra("jsonObject");
        // Passed to every trackEvent call along with the JSON object.
        tag = getIntent().getStringExtra("tag");
		try {			
	        // Parse the received object.
			if (jsonString!=null){
				jsonObject = new JSONObject(jsonString);				
			} else {
				// finish does not end this method; jsonObject stays null, so the has call below
				// throws NullPointerException, which the second catch handles.
				finish();
			}
			
	        if (jsonObject.has("action")){
	        	mAction = jsonObject.getInt("action");
	        } else {
	        	mAction=1;
	        }
	        
	        // Read once; both the layout sizes and which image key is preferred depend on it.
	        int orientation = this.getResources().getConfiguration().orientation;
	
	        // The layout must be built first, because setInterstitialData uses creativeView,
	        // centerBlock, loaderLayout and the animations created here.
	        setMyContentView(orientation);      
	        
	        setInterstitialData(orientation);	
	        
		} catch (JSONException e) {
			DalnoNix.Log("Error: JSON error" , 3);
			DalnoNix.LogException(e);
			finishInterstitial();			
		}
		catch (NullPointerException n){
			DalnoNix.Log("Error: JSON error" , 3);
			DalnoNix.LogException(n);
			finishInterstitial();			
		}  
    }

    /**
     * Method to define the view layout and content of the interstitial.
     * @param orientation - the orientation load.
     */
    private void setMyContentView(int orientation){

		rootInterstitial= new RelativeLayout(this);						
					
		// Dark default colour, replaced by the resource from DalnoNix.getAdBackground when that
		// returns a non-zero id.
		rootInterstitial.setBackgroundColor(Color.parseColor("#2a2a32"));
		if (DalnoNix.getAdBackground()!=0){
			rootInterstitial.setBackgroundResource(DalnoNix.getAdBackground());
		}
		
		RelativeLayout.LayoutParams blockParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);			
			
		centerBlock = new RelativeLayout(this);
		centerBlock.setLayoutParams(blockParams);
						
		// Built before the close button because setCloseButton aligns to creativeView's id and
		// reads this field; setCreativeView also prepares slideInAnimation.
		creativeView = setCreativeView(orientation);
		
		onClickAnimation = prepareOnClickAnimation();		
		
		backgroundAnimation = prepareBackgroundAnimation();
		
		ImageView closeButton = setCloseButton();
		
		loaderLayout = setLoaderLayout();
		
		// Zero-size, invisible WebView: non-market click URLs load here out of sight so
		// AZWebViewClient can catch Play store links.
		RelativeLayout.LayoutParams webviewLayoutParams= new RelativeLayout.LayoutParams(0, 0);
		myWebView=new WebView(this);
		myWebView.setLayoutParams(webviewLayoutParams);
		AZWebViewClient mAZWebView = new AZWebViewClient();
		myWebView.setWebViewClient(mAZWebView);	
		myWebView.setVisibility(View.INVISIBLE);
		WebSettings myWebSettings = myWebView.getSettings();
		myWebSettings.setJavaScriptEnabled(true);
		myWebSettings.setUseWideViewPort(true);
		
		RelativeLayout.LayoutParams linkDalnonixProps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		linkDalnonixProps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		linkDalnonixProps.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// At densityDpi 320 this 6 dp bottom margin becomes 12 px.
		linkDalnonixProps.setMargins(0, 0, 0, convertDpToPixel(6));
		
		TextView poweredBy = new TextView(this);
		poweredBy.setLayoutParams(linkDalnonixProps);
		poweredBy.setText("Powered by DalnoNix");
		poweredBy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		poweredBy.setTextColor(Color.parseColor("#9a9aa0"));
		
        // Add order sets drawing order: centerBlock is added last, so it sits above the loader and
        // the credit line until a click calls loaderLayout.bringToFront.
        centerBlock.addView(creativeView);   			
		centerBlock.addView(closeButton);
    	rootInterstitial.addView(myWebView);
    	rootInterstitial.addView(loaderLayout);    	
    	rootInterstitial.addView(poweredBy);
		rootInterstitial.addView(centerBlock);

		setContentView(rootInterstitial, blockParams);
		
		// Start the animation only after the window completed.
		loaderImage.post(new Starter());
    	
    }
    
	/**
	 * Posted to loaderImage so the spinner and the background fade start once the view is attached
	 * to the window, not during onCreate.
	 */
	class Starter implements Runnable {
		
		@Override
		public void run(){
		
			loaderImage.startAnimation(loaderAnimation);
			rootInterstitial.startAnimation(backgroundAnimation);
			
		}
		
	}
    
	/**
	 * Methods to define the creativity and onclicking action behavior.
	 * @param orientation - set the layout according to this orientation.
	 */
	private void setInterstitialData(final int orientation){
		
		// Empty tick; if neither an image callback nor a store redirect cancels it first, onFinish
		// stops the WebView and closes the ad.
		mCountDownTimer=new CountDownTimer(10000, 1000) {

			  public void onTick(long millisUntilFinished) {
			  }

			  public void onFinish() {
				  myWebView.stopLoading();
                  DalnoNix.Log("Error: Interstitial timeout" , 3);
                  finishInterstitial();				  
			  }
		}.start();
		
		try {	
			// Images are loaded through the AZ image loader when the cache is enabled.
			if (orientation==Configuration.ORIENTATION_PORTRAIT){				
				
				String url = null;
				
				if (jsonObject.has("img_vert")){
					url = jsonObject.getJSONObject("img_vert").getString("url");
				} else if (jsonObject.has("img_hori")) {
					url = jsonObject.getJSONObject("img_hori").getString("url");
				}
				// With the cache off, or with neither image key so url is null, the AsyncTask path
				// is used; a null url makes its URL constructor throw, so the task ends with a
				// null bitmap and closes the ad.
				if (DalnoNix.useCache && url!=null){
					final String finalImageUrl=url;
                    DalnoNix.getImageLoader().DisplayImage(url,creativeView,new AZImageLoader.ImageLoaderCallbacks() {
						
						// Success: slide the block in, stop the timeout, log ad_show and open the
						// gate for clicks and closing.
						public void onLoaded() {
							centerBlock.startAnimation(slideInAnimation); 
							mCountDownTimer.cancel();
							DalnoNix.trackEvent(DalnoNixInterstitialActivity.this,tag,"ad_show",jsonObject);
							loadingThread=false;							
						}

						// The timeout is cancelled either way, but the ad closes only if
						// creativeView has no drawable yet; an error after an image is already
						// shown leaves it open.
						public void onImageError(String result) { 
							
							mCountDownTimer.cancel();
							if (creativeView.getDrawable()==null){
			                    DalnoNix.Log("Error: Creativity error from ImageLoader. Url: "+finalImageUrl, 3);
                                if (mGaTracker!=null){
									mGaTracker.send(MapBuilder.createEvent("InterstitialActivity",
											"Image Loader Error",finalImageUrl, 1L).build());
								}
			                    finishInterstitial();								
							}
						}
					});
				} else {
					new DownloadImageTask(creativeView).execute(url); // Legacy download without the image cache.
				}
				
			} else {

				String url = null;
				
				if (jsonObject.has("img_hori")){
					url = jsonObject.getJSONObject("img_hori").getString("url");
				} else if (jsonObject.has("img_vert")){
					url = jsonObject.getJSONObject("img_vert").getString("url");					
				}
				if (DalnoNix.useCache && url!=null){
					final String finalImageUrl=url;
                    DalnoNix.getImageLoader().DisplayImage(url, creativeView,new AZImageLoader.ImageLoaderCallbacks() {
						
						public void onLoaded() {
							centerBlock.startAnimation(slideInAnimation); 							
							mCountDownTimer.cancel();
							DalnoNix.trackEvent(DalnoNixInterstitialActivity.this,tag,"ad_show",jsonObject);						
							loadingThread=false;															
						}
						
						public void onImageError(String result) {
							mCountDownTimer.cancel();
							if (creativeView.getDrawable()==null){
			                    DalnoNix.Log("Error: Creativity error from ImageLoader. Url: "+finalImageUrl, 3);
								if (mGaTracker!=null){
									mGaTracker.send(MapBuilder.createEvent("InterstitialActivity",
											"Image Loader Error",finalImageUrl, 1L).build());
								}
			                    finishInterstitial();								
							}
						}						
					});
				} else {
					new DownloadImageTask(creativeView).execute(url);  // Legacy download without the image cache.
				}
			}									
			
		} catch (JSONException j) {
			
			// A chosen image object without a "url" string lands here and closes the ad.
			DalnoNix.Log("Error: JSON error" , 3);
			DalnoNix.LogException(j);
			finishInterstitial();			
			
		} catch (NullPointerException n) {

			DalnoNix.Log("Error: NullPointer error" , 3);
			DalnoNix.LogException(n);
			finishInterstitial();			
			
		}	
        
		// Registered even after a failure above; the gate below keeps it inert until an image is
		// shown.
		creativeView.setOnClickListener(new View.OnClickListener(){

			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				
				// Ignore clicks until the creative is shown and while a click is being handled.
				if (!loadingThread){
					
					if (mAction!=2){
					
						// Closing the gate makes repeated taps, close, swipe and back do nothing
						// while the link loads; the timeout restarts and the loader is raised
						// above the dimmed block.
						loadingThread=true;
						mCountDownTimer.start();					
						loaderLayout.setVisibility(View.VISIBLE);
						loaderLayout.bringToFront();		
						centerBlock.startAnimation(onClickAnimation); 
						try {
							
							String url = jsonObject.getString("click_url");
							// Market links go straight to an intent and the activity is not
							// finished here, so the restarted timer closes it after ten seconds;
							// other links load in the hidden WebView.
							if (url.startsWith("market://")){
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								} catch (ActivityNotFoundException e) {
									// No store app: open the store's web page
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("market://", "https://play.google.com/store/apps/"))));
								}
							} else {						
								myWebView.loadUrl(url);
							}
						} catch (JSONException e) {
							 // Without click_url the creative is raised back above the loader and
							 // the ad closes.
							 creativeView.bringToFront();
			                 DalnoNix.LogException(e);
			                 DalnoNix.Log("Error: JSON error" , 3);
			                 finishInterstitial();
						}
					} else {
					
						try {
							
							Intent mIntent;
		                    // getLaunchIntentForPackage returns null when the package has no
		                    // launch intent, and then nothing is started.
		                    mIntent = getPackageManager().getLaunchIntentForPackage(jsonObject.getString("pkg"));
		                    if (mIntent!=null){
		                    	try {
		                    		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		                    			
		                    		startActivity(mIntent);
		                    	} catch (ActivityNotFoundException err){
		                    		DalnoNix.Log("Cannot launch app "+jsonObject.getString("pkg"), 1);
		                    	}
		                    }
						
						} catch (JSONException e) {
							DalnoNix.Log("Cannot launch app", 1);
		                }
		                // Action 2 closes the ad after the attempt whether or not the launch
		                // worked.
		                finishInterstitial();						
					}
				}
			}
			
		});
			
		// Swiping the creative dismisses centerBlock; canDismiss uses the same gate as clicks, so
		// no swipe works before the image is shown or while a click loads.
		creativeView.setOnTouchListener(new AZSwipeDismissTouchListener(centerBlock, null, 
				new AZSwipeDismissTouchListener.DismissCallbacks() {

            public boolean canDismiss(Object token) {
				return !loadingThread;
            }

            public void onDismiss(View view, Object token) {

            	rootInterstitial.removeView(centerBlock);
            	loaderLayout.setVisibility(View.INVISIBLE);
				
				DalnoNix.trackEvent(DalnoNixInterstitialActivity.this,tag,"ad_close",jsonObject);
            	finishInterstitial();
                
            }
        }));
		
	}

	@Override
	public void onDestroy(){
		
		// Cancelling stops a pending onFinish from calling finish again after the activity is
		// destroyed.
		if (mCountDownTimer!=null){
			mCountDownTimer.cancel();
		}
		if (myWebView!=null){
			// The WebView is detached from the root before destroy is called.
			rootInterstitial.removeView(myWebView);
			myWebView.destroy();
		}
		super.onDestroy();
		
	}

	/**
     * Method to set the creativity image. The image size is taken from the JSON object.
     * @param orientation
     * @return The imageView with the creativity image.
     */
    private ImageView setCreativeView(int orientation){

		// Margin base in dp: 20 on phones in portrait, 24 on tablets or in any other orientation.
		int windowHeight,myMargins,defaultBase=20;
		
    	int width, height, widthResult,heightResult;
    	
    	WindowManager wm = (WindowManager) this.getSystemService(DalnoNixInterstitialActivity.WINDOW_SERVICE);
    		    	
    	Display display = wm.getDefaultDisplay();
    	
    	// Full display size in pixels; the landscape case subtracts the status bar height to get
    	// windowHeight.
    	width=display.getWidth();
    	height=display.getHeight();

		windowHeight=height-getStatusBarHeight(this);    	
    	
    	ImageView creativeView= new ImageView(this);  				
    	try {
    		
			if (DalnoNix.isTablet() || orientation != Configuration.ORIENTATION_PORTRAIT){
				defaultBase=24;
			}
			
			myMargins = convertDpToPixel(defaultBase);  			
			
			RelativeLayout.LayoutParams imageLayoutParams;
			// Portrait fills the width minus both margins and derives the height from the image's
			// h/w ratio, multiplying before the integer division. Example: width 1080 px at
			// densityDpi 480 gives 60 px margins, and an 800x1200 image gives 1200*960/800 = 1440
			// px.
			if (orientation==Configuration.ORIENTATION_PORTRAIT){	
	    		if (jsonObject.has("img_vert")){
					heightResult = jsonObject.getJSONObject("img_vert").getInt("h")*(width-myMargins*2)/jsonObject.getJSONObject("img_vert").getInt("w");
	    		} else {
		    		heightResult = jsonObject.getJSONObject("img_hori").getInt("h")*(width-myMargins*2)/jsonObject.getJSONObject("img_hori").getInt("w");	    			
	    		}
				imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightResult);
			} else {
	    		// Landscape fills windowHeight minus both margins and derives the width from w/h;
	    		// e.g. windowHeight 1000 px with 60 px margins and a 1200x800 image gives
	    		// 1200*880/800 = 1320 px.
	    		if (jsonObject.has("img_hori")){
		    		widthResult = jsonObject.getJSONObject("img_hori").getInt("w")*(windowHeight-myMargins*2)/jsonObject.getJSONObject("img_hori").getInt("h");
	    		} else {
	    			widthResult = jsonObject.getJSONObject("img_vert").getInt("w")*(windowHeight-myMargins*2)/jsonObject.getJSONObject("img_vert").getInt("h");
	    		}
				imageLayoutParams = new RelativeLayout.LayoutParams(widthResult, RelativeLayout.LayoutParams.MATCH_PARENT);
			} 
			imageLayoutParams.setMargins(myMargins, myMargins, myMargins, myMargins);
			imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);			
			
			creativeView.setLayoutParams(imageLayoutParams);  
			creativeView.setAdjustViewBounds(true);					
			creativeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Fixed id that the ALIGN_TOP and ALIGN_RIGHT rules in setCloseButton refer to.
			creativeView.setId(7777);

		} catch (JSONException j){
			DalnoNix.LogException(j);
			DalnoNix.Log("Error: JSON error" , 3);
			// finish does not end this method; the view is still returned and slideInAnimation
			// still prepared.
			finishInterstitial();				
		}
		
		
		// The slide starts one full display height below the block's resting place.
		slideInAnimation = prepareSlideInAnimation(height);

    	return creativeView;    	
    	
    }

    /**
     * Method to set the underlying layout which includes the loader view, the loading text view and the grey circle background.
     * @return The RelativeLayout include the loader view and its background.
     */
    private RelativeLayout setLoaderLayout(){
    	
    	int loaderSize,loaderBGSize;
    	
		// Spinner and circle sizes in dp; the spinner's top margin centres it in the circle, e.g.
		// on phones (96-56)/2 = 20 dp.
		if (DalnoNix.isTablet()){
			loaderSize=80;
			loaderBGSize=124;
		} else {
			loaderSize=56;
			loaderBGSize=96;			
		}
    	
    	RelativeLayout.LayoutParams loaderImageProperties = new RelativeLayout.LayoutParams(convertDpToPixel(loaderSize), convertDpToPixel(loaderSize));
		loaderImageProperties.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loaderImageProperties.topMargin=convertDpToPixel((loaderBGSize-loaderSize)/2);
	    loaderImage= new View(this);
	    loaderImage.setBackgroundDrawable(new BitmapDrawable(getResources(),AZUtilities.getBitmapFromAsset(this,"0_2_00000.png")));
	    loaderImage.setLayoutParams(loaderImageProperties);
	    
	    RelativeLayout.LayoutParams loaderBGLayoutProperties = new RelativeLayout.LayoutParams(convertDpToPixel(loaderBGSize),convertDpToPixel(loaderBGSize));
	    loaderBGLayoutProperties.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    GradientDrawable gd= new GradientDrawable();
	    gd.setColor(Color.parseColor("#35353e"));
	    // A corner radius at least half the view's size turns the rectangle into a circle.
	    gd.setCornerRadius(convertDpToPixel(124));
	    gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);	    
	    View bgLoaderView= new View(this);
	    bgLoaderView.setLayoutParams(loaderBGLayoutProperties);
	    bgLoaderView.setBackgroundDrawable(gd);
	    // Fixed id so the loading text can be placed BELOW the circle.
	    bgLoaderView.setId(7780);
	    
	    RelativeLayout.LayoutParams loaderTextProperties = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    loaderTextProperties.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    loaderTextProperties.addRule(RelativeLayout.BELOW, bgLoaderView.getId());
	    loaderTextProperties.topMargin=convertDpToPixel(4);
	    TextView loaderText = new TextView(this);
	    loaderText.setLayoutParams(loaderTextProperties);
	    loaderText.setText("loading");
	    loaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	    loaderText.setTypeface(null, Typeface.ITALIC);
	    loaderText.setTextColor(Color.parseColor("#9a9aa0"));
	    
	    RelativeLayout.LayoutParams startLayoutProperties = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
	    startLayoutProperties.addRule(RelativeLayout.CENTER_IN_PARENT);
	    
    	RelativeLayout loaderLayout = new RelativeLayout(this);
    	loaderLayout.setLayoutParams(startLayoutProperties);
    	loaderLayout.addView(bgLoaderView);
		loaderLayout.addView(loaderImage);		
		loaderLayout.addView(loaderText);
    	
    	// Also sets the loaderAnimation field that Starter runs.
    	loaderAnimation = prepareLoaderAnimation();
    	
    	return loaderLayout;
    	
    }
    
    /**
     * Method to set the close button of the interstitial.
     * @return the close button ImageView
     */
    private ImageView setCloseButton(){
    	    	
    	int closeButtonSize;
		if (!DalnoNix.isTablet()){
			closeButtonSize=convertDpToPixel(32);
		} else {
			closeButtonSize=convertDpToPixel(40);
		}
    	
		// Aligned to the creative's top-right corner; negative top and right margins of half the
		// size put the button's centre on that corner, e.g. 32 dp at densityDpi 320 is 64 px with
		// -32 px margins.
		RelativeLayout.LayoutParams closeButtonProperties = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
		closeButtonProperties.addRule(RelativeLayout.ALIGN_TOP, creativeView.getId());
		closeButtonProperties.addRule(RelativeLayout.ALIGN_RIGHT, creativeView.getId());
		closeButtonProperties.setMargins(0, -closeButtonSize/2, -closeButtonSize/2, 0);
		ImageView closeButton = new ImageView(this);
		closeButton.setImageBitmap(AZUtilities.getBitmapFromAsset(this,"close-button.png"));
		closeButton.setLayoutParams(closeButtonProperties);
		closeButton.setAdjustViewBounds(true);
		closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		closeButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				
            	// Close is ignored while the gate is closed, so the ad cannot be closed before the
            	// image is shown or while a click loads.
            	if (!loadingThread){
            		DalnoNix.trackEvent(DalnoNixInterstitialActivity.this,tag,"ad_close",jsonObject);
            		finishInterstitial();
            	}

			}
			
		});
		
		return closeButton;
		
    }
    
	/**
	 * Creating an AnimationSet for the loader animation.
	 * @return the AnimationSet object.
	 */
	private AnimationSet prepareLoaderAnimation(){
		
		AnimationSet mLoaderAnimationSet = new AnimationSet(true);
		// A half turn anticlockwise about the view's centre every second, repeated forever at
		// constant speed.
		RotateAnimation loaderAnimation = new RotateAnimation(0.0f, -180.0f,
                 Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		loaderAnimation.setDuration(1000);
		loaderAnimation.setRepeatCount(Animation.INFINITE);
		loaderAnimation.setRepeatMode(Animation.RESTART);
		mLoaderAnimationSet.addAnimation(loaderAnimation);
		mLoaderAnimationSet.setInterpolator(new LinearInterpolator());
		
		return mLoaderAnimationSet;
		
	}
	

	/**
	 * Creating an AnimationSet for the background fade-in animation.
	 * @return the AnimationSet object.
	 */
	private AnimationSet prepareBackgroundAnimation(){
		
		AnimationSet mAnimationSet = new AnimationSet(true);
		// A 300 ms fade-in of the whole root; as it starts, centerBlock is hidden so the creative
		// only appears with the slide-in.
		AlphaAnimation myAnimation = new AlphaAnimation(0.0f, 1.0f);
		myAnimation.setDuration(300);	
		mAnimationSet.addAnimation(myAnimation);
		mAnimationSet.setFillAfter(true);
		mAnimationSet.setAnimationListener(new Animation.AnimationListener(){

			public void onAnimationEnd(Animation animation) {
				animationRunning=false;	
			}

			public void onAnimationRepeat(Animation animation) {				
				
			}

			public void onAnimationStart(Animation animation) {
				centerBlock.setVisibility(View.INVISIBLE); 	
				animationRunning=true;									
			}
			
		});
		
		return mAnimationSet;
		
	}
	
	/**
	 * Method to create the slide component of the animation.
	 * @param windowHeight - will be used to determine where the slide starts.
	 * @return the relevant AnimationSet.
	 */
	private AnimationSet prepareSlideInAnimation(int windowHeight){
		
		AnimationSet mAnimationSet = new AnimationSet(true);
		TranslateAnimation slideInAnimation = new TranslateAnimation(0.0f,0.0f,windowHeight,0.0f);
		slideInAnimation.setDuration(500);	
		mAnimationSet.addAnimation(slideInAnimation);
		// Fill-after keeps the block at its final position once the slide ends.
		mAnimationSet.setFillAfter(true);
		mAnimationSet.setAnimationListener(new Animation.AnimationListener(){

			public void onAnimationEnd(Animation animation) {
				// The loader is removed once the creative is in place; a click makes it visible
				// again.
				loaderLayout.setVisibility(View.GONE);
				animationRunning=false;	
			}

			public void onAnimationRepeat(Animation animation) {				
				
			}

			public void onAnimationStart(Animation animation) {
				centerBlock.setVisibility(View.VISIBLE); 
				animationRunning=true;									
			}
			
		});
		return mAnimationSet;
		
	}
	
	/**
	 * Method to create the Animation sheet, which will be executed once the user click on the ad.
	 * @return The relevant AnimationSet.
	 */
	private AnimationSet prepareOnClickAnimation(){
	
		AnimationSet mAnimationSet = new AnimationSet(true);			
			
		// Dims the block to 20% opacity over 300 ms and holds it there behind the loader while the
		// link loads.
		AlphaAnimation myAnimation = new AlphaAnimation(1.0f, 0.2f);
		myAnimation.setDuration(300);	
		mAnimationSet.addAnimation(myAnimation);
		mAnimationSet.setFillAfter(true);
	
		return mAnimationSet;		
		
	}
    
    /**
     * AZWebViewClient class defines the web viewer that wrapped the link. This class 
     * is responsible for URLs related to Play marketplace.
     *
     */
	private class AZWebViewClient extends WebViewClient {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Redirect Play store web links to the market app.
		    if (url != null && url.startsWith("http://play.google.com/store/apps/")) {		    					        		
		        url = url.replaceFirst("http://play.google.com/store/apps/", "market://");			        
		    }
			if (url != null && url.startsWith("https://play.google.com/store/apps/")) {		    					        		
				url = url.replaceFirst("https://play.google.com/store/apps/", "market://");			        
			}
			
		                            
	        if(url != null && url.startsWith("market://")) {
	    		mCountDownTimer.cancel();
				try{
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}catch (ActivityNotFoundException e)
                {
                    url = url.replaceFirst("market://", "https://play.google.com/store/apps/");
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
				finishInterstitial();
	            return true;
	        }
	        		
	        // Any other URL loads in the hidden WebView while the timer keeps running, so a page
	        // that never reaches the store closes the ad after ten seconds.
	        return false;
	    }
		
	}     
 	
 	/**
 	 * Method will convert the input(Dp) to pixels.
 	 * @param dp - the input in Dp
 	 * @return the result amount of pixels
 	 */
	private int convertDpToPixel(int dp){
	
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi/160 and truncates; e.g. 6 dp at 320 dpi is 12 px, and 5 dp at 240
		// dpi gives 7.5, cut to 7.
		int px = (int) (dp * (metrics.densityDpi / 160f));
		return px;
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the ad only when neither the animation nor the loading is active.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		     if (!animationRunning && !loadingThread) {	
			     DalnoNix.trackEvent(DalnoNixInterstitialActivity.this, tag, "ad_close", jsonObject);
		         finishInterstitial();
		     }
		     // Back is consumed even when the ad stays open, so it never reaches the default
		     // handling.
		     return true;
		}
		// Home closes the ad while the animation or the loading is still active.
		if (keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0 && (animationRunning || loadingThread)) {
		     // Stops the WebView before closing; the key is still passed on to super.
		     myWebView.stopLoading();
		     DalnoNix.trackEvent(DalnoNixInterstitialActivity.this, tag, "ad_close", jsonObject);
		     finishInterstitial();
		}
		return super.onKeyUp(keyCode, event);
		
		
	}
		
	// Inline class to load the image without the image cache.
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    @Override
	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap bitmap = null;
	        // try-with-resources closes the stream; any failure, including a null or malformed
	        // url, is logged and leaves the bitmap null.
	        try (InputStream in = new URL(urldisplay).openStream()) {
	            bitmap = BitmapFactory.decodeStream(in);
	        } catch (Exception e) {
	        	DalnoNix.LogException(e);
	        } 
	        return bitmap;
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) {
	    	// Runs on the UI thread; the timeout is cancelled on both outcomes, and a null bitmap
	    	// closes the ad.
	    	mCountDownTimer.cancel();
	        if (result!=null){
		    	bmImage.setImageBitmap(result);    
		    	centerBlock.startAnimation(slideInAnimation);  
		    	DalnoNix.trackEvent(DalnoNixInterstitialActivity.this,tag,"ad_show",jsonObject);
		        loadingThread=false;	        	
	        } else {
				DalnoNix.Log("Error: Creativity error from AsyncTask." , 3);
	        	finishInterstitial();
	        }
	    }
	}  
	   
	@Override
	public void onStart() {
	  super.onStart();
	  if (mGaTracker!=null){
		  
			PackageManager pm = getApplicationContext().getPackageManager();
			ApplicationInfo ai;
			try {
			    ai = pm.getApplicationInfo( getPackageName(), 0);
			} catch (final PackageManager.NameNotFoundException e) {
			    ai = null;
			}
			
			// The label falls back to "(unknown)" when the package lookup fails.
			final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
		  
		  // Only tracker version 3 sends the app-view hit, carrying the label in the "&cd" field.
		  if (mVersion==3){
			  mGaTracker.send(MapBuilder.createAppView().set(
					  "&cd","Interstitial from "+applicationName).build());
		  }
	  }
	 }
	 
	@Override
	public void onStop() {
	  super.onStop();
	  
		// Puts back the handler saved in onCreate, undoing the ExceptionReporter; it stays null
		// when the analytics classes were absent, and then nothing changes.
		if (defaultExceptionHandler!=null){
			Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler); 
		}

	}
	
	private static int getStatusBarHeight(Activity mActivity) { 
		
		int result = 0;

		// Looks up the platform's status_bar_height dimension; the result stays 0 when no such id
		// is found.
		int resourceId = 
		mActivity.getResources().getIdentifier("status_bar_height", 
		"dimen", "android"); 
		if (resourceId > 0) { 
		  result = mActivity.getResources().
		  getDimensionPixelSize(resourceId); 
		} 
		  
		return result; 	

	}
	
	/**
	 * Method to finish the interstitial and finishing the activity using a transition animation of none.
	 */
	private void finishInterstitial(){
		
		finish();
        // Called right after finish with 0 for both animations, so the activity closes without a
        // transition.
        overridePendingTransition(0,0);		
		
	}
		
}
