/*
 * Base class for the app's Android screens: it keeps a static list of open screens, adds the
 * plugin header and footer, builds dialogs by id, takes picture and login results, and can track
 * the compass. onCreate is final and runs preOnCreate, the subclass's doOnCreate, then
 * postOnCreate, which adds the header and footer before it calls the superclass onCreate. A static
 * shutDown flag set by startShutDown is checked in onCreate, onResume and onPause, so each screen
 * finishes itself as it reaches one of them. When a plugin callback receiver is set, lifecycle,
 * key and dialog events are forwarded to it.
 */
package com.valtevo.me.client_modules.android.gui_client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import com.valtevo.me.client_modules.android.ValtevoApplication;
import com.valtevo.me.client_modules.android.AndroidLocalizationHandler;
import com.valtevo.me.client_modules.android.gui_client.accessibility.AccessibilityGateway;
import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.CommentDialog;
import com.valtevo.me.client_modules.android.gui_client.input_form.FormDialog;
import com.valtevo.me.client_modules.android.gui_client.input_form.PictureSourceSelectDialog;
import com.valtevo.me.client_modules.android.gui_client.input_form.PostSession;
import com.valtevo.me.client_modules.android.gui_client.map_screen.MapScreenIntentFactory;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.OverviewScreen;
import com.valtevo.me.client_modules.android.gui_client.social.ValtevoLoginDialog;
import com.valtevo.me.client_modules.android.gui_client.social.FacebookLoginDialog;
import com.valtevo.me.client_modules.android.plugin.ValtevoControlActivity;
import com.valtevo.me.client_modules.android.plugin.IFooter;
import com.valtevo.me.client_modules.android.plugin.IHeader;
import com.valtevo.me.client_modules.android.plugin.IPluginActivityCallbackReceiver;
import com.valtevo.me.client_modules.android.plugin.PluginControl;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.android.service.Logger;
import com.valtevo.me.client_modules.android.service.ScreenOnOffReceiver;
import com.valtevo.me.client_modules.android.tools.Animator;
import com.valtevo.me.client_modules.android.tools.Toaster;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.social.ISocialErrorNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ValtevoActivity extends ValtevoControlActivity implements SensorEventListener {
	
	static {
		// Registered once, when the class loads. Leaving state 0 marks the app as not in the
		// foreground and raises the awake state to at least 1 (awake 0 becomes 1, awake 2 stays
		// 2); returning to 0 marks it foreground and resets awake to 0. The service is told only
		// when AUTO_STOP_BACKEND is set.
		foreGroundController.addForegroundListener(new ValtevoForegroundController.IForegroundListener() {
			@Override
			public void handleForegroundStateChanged(byte oldState, byte nuState) {
				if (oldState == 0 && nuState != 0) {
					GuiServiceConfiguration.foreground = false;
					GuiServiceConfiguration.setAwakeState((byte) Math.max(GuiServiceConfiguration.getAwakeState(), 1));
				} else if (oldState != 0 && nuState == 0) {
					GuiServiceConfiguration.foreground = true;
					GuiServiceConfiguration.setAwakeState((byte) 0);
				}
				if (PluginOptions.AUTO_STOP_BACKEND) {
					ValtevoService.configurationUpdated();
				}
			}
		});
	}

	/**
	 * Ids for showDialog. onCreateDialog builds the login select, input form, picture source and
	 * comment dialogs itself; any other id goes first to the plugin callback receiver and then to
	 * createDialog.
	 */
	public static final int DIALOG_ID_COMMENT_FORM = 768, 
			DIALOG_ID_COMPASS_CALIBRATION = 769,
			DIALOG_ID_FACEBOOK_LOGIN = 906, 
			DIALOG_ID_FACEBOOK_LOGIN_WEB_VIEW = 911, 
			DIALOG_ID_LOGIN_SELECT = 907, 
			DIALOG_ID_VALTEVO_LOGIN = 908, 
			DIALOG_ID_INPUT_FORM = 909, 
			DIALOG_ID_PIC_SOURCE_SELECT = 910;

	/**
	 * Request codes matched in onActivityResult.
	 */
	public static final int REQUEST_CODE_PICTURE_GALLERY = 525,
			REQUEST_CODE_PICTURE_CAMERA = 526,
			REQUEST_CODE_FACEBOOK_SINGLE_SIGN_ON = 527;

	/**
	 * Shared by every screen. Once true, each screen finishes itself in onCreate, onResume or
	 * onPause; onDestroy clears it again when the last screen is finishing.
	 */
	private static boolean shutDown = false;
	protected IFooter footer;
	protected IHeader header;
	protected View headerView;
	
	/**
	 * Filled by preOnCreate and emptied by onDestroy; every access that reads an element
	 * synchronizes on the list itself. Index 0 is the oldest registered screen.
	 */
	private static ArrayList<Activity> openActivities = new ArrayList<Activity>();
	
	/**
	 * Last compass bearing after rounding down to the granularity step, shared by all screens.
	 */
	private static float bearing = 0;
	private static boolean compassActive = false;
	private SensorManager sensorManager;
	
	/**
	 * The notificator is shut down before the flag is set, then this screen finishes; the other
	 * screens finish as they pass through their own lifecycle checks.
	 */
	protected void startShutDown() {
		if (Notificator.instance() != null) {
			Notificator.instance().shutDown();
		}
		shutDown = true;
		finish();
	}
	
	@Override
	protected void onResume() {
		// The plugin layout is applied before super.onResume, so the screen is restyled each time
		// it returns.
		PluginControl.applyLayout(this);
		if (header != null) {
			header.onResume();
		}
		if (footer != null) {
			footer.onResume();
		}
		// The notifier is replaced on every resume. Errors go to the static handleFacebookError,
		// which toasts on the oldest open screen and not necessarily on this one.
		PushPluginController.instance().getSocialController().setSocialNotifier(new ISocialErrorNotifier() {
			@Override
			public void notifyError(byte errorCode, String optionalMessage) {
				handleFacebookError(errorCode, optionalMessage);
			}
		});
		super.onResume();
		// Only subclasses that return true from listenForOrientation get sensor events; onPause
		// unregisters them each time.
		if (listenForOrientation()) {
			startSensoring();
		}
		if (PluginOptions.getCallbackReceiver() != null) {
			PluginOptions.getCallbackReceiver().handleActivityResumed(this);
		}
		// Checked last, so the callback receiver still sees the resume before the screen finishes.
		if (shutDown) {
			finish();
		}
	}
	
	/**
	 * Set by the first preOnCreate; until then playClickSound has no effect.
	 */
	private static AudioManager audioManager;
	public static void playClickSound() {
		// Sound effects are played on the main thread; from any other thread the method posts
		// itself to the main looper and runs this check again there.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (audioManager != null) {
				 audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
			}
		} else {
			Handler h = new Handler(Looper.getMainLooper());
			h.post(new Runnable() {
				@Override
				public void run() {
					playClickSound();
				}
			});
		}
	}
	
	protected boolean listenForOrientation() {
		return false;
	}
	
	private void startSensoring() {
		// The first orientation sensor is used. If there is none, nothing registers and
		// compassActive keeps its previous value; stopSensoring does not clear it.
		List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if (sensorList.size() > 0) {
			 Sensor s =  sensorList.get(0);
			compassActive = true;
			sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The receiver's result and the superclass's are combined with a short-circuit OR, so when
		// the receiver returns true the superclass never sees the key.
		boolean ret = false;
		if (PluginOptions.getCallbackReceiver() != null) {
			ret = PluginOptions.getCallbackReceiver().handlePostOnKeyDown(this, keyCode, event);
		}
		// When logging is on, pressing C opens the compass calibration dialog.
		if (Logger.ENABLE_LOGGING && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_C) {
			showDialog(DIALOG_ID_COMPASS_CALIBRATION);
		}
		return ret || super.onKeyDown(keyCode, event);
	}

	/**
	 * Error code 2 shows nothing, 1 shows the given message, 3 shows the localized
	 * too_far_away_to_checkin text, and any other code shows a fixed English text. Nothing is
	 * shown while no screen is registered.
	 */
	protected static void handleFacebookError(byte errorCode, String optionalMessage) {
		synchronized (openActivities) {
			if (openActivities.size() > 0) {
				Activity toastTarget = openActivities.get(0);
				if (errorCode != 2) {
					if (errorCode == 1) {
						showToast(toastTarget, optionalMessage);
					} else if (errorCode == 3) {
						showToast(toastTarget, ResourceTranslator.getString(toastTarget, "too_far_away_to_checkin"));
					} else {
						showToast(toastTarget, "Unexpected error when communicating with Facebook. Please retry.");
					}
				}
			}
		}
	}
	private static void showToast(Activity a, String message) {
		// runOnUiThread lets this be called from any thread.
		a.runOnUiThread(new Toaster(a, message, true));
	}

	/**
	 * Final, so subclasses add dialogs through createDialog or the callback receiver. The input
	 * and comment forms are removed on cancel or dismiss, so the next showDialog builds a fresh
	 * dialog instead of reusing the cached one.
	 */
	@Override
	protected final Dialog onCreateDialog(int id) {
		Dialog ret = null;
		if (id == DIALOG_ID_LOGIN_SELECT) {
			ret = new LoginSelectDialog(this);
		} else if (id == DIALOG_ID_INPUT_FORM) {
			ret = new FormDialog(this);
			ret.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					formDialogDone();
				}
			});
			ret.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					formDialogDone();
				}
			});
		} else if (id == DIALOG_ID_PIC_SOURCE_SELECT) {
			ret = new PictureSourceSelectDialog(this);
		} else if (id == DIALOG_ID_COMMENT_FORM) {
			ret = new CommentDialog(this);
			ret.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(DIALOG_ID_COMMENT_FORM);
				}
			});
			ret.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_ID_COMMENT_FORM);
				}
			});
			
		} else {
			IPluginActivityCallbackReceiver callbackReceiver = PluginOptions.getCallbackReceiver();
			if (callbackReceiver != null) {
				ret = callbackReceiver.handleOnCreateDialog(this, id);
				// A non-null dialog from the receiver wins; null falls through to createDialog.
				if (ret != null) {
					return ret;
				}
			}
			ret = createDialog(id);
		}
		return ret;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery results carry the picture as a Uri in the intent data.
		if (requestCode == REQUEST_CODE_PICTURE_GALLERY && resultCode == RESULT_OK) {
			PostSession.setPicture(this, data.getData());
		} else if (requestCode == REQUEST_CODE_PICTURE_CAMERA && resultCode == RESULT_OK) {
			// With hasPicTakeBug the camera's bitmap is read from the "data" extra. Otherwise the
			// default temporary file is used, or the fallback path when the default file does not
			// exist; the fallback is not checked for existence.
			if (PictureSourceSelectDialog.hasPicTakeBug()) {
				PostSession.setPicture(this, (Bitmap)data.getExtras().get("data"));
			} else {
				File f = new File(PictureSourceSelectDialog.getDefaultTmpFilePath());
				if (!f.exists()) {
					f = new File(PictureSourceSelectDialog.getFallbackTmpFilePath());
				}
				PostSession.setPicture(this, Uri.fromFile(f));
			}
		} else if (requestCode == REQUEST_CODE_FACEBOOK_SINGLE_SIGN_ON) {
			// Every result code, including a cancel, is passed on for the login dialog to
			// interpret.
			FacebookLoginDialog.interpretSsoResult(this, resultCode, data);
		}
		// The superclass is called after every branch, whether or not the request code matched.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Overridable hook, run on both cancel and dismiss of the input form.
	 */
	protected void formDialogDone() {
		removeDialog(DIALOG_ID_INPUT_FORM);
	}
	
	public void closeMe() {
		closeMe(this);
	}
	
	public static void closeMe(Activity a) {
		// A key-down and a key-up are sent. They pass through onKeyDown, so the callback receiver
		// and subclass handling see them like a real back press, which finishes on the key-up.
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(keyEvent);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Before its window is shown (a first onResume) nothing tracks the key-up, and a focused
		// view may take the key: the screen closes all the same.
		if (!a.isFinishing()) {
			a.finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The language key is read again and the string provider switched before the superclass
		// handles the change, so views rebuilt afterwards get the new language.
		DefaultOptions.LANGUAGE = (short)new AndroidLocalizationHandler().getLanguageKey(null);
		((StringProvider)StringProvider.instance()).switchToLanguage(DefaultOptions.LANGUAGE, false);
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Called by onCreateDialog for ids that neither it nor the callback receiver builds. The two
	 * Facebook variants differ only in the third constructor argument, true for the web view one.
	 * Ids not known here get a generic alert dialog.
	 */
	protected Dialog createDialog(int id) {
		Dialog ret;
		if (id == DIALOG_ID_FACEBOOK_LOGIN) {
			ret = new FacebookLoginDialog(this, true, false);
			ret.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_ID_FACEBOOK_LOGIN);
				}
			});
		} else if (id == DIALOG_ID_FACEBOOK_LOGIN_WEB_VIEW) {
			ret = new FacebookLoginDialog(this, true, true);
			ret.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_ID_FACEBOOK_LOGIN_WEB_VIEW);
				}
			});
		} else if (id == DIALOG_ID_VALTEVO_LOGIN) {
			ret = new ValtevoLoginDialog(this);
		} else if (id == DIALOG_ID_COMPASS_CALIBRATION) {
			Dialog compassDialog = new CompassCalibrationDialog(this);
			compassDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_ID_COMPASS_CALIBRATION);
					// The header's compass warning is hidden only when calibration ended with an
					// OK result.
					if (((CompassCalibrationDialog)dialog).dialogResultOk() && header != null) {
						header.hideCompassWarning();
					}
				}
			});
			ret = compassDialog;
		} else {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage("Sorry," + 
					" a pretty weird error occurred!" +
					" Please retry!");
			ret = b.create();
		}
		return ret;
	}
	
	@Override
	protected void onPause() {
		// Unlike onResume, the superclass runs first here; sensors are unregistered even if they
		// were never registered.
		super.onPause();
		if (PluginOptions.getCallbackReceiver() != null) {
			PluginOptions.getCallbackReceiver().handleActivityPaused(this);
		}
		if (header != null) {
			header.onPause();
		}
		if (footer != null) {
			footer.onPause();
		}
		stopSensoring();

		if (shutDown) {
			finish();
		}
	}
	
	private void stopSensoring() {
		sensorManager.unregisterListener(this);
	}
	
	protected void fbLogOut() {
		PushPluginController.instance().getSocialController().fbLogout();
		// createInstance is called before CookieManager is used. The call after it removes every
		// WebView cookie of the app, not only those of Facebook.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		PluginOptions.getMenuDecorator().preAddMenuItems(menu, this);
		fillMenu(menu);
		PluginOptions.getMenuDecorator().postAddMenuItems(menu, this);
		return menu.size() > 0;
	}
	
	@Override
	public void onLowMemory() {
		System.err.println("[VALTEVO]: I'm running out of memory! Trying to release some stuff...");
		PushPluginController.instance().lowOnMemory();
		super.onLowMemory();
	}
	
	public static void registerAsOpenScreen(Activity a) {
		synchronized (openActivities) {
			openActivities.add(a);
		}
	}
	
	public static void registerAsClosedScreen(Activity a) {
		synchronized (openActivities) {
			openActivities.remove(a);
		}
	}
	
	/**
	 * Raised in the static preOnCreate, so also for activities that only call that method, and
	 * lowered in finalize; it is used only in the log line.
	 */
	private static int instances = 0;
	
	@Override
	protected void finalize() throws Throwable {
		instances--;
		Log.d("Valtevo", "[ValtevoActivity] finalizing. Now " + instances + " instances.");
		super.finalize();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered first, so the list count in the shutdown check below no longer includes
		// this screen.
		registerAsClosedScreen(this);
		super.onDestroy();
		if (PluginOptions.getCallbackReceiver() != null) {
			PluginOptions.getCallbackReceiver().handleActivityDestroyed(this);
		}
		if (header != null) {
			header.cleanUp();
		}
		header = null;
		headerView = null;
		if (footer != null) {
			footer.cleanUp();
		}
		footer = null;
		// The flag is cleared once the last screen (task root, or no screen left in the list) is
		// really finishing, so a later launch starts normally.
		if (shutDown && (isTaskRoot() || openActivities.size() <= 0)) {
			if (isFinishing()) {
				shutDown = false;
			}
		}
	}
	
	public static boolean oneOrMoreOpenActivities() {
		return openActivities.size() > 0;
	}
	
	/**
	 * Restarts the newest registered screen's own intent with CLEAR_TOP, which closes the screens
	 * above it in the task; the flag stays on that stored intent. Returns false when no screen is
	 * registered.
	 */
	public static boolean revertToLastOpenActivity(Context c) {
		boolean ret;
		if (openActivities.size() < 1) {
			ret = false;
		} else {
			synchronized (openActivities) {
				Intent intent = openActivities.get(openActivities.size() - 1).getIntent();
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				c.startActivity(intent);
				ret = true;
			}
		}
		return ret;
	}

	protected abstract void doOnCreate(Bundle savedInstanceState);
	
	protected abstract void fillMenu(Menu menu);
	
	/**
	 * Final so that registration, layout and header/footer setup always wrap the subclass's
	 * doOnCreate.
	 */
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		preOnCreate(savedInstanceState);
		doOnCreate(savedInstanceState);
		postOnCreate(savedInstanceState);
	}
	
	protected void preOnCreate(Bundle savedInstanceState) {
		preOnCreate(this);
	}
	
	/**
	 * Static so that activities outside this hierarchy can register and set up the same way. The
	 * package name and accessibility are set again on every call.
	 */
	public static void preOnCreate(Activity a) {
		registerAsOpenScreen(a);
		PluginControl.applyLayout(a);
		PluginControl.applyBrandingSpecifics(a);
		DefaultOptions.PACKAGE_NAME = a.getApplication().getPackageName();
		AccessibilityGateway.init(a.getApplicationContext());
		if (audioManager == null) {
			audioManager = (AudioManager) a.getSystemService(AUDIO_SERVICE);
		}
		instances++;

	}
	
	/**
	 * The layout built in doOnCreate must contain the header_spacer and footer_spacer frames,
	 * since the views are added into them by resource name.
	 */
	protected void postOnCreate(Bundle savedInstanceState) {
		header = PluginOptions.getHeaderFactory().createHeader(this);
		if (header != null) {
			headerView = header.getView();
			((FrameLayout)findViewById(ResourceTranslator.getWidgetId("header_spacer"))).addView(headerView);
			// Header button 2 opens the map screen with pickFakePos set.
			header.showButton((byte) 2, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mapIntent = MapScreenIntentFactory.createMapScreenIntent(getBaseContext());
					mapIntent.putExtra("pickFakePos", true);
					startActivity(mapIntent);
				}
			});
		}
		
		footer = PluginOptions.getFooterFactory().createFooter(this);
		if (footer != null) {
			((FrameLayout)findViewById(ResourceTranslator.getWidgetId("footer_spacer"))).addView(footer.getView());
		}
		
		Animator.instance().start();
		
		// The superclass onCreate runs only after the header and footer are in place, and before
		// the callback receiver is told.
		super.onCreate(savedInstanceState);
		
		if (PluginOptions.getCallbackReceiver() != null) {
			PluginOptions.getCallbackReceiver().handleActivityCreated(this);
		}
		
		// The sensor manager is first set here, so onResume depends on onCreate having completed
		// before it starts the sensors.
		this.sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
		ScreenOnOffReceiver.instance().registerIfNecessary(this);
		if (shutDown) {
			finish();
		}
	}

	/**
	 * Finishes every registered screen except OverviewScreen instances. finish does not remove
	 * entries at once; they leave the list later in onDestroy, so the loop's indexes stay valid.
	 */
	public static void returnToMainDeck() {
		synchronized (openActivities) {
			for (int i = 0; i < openActivities.size(); i++) {
				if (!(openActivities.get(i) instanceof OverviewScreen)) {
					openActivities.get(i).finish();
				}
			}
		}
	}
	
	public static void closeAllActivities() {
		synchronized (openActivities) {
			for (int i = 0; i < openActivities.size(); i++) {
				openActivities.get(i).finish();
			}
		}
		// The animator is stopped only after all screens are told to finish.
		Animator.instance().end();
	}
	
	public static void closeAllButMe(Activity a) {
		synchronized (openActivities) {
			for (int i = 0; i < openActivities.size(); i++) {
				Activity nowAc = openActivities.get(i);
				if (nowAc != a) {
					nowAc.finish();
				}
			}
		}
		Animator.instance().end();
	}
	
	/**
	 * Uses the oldest open screen's application context, falling back to the application's own
	 * when no screen is registered.
	 */
	public static Context getAppContext() {
		Context result = null;
		synchronized (openActivities) {
			if (openActivities.size() > 0) {
				result = openActivities.get(0).getApplicationContext();
			}
		}
		if (result == null) {
			result = ValtevoApplication.getAppContext();
		}
		return result;
	}
	
	@Override
	protected void onStop() {
		// The receiver is told before the superclass stops the screen.
		if (PluginOptions.getCallbackReceiver() != null) {
			PluginOptions.getCallbackReceiver().handleActivityStopped(this);
		}
		super.onStop();
	}

	@Override
	public void onAccuracyChanged(Sensor s, int accuracy) {
		// not interested in that
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float granularity = getDesiredCompassGranularity();
		float rawBearing = event.values[0];
		// Rounds down to a multiple of the granularity: with 20, a raw 47.3 gives int(2.365) × 20
		// = 40, so 59.9 still gives 40 and only 60 changes the bearing. bearingChanged runs before
		// bearing is updated, so getBearing inside it still returns the previous value.
		float f = ((int)(rawBearing / granularity)) * granularity;
		if (f != bearing) {
			bearingChanged(event);
			bearing = f;
		}
		if (header != null) {
			// Accuracy 0 or less is treated as unreliable and shows the header's calibration
			// warning.
			header.compassNeedsCalibration(compassActive && event.accuracy <= 0);
		}
	}
	
	protected float getDesiredCompassGranularity() {
		return 20;
	}
	
	protected void bearingChanged(SensorEvent event) {
		// may be overridden...
	}
	
	public static float getBearing() {
		return bearing;
	}
	
	public static boolean isCompassActive() {
		return compassActive;
	}

	/**
	 * Resolves the resource id by name through ResourceTranslator, then loads the string.
	 */
	protected String getString(String resourceName) {
		return getResources().getString(ResourceTranslator.getStringId(resourceName));
	}
}
