/*
 * Shows a web page inside an activity, choosing what to load from the launching intent's extras:
 * either a plain URL, or a URL taken from an action of a pushed event that is looked up on a
 * background thread. Two static callback objects, a page client and a chrome client, report page
 * starts, finishes, titles and progress back to the activity. They do so only while it is resumed,
 * because onResume registers it with them and onPause clears it. After a load, the intent extras
 * are rewritten to resume mode so a later onResume keeps the current page. A zoom overlay row
 * fades in on touch, and a handler-driven runnable fades it out once an expiry time has passed.
 */
package com.valtevo.me.client_modules.android.gui_client;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ZoomControls;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.service.Logger;
import com.valtevo.me.client_modules.android.tools.AqLog;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.shared.events.Action;
import com.valtevo.me.shared.events.ActionList;
import com.valtevo.me.shared.events.UrlAction;

public class ValtevoBrowser extends ValtevoActivity {
	
	protected static final boolean LOGGING = true;
	
	/** button leading back to the list */
	private Button backToListButton;
	
	/**
	 * Bound to the thread that runs doOnCreate. The overlay hider and the URL loader from the
	 * fetch thread are posted through it so their view work runs on that thread.
	 */
	private Handler handler;
	
	/**
	 * Set by fillMenu and null until the menu is built, so onResume only updates its visibility
	 * once it exists.
	 */
	private MenuItem infoMenuItem;

	/** draws a progress-line */
	private static class ProgressLine extends View {
		
		/**
		 * Horizontal gradient between the two plugin progress colours, stretched over the filled
		 * share of the width only.
		 */
		private Drawable progressDrawable;
		
		/**
		 * Percentage reported by the chrome client, normally 0..100; it is not clamped here.
		 */
		private int progress = 0;
		
		public ProgressLine(Context context) {
			super(context);
			progressDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[]{PluginColors.browser_progressStart,
							  PluginColors.browser_progressEnd});
		}
		
		/**
		 * Can be called from any thread, since postInvalidate, unlike invalidate, schedules the
		 * redraw onto the UI thread.
		 */
		public void setProgress(int prog) {
			progress = prog;
			postInvalidate();
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.BLACK);
			// Black fills the whole line first, then the gradient covers the progress share of the
			// width, e.g. width 480 and progress 25 gives 480 * 0.25 = 120 pixels.
			int progWidth = (int) (((float) getWidth()) * (((float) progress) / 100.0f));
			progressDrawable.setBounds(0, 0, progWidth, getHeight());
			progressDrawable.draw(canvas);
		}
	}
	
    /**
     * Forwards page title and load progress to the browser set via setBrowserFrameToNotify; with
     * none set, events only reach the base class.
     */
    private static class MyChromeClient extends WebChromeClient {
    	
    	private ValtevoBrowser toNotify = null;
    	
    	public void setBrowserFrameToNotify(ValtevoBrowser browser) {
    		toNotify = browser;
    	}
    	
        @Override
        public void onReceivedTitle(WebView view, String title) {
        	// The field is read once so that a clear from onPause between the null check and the
        	// use cannot leave a null reference.
        	ValtevoBrowser toNotifyCopy = toNotify;
        	// A null title is skipped, so the header keeps showing its previous title.
        	if(toNotifyCopy != null && title != null) {
        		toNotifyCopy.header.showTitle(Utilities.html2unicode(title));
        	}
        	super.onReceivedTitle(view, title);
        }
        
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	if(toNotify != null)
        		toNotify.updateProgress(newProgress);
        	super.onProgressChanged(view, newProgress);
        }
        
	}
    
    /**
     * Web view client extension handling loads and download-requests.<br> 
     * mailto- and tel-Links are handled by triggering another Activity<br>
     * Download-Requests are only logged, nothing is downloaded
     */
    private static class MyWebViewClient extends WebViewClient 
    			implements DownloadListener {
    	
    	/**
    	 * Browser to call back; it is null while the activity is paused, and then page events only
    	 * reach the base class.
    	 */
    	private ValtevoBrowser toNotify = null;
    	
    	/**
    	 * Read once in doOnCreate to decide whether the loading animation is shown at creation.
    	 */
    	private boolean shouldShowProgressIcon = false;
    	
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	Log.d("PushClient", "[ValtevoBrowser] shouldOverride: " + url);
        	// Returning true tells the WebView the URL was handled here, so mailto and tel links
        	// open another app and are not loaded. Any other URL returns false, so the WebView
        	// loads it, and the loading animation starts early. With no browser registered, every
        	// URL returns false, mailto and tel included.
        	boolean ret = false;
        	ValtevoBrowser toNotifyCopy = toNotify;
            if(toNotifyCopy != null && url.startsWith("mailto:")) {
                // ACTION_VIEW with a mailto URI lets the system choose a mail app.
                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                toNotifyCopy.startActivity(i);
                ret = true;
            } else if(toNotifyCopy != null && url.startsWith("tel:")) {
            	// ACTION_DIAL opens the dialer with the number filled in but does not place the
            	// call.
            	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
    			toNotifyCopy.startActivity(intent);
                ret = true;
            } else {
            	if(toNotifyCopy != null)
            		toNotifyCopy.showLoadingAnimation();
            }
        	
            return ret;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        	super.onLoadResource(view, url);
        }

    	public void setBrowserFrameToNotify(ValtevoBrowser browser) {
    		toNotify = browser;
    	}
			
    	/**
    	 * Page start and finish bracket the loading animation: start shows the header spinner and
    	 * progress line, finish hides them again.
    	 */
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		ValtevoBrowser toNotifyCopy = toNotify;
    		if (toNotifyCopy != null)
    			toNotifyCopy.showLoadingAnimation();
    		super.onPageStarted(view, url, favicon);
    	}
		
		@Override
        public void onPageFinished(WebView view, String url) {
			ValtevoBrowser toNotifyCopy = toNotify;
			if (toNotifyCopy != null)
				toNotifyCopy.hideLoadingAnimation();
        	super.onPageFinished(view, url);
    	}
		
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Log.d("PushClient", "[ValtevoBrowser] downloadManager for: ");
			Log.d("PushClient", "[ValtevoBrowser] * url: " + url);
			Log.d("PushClient", "[ValtevoBrowser] * userAgent: " + userAgent);
			Log.d("PushClient", "[ValtevoBrowser] * contentDisposition: " + contentDisposition);
			Log.d("PushClient", "[ValtevoBrowser] * mimeType: " + mimetype);
			Log.d("PushClient", "[ValtevoBrowser] * contentLength: " + contentLength);
		}
    }
    
    /**
     * Created once per activity instance and kept across pause and resume; their link back to this
     * activity is set in onResume and cleared in onPause.
     */
    private MyWebViewClient webViewClient = new MyWebViewClient();
    private MyChromeClient webChromeClient = new MyChromeClient();
    
    /**
     * Holds the progress line; the container's visibility, not the line's, is toggled to show and
     * hide progress.
     */
    private FrameLayout progressContainer;
    private ProgressLine progressLine;
    
	/**
	 * Values for the LOAD_MODE_KEY byte extra. A missing mode together with a URL extra means
	 * simple URL mode. RESUME is written by setIntentToResume after a load so a later onResume
	 * does not load again.
	 */
	public static final byte LOAD_MODE_SIMPLE_URL = 0;
	public static final byte LOAD_MODE_URL_ACTION = 1;
	public static final byte LOAD_MODE_RESUME = 4;
	
	/**
	 * Extra keys read by onResume. Only the mode, info, history and password entries are written
	 * back by setIntentToResume.
	 */
	public static final String URL_KEY = "url";
	public static final String LOAD_MODE_KEY = "loadMode";
    public static final String RESUME_BUNDLE_KEY = "resumeBundle";
	public static final String SIMPLE_URL_ALLOW_HISTORY = "allowHistory";
	public static final String SIMPLE_URL_SAVE_PASSWORD = "savePassw";
	public static final String URL_ACTION_SERVICE_ID = "actionServiceID";
	public static final String URL_ACTION_EVENT_ID = "actionEventID";
	public static final String URL_ACTION_ACTION_INDEX = "actionIndex";
	public static final String SHOW_INFO_ITEM = "info";
	
	/**
	 * this is the WebView itself
	 */
	private WebView webView;
    
    /**
     * Wall-clock milliseconds before which the overlay row stays visible. Zoom taps push it 2000
     * ms ahead, touches and drags 1000 ms, and overlayHider re-posts itself until this time has
     * passed.
     */
    private long overlayHideTime = 0;
    
    /**
     * Read from the extras in URL-action mode; together with the two fields below it is used by
     * the fetch thread.
     */
    private long urlServiceID;
    /** ID of the event whose url-actions are loaded. */
    private String urlEventID;
    /** action within the event whose url is to be used. */
    private int urlActionIndex = 0;
    
    /**
     * When false, back keys leave the activity instead of stepping back through the page history.
     */
    private boolean allowHistory = true;
    /**
     * Written to the WebView settings in simple URL mode and carried into the resume extras.
     */
    private boolean savePassword = true;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceTranslator.getLayoutId("aq_browser"));
        
        // The progress line is built in code and placed into the layout's spacer, filling it.
        progressLine = new ProgressLine(this);
        progressContainer = (FrameLayout) findViewById(ResourceTranslator.getWidgetId("progress_spacer"));
        progressContainer.addView(progressLine,
        		new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
        				FrameLayout.LayoutParams.FILL_PARENT));
        
        backToListButton = (Button) findViewById(ResourceTranslator.getWidgetId("but_back"));
        backToListButton.setBackgroundResource(android.R.drawable.btn_default_small);
        backToListButton.setCompoundDrawablesWithIntrinsicBounds(ResourceTranslator.getDrawable(this, "aq_back_to_list"), null, null, null);
        backToListButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				backButtonClicked();
			}});
        
        // Created before anything can post to it, since both overlayHider and the URL fetch thread
        // depend on it.
        handler = new Handler();
        
        // The overlay row starts hidden; showOverlayRow fades it in on the first touch.
        findViewById(ResourceTranslator.getWidgetId("overlay_row")).setVisibility(View.GONE);
        
        webView = new WebView(this) ;
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // A view's state is saved only when it has an ID, so the fixed ID and setSaveEnabled let
        // the WebView take part in instance-state saving.
        webView.setId(123234345);
        webView.setSaveEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        // JavaScript runs, but scripts may not open windows, and the cache is bypassed so each
        // load fetches from the network.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        
        // prepare zoom buttons
        webView.getSettings().setSupportZoom(true);
        // Reads back the zoom setting just made, so both zoom buttons follow it.
        int showZoomButtons = webView.getSettings().supportZoom() ? 
        		View.VISIBLE : View.GONE;
        findViewById(ResourceTranslator.getWidgetId("btn_zoom_out")).setVisibility(showZoomButtons);
        findViewById(ResourceTranslator.getWidgetId("btn_zoom_in")).setVisibility(showZoomButtons);
        
        ((FrameLayout)findViewById(ResourceTranslator.getWidgetId("content_spacer")))
        		.addView(webView,
        				new ViewGroup.LayoutParams(
        						ViewGroup.LayoutParams.FILL_PARENT,
        						ViewGroup.LayoutParams.FILL_PARENT));
        
        
        ImageButton zoomOut = (ImageButton) findViewById(ResourceTranslator.getWidgetId("btn_zoom_out"));
        zoomOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Each zoom tap pushes the hide time 2000 ms ahead, longer than the 1000 ms a
            	// touch gives, so the row stays up between repeated taps.
            	overlayHideTime = System.currentTimeMillis() + 2000;
            	zoomOut();
            }
        });
        ImageButton zoomIn = (ImageButton)
                findViewById(ResourceTranslator.getWidgetId("btn_zoom_in"));
        zoomIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	overlayHideTime = System.currentTimeMillis() + 2000;
            	zoomIn();
            }
        });
        
        // borrow the button backgrounds of the system zoom controls
        ZoomControls dummy = new ZoomControls(this);
        zoomOut.setBackgroundDrawable(dummy.getChildAt(0).getBackground());
        zoomIn.setBackgroundDrawable(dummy.getChildAt(1).getBackground());
        
        if(webViewClient.shouldShowProgressIcon)
			showLoadingAnimation();
        
        // The shadow runs from the light shadow colour to the same RGB at alpha 0, so an opaque
        // grey at the top becomes fully transparent grey at the bottom and blends into the
        // content.
        int[] shadowColors = new int[2];
        shadowColors[0] = PluginColors.shadowColorLight;
        int R = Color.red(shadowColors[0]);
        int G = Color.green(shadowColors[0]);
        int B = Color.blue(shadowColors[0]);
        shadowColors[1] = Color.argb(0, R, G, B);
        GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
        FrameLayout topShadow = (FrameLayout)findViewById(ResourceTranslator.getWidgetId("top_shadow"));
        topShadow.setBackgroundDrawable(shadowDrawable);
        topShadow.setMinimumHeight(PluginLayout.SHADOW_WIDTH_LIGHT);
        // Brought to front so the shadow draws above its sibling views.
        topShadow.bringToFront();
    }
    
    /**
     * Milliseconds the overlay row stays after a touch or drag before fading; OVERLAY_FADE_TIME
     * below is the length of each fade.
     */
    private static final int OVERLAY_REHIDE_DELAY = 1000;
    
    private static final int OVERLAY_FADE_TIME = 450;
    
    /**
     * Re-posts itself until overlayHideTime has passed, so later touches that move the time ahead
     * delay the fade without cancelling anything. E.g. with hide time 5000 and now 4200 it
     * re-posts after 801 ms, and the +1 makes the next run land past the deadline. Once past, it
     * starts the fade-out and removes any other queued copies of itself, since each touch queues
     * one.
     */
    private Runnable overlayHider = new Runnable() {

    	public void run() {
    		long systemTime = System.currentTimeMillis();
    		if(systemTime < overlayHideTime)
				handler.postDelayed(this, overlayHideTime - systemTime + 1);
    		else {
    			View v = findViewById(ResourceTranslator.getWidgetId("overlay_row"));
	    		if(v != null) {
	    			v.startAnimation(getFadeOut());
	    			v.invalidate();
	    			handler.removeCallbacks(this);
	    		}
    		}
		}};
		
	/**
	 * Builds a new 450 ms fade-in on each call; fill-after keeps the row at full opacity once it
	 * ends. The row is made visible and enabled as the fade starts, so it takes taps at once.
	 */
	private Animation getFadeIn() {
		Animation ret = new AlphaAnimation(0.0f, 1.0f);
		ret.setDuration(OVERLAY_FADE_TIME);
		ret.setFillAfter(true);
		ret.setFillEnabled(true);
		ret.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				View v = findViewById(ResourceTranslator.getWidgetId("overlay_row"));
        		if(v != null) {
        			v.setEnabled(true);
        			v.setVisibility(View.VISIBLE);
        		}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		
		return ret;
	}
	
	/**
	 * Fade-out that sets the row GONE when it ends; fill-after keeps it transparent until then.
	 */
	private Animation getFadeOut() {
		Animation ret = new AlphaAnimation(1.0f, 0.0f);
		ret.setDuration(OVERLAY_FADE_TIME);
		ret.setFillAfter(true);
		ret.setFillEnabled(true);
		ret.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				View v = findViewById(ResourceTranslator.getWidgetId("overlay_row"));
        		if(v != null) {
					// disable, so all touches are passed through to the 
					// WebView and a user doesn't have to tap twice
        			v.setEnabled(false);
        			v.setVisibility(View.GONE);
        		}
			}

		});
		return ret;
	}
	
	@Override
	protected void postOnCreate(Bundle savedInstanceState) {
		super.postOnCreate(savedInstanceState);
		header.hideButton((byte) 2);
	}

	/**
	 * The null checks cover calls made before doOnCreate has created the WebView.
	 */
	private void zoomIn() {
		if(webView != null)
    		webView.zoomIn();
	}

	private void zoomOut() {
		if(webView != null)
    		webView.zoomOut();
	}

    @Override
    protected void onResume() {

    	super.onResume();
    	
      	// Registered first, so that callbacks from the load started below reach this activity.
      	webViewClient.setBrowserFrameToNotify(this);
      	webChromeClient.setBrowserFrameToNotify(this);
    	
    	Bundle extras = getIntent().getExtras();
    	
    	// No extras only logs. A mode other than simple, or a missing URL, goes to the resume or
    	// URL-action branch; if neither of those modes matches, e.g. no mode and no URL, nothing
    	// loads. Otherwise the URL extra is loaded directly.
    	if(extras == null)
    		Logger.log("Browser was called without URL-extra!", "er");
    	else if((extras.containsKey(LOAD_MODE_KEY) &&
        		extras.getByte(LOAD_MODE_KEY, LOAD_MODE_SIMPLE_URL) != LOAD_MODE_SIMPLE_URL) ||
        		!extras.containsKey(URL_KEY)) {
        	// Resume mode loads nothing: the WebView keeps its current page, and only the password
        	// and history flags are applied again from the extras.
        	if(extras.getByte(LOAD_MODE_KEY, LOAD_MODE_SIMPLE_URL) == LOAD_MODE_RESUME) {
        		webView.getSettings().setSavePassword(
            			getIntent().getExtras().getBoolean(SIMPLE_URL_SAVE_PASSWORD, true));
    			allowHistory =
    					getIntent().getExtras().getBoolean(SIMPLE_URL_ALLOW_HISTORY, true);
        		Logger.log("[ValtevoBrowser] resuming browsing", "ve");
        	} else if(extras.getByte(LOAD_MODE_KEY, LOAD_MODE_SIMPLE_URL)
	        		== LOAD_MODE_URL_ACTION) {
        		// History is enabled and cleared so that back navigation starts at the page the
        		// action's URL opens.
        		allowHistory = true;
        		webView.clearHistory();
        		Logger.log("[ValtevoBrowser] loading url action", "ve");
        		// Missing IDs abort with a RuntimeException; a missing action index defaults to
        		// the first action.
        		if(!extras.containsKey(URL_ACTION_EVENT_ID) ||
	        	   !extras.containsKey(URL_ACTION_SERVICE_ID))
		        	throw new RuntimeException("[ValtevoBrowser]: Insufficient data" +
		        			" for obtaining email url");
		        
		    	urlServiceID = extras.getLong(URL_ACTION_SERVICE_ID);
		    	urlEventID = extras.getString(URL_ACTION_EVENT_ID);
		    	urlActionIndex = (
		    			extras.containsKey(URL_ACTION_ACTION_INDEX) ?
		    					extras.getInt(URL_ACTION_ACTION_INDEX) : 0);
		    	
		    	// Run on the handler's thread, where it loads the URL and then rewrites the intent
		    	// to resume mode. URLs that are null or shorter than 5 characters are rejected in
		    	// the constructor, and run then does nothing, e.g. "http" with 4 characters.
		    	class LoadURLSetter implements Runnable {
		    		
		    		public String url;
		    		
		    		public LoadURLSetter(String loadURL) {
		    			if(loadURL == null || loadURL.length() < 5) {
		    				AqLog.e(this, "Got an invalid URL :" + loadURL +
		    						", Loading aborted!");
		    				url = null;
		    			} else
		    				url = loadURL;
		    		}

					@Override
					public void run() {
						if(url != null && webView != null) {
							webView.loadUrl(url);
							setIntentToResume();
						}
					}
		    		
		    	}
		    		
		    	// Looks up the service, event and URL off the UI thread. Each missing piece only
		    	// logs and loads nothing, and only the final load is posted back through handler.
		    	new Thread(new Runnable() {
		    			public void run() {
		    				Log.v(AndroidSettings.LOG_TAG, "[ValtevoBrowser]: ** url-fetch-thread started ** ");
		                    IService service = PushPluginController.instance().
		                        getServiceToId(urlServiceID);
		                    if (service == null) {
		                        Log.v(AndroidSettings.LOG_TAG, "[ValtevoBrowser]: no service to ID " + urlServiceID);
		                    } else {
		                        IPushEvent event = service.getEvent(urlEventID);
		                        if (event == null) {
		                            Log.v(AndroidSettings.LOG_TAG, "[ValtevoBrowser]: no event with the given ID found: " + urlEventID);
		                        } else {
		                        	// set headline of the event
		                        	header.showTitle(event.getHeadline());
			                        // The execute action is either a list, whose elements are
			                        // indexed, or a single action wrapped as a one-element array,
			                        // where index 0 picks it.
			                        Action[] actions;
			                        // action type 3 is a list of actions
			                    	if(event.getOnExecuteAction().getActionType() == 3)
			                    		actions = ((ActionList)event.getOnExecuteAction()).getActions();
			                    	else
			                    		actions = new Action[] {event.getOnExecuteAction()};
			                    	
			                        // The index must be in range and point at a UrlAction; e.g.
			                        // index 2 on a one-element array is rejected with a log line.
			                        if (urlActionIndex < 0 || urlActionIndex >= actions.length ||
			                        		!(actions[urlActionIndex] instanceof UrlAction)) {
			                            Log.v(AndroidSettings.LOG_TAG, "[ValtevoBrowser]: invalid action at event-index: " +
			                                  urlActionIndex);
			                        } else {
				                        String url = PushPluginController.instance().getUrlToUrlAction(event, actions[urlActionIndex]);
				                        // Polls at most 5 times, 250 ms apart, so about 1.25 s at
				                        // most is spent waiting for webView. The load is posted
				                        // anyway afterwards, and LoadURLSetter checks webView
				                        // again.
				                        for(int i = 0; i < 5; i++) {
				                        	// wait for webView open
				                        	if(webView == null)
				                        		try { Thread.sleep(250); } catch(InterruptedException ie) {}
				                        	else break;
				                        }
				                        // Posted through handler so that loadUrl and the intent
				                        // rewrite run on the handler's thread, not on this fetch
				                        // thread.
				                        handler.postDelayed(new LoadURLSetter(url), 10);
			                        }
		                        }
		                    }
		    			}}).start();
        	}
        } else {
        	// Simple mode loads at once and then rewrites the intent, so returning to this
        	// activity takes the resume branch instead of reloading.
        	String url = getIntent().getExtras().getString(URL_KEY);
        	Logger.log("[ValtevoBrowser] loading simple url " + url, "ve");
        	savePassword =
        			getIntent().getExtras().getBoolean(SIMPLE_URL_SAVE_PASSWORD, true);
        	webView.getSettings().setSavePassword(savePassword);
        	allowHistory =
        			getIntent().getExtras().getBoolean(SIMPLE_URL_ALLOW_HISTORY, true);
    		webView.loadUrl(url);
    		setIntentToResume();
        }
    	
    	// A press shows the overlay and schedules its hide, and a drag keeps the hide time 1000 ms
    	// past the latest move. Returning false lets the WebView still handle the touch for
    	// scrolling and links.
    	webView.setOnTouchListener(new View.OnTouchListener() {
    	    public boolean onTouch(View v, MotionEvent event) {
    	        if(event.getAction() == MotionEvent.ACTION_DOWN) {
    	        	showOverlayRow();
    	        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
    	        	overlayHideTime = System.currentTimeMillis() + OVERLAY_REHIDE_DELAY;
    	        }
    	        return false;
    	    }
    	});
    	
    	// The menu may have been built under earlier extras, so the info item's visibility is
    	// refreshed here.
    	if(infoMenuItem != null)
    		infoMenuItem.setVisible(getIntent().getBooleanExtra(SHOW_INFO_ITEM, false));
    }

	/**
	 * Writes resume mode, the info flag read before the rewrite, and the current history and
	 * password flags into the intent, so the next onResume takes the resume branch.
	 */
	private void setIntentToResume() {
		boolean prevShowInfoItem = getIntent().getBooleanExtra(SHOW_INFO_ITEM, false);
		getIntent().getExtras().clear();
        getIntent().putExtra(LOAD_MODE_KEY, LOAD_MODE_RESUME);
		getIntent().putExtra(SHOW_INFO_ITEM, prevShowInfoItem);
    	getIntent().putExtra(SIMPLE_URL_ALLOW_HISTORY, allowHistory);
    	getIntent().putExtra(SIMPLE_URL_SAVE_PASSWORD, savePassword);
	}

	/**
	 * Each call queues another overlayHider and moves the hide time to 1000 ms from now. A running
	 * fade is cleared, and the fade-in only plays when the row is not already visible, so repeated
	 * taps do not restart it.
	 */
	protected void showOverlayRow() {
		handler.postDelayed(overlayHider, OVERLAY_REHIDE_DELAY);
		overlayHideTime = System.currentTimeMillis() + OVERLAY_REHIDE_DELAY;
		View v = findViewById(ResourceTranslator.getWidgetId("overlay_row"));
		if(v != null) {
			v.clearAnimation();
			if(v.getVisibility() != View.VISIBLE)
				v.startAnimation(getFadeIn());
			v.bringToFront();
			v.setVisibility(View.VISIBLE);
			v.invalidate();
		}
	}

	@Override
    public void fillMenu(Menu menu) {
		// The back item shares the button's click path, so it also marks the next back key as
		// leaving.
		MenuItem backItem =
			menu.add(StringProvider.instance().getString((short) 10));
		backItem.setIcon(ResourceTranslator.getDrawable(this, "aq_back_to_list"));
		backItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				backButtonClicked();
				return true;
			}});
    	
		MenuItem zoomInItem = 
			menu.add(StringProvider.instance().getString((short) 11));
		zoomInItem.setIcon(ResourceTranslator.getDrawableId("aq_plus"));
		zoomInItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				zoomIn();
				return true;
			}});
		
		MenuItem zoomoutItem =
			menu.add(StringProvider.instance().getString((short) 12));
		zoomoutItem.setIcon(ResourceTranslator.getDrawableId("aq_minus"));
		zoomoutItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				zoomOut();
				return true;
			}});
		
		// Kept in a field so onResume can update it. It opens InfoScreen through its intent and is
		// shown only when the SHOW_INFO_ITEM extra is true.
		infoMenuItem =
			menu.add(StringProvider.instance().getString((short) 4));
		infoMenuItem.setIcon(android.R.drawable.ic_menu_help);
		infoMenuItem.setVisible(getIntent().getBooleanExtra(SHOW_INFO_ITEM, false));
		infoMenuItem.setIntent(new Intent(getBaseContext(), InfoScreen.class));
    }

	@Override
	protected void onPause() {
    	// Unregisters this activity from both clients so callbacks arriving while it is paused do
    	// not touch its views.
    	webViewClient.setBrowserFrameToNotify(null);
    	webChromeClient.setBrowserFrameToNotify(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cache, form data and history are cleared before destroy, because the WebView may not be
		// used once destroyed.
		webView.clearCache(true);
		webView.clearFormData();
	    webView.clearHistory();
	    webView.clearView();
	    webView.destroy();
		super.onDestroy();
	}

	/**
	 * Set by backButtonClicked and used by the next onKeyDown, where it makes back finish the
	 * activity instead of stepping back in history.
	 */
	private boolean leaveBack = false;
	
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back or D-pad left steps back in page history only when the page can go back, history is
    	// allowed and no leave was requested; otherwise normal handling runs. D-pad right goes
    	// forward when possible. E.g. with allowHistory false, back on a page that has history
    	// still leaves.
    	WebView webViewCopy = webView;
    	boolean backToLeave = leaveBack;
    	// Cleared on every key, so a leave request applies to one key press only.
    	leaveBack  = false;
    	if (webViewCopy != null) {
        	if((keyCode == KeyEvent.KEYCODE_BACK || 
    				keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && webViewCopy.canGoBack()) {
        		if(allowHistory && !backToLeave) {
	        		webViewCopy.goBack();
	        		return true;
        		} else {
        			// force normal handling to finish activity
        			return super.onKeyDown(keyCode, event);
        		}
        	} else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && webView != null && webViewCopy.canGoForward()) {
        		webViewCopy.goForward();
        		return true;
        	}
        }
    	return super.onKeyDown(keyCode, event);
    }
    
    private void backButtonClicked() {
		leaveBack = true;
		closeMe();
	}

	/**
	 * Called by the page client on page start and URL override, and from doOnCreate; the check
	 * covers a header that is not set yet.
	 */
	public void showLoadingAnimation() {
		if(header != null) header.showLoading();
		progressContainer.setVisibility(View.VISIBLE);
	}

	public void hideLoadingAnimation() {
		if(header != null) header.showLoadingDone();
		progressContainer.setVisibility(View.GONE);
	}

	/**
	 * Called by the chrome client with values of 0..100; the line schedules its own redraw.
	 */
	public void updateProgress(int newProgress) {
		progressLine.setProgress(newProgress);
	}
}
