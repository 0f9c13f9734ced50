/*
 * Decides when to ask the user to rate the app and builds the prompt. All state is static: a start
 * counter and a dialog mode are loaded from the private "rating_data" preferences file on first
 * use, and the counter is increased once per process. The prompt is due when the mode is still
 * "show" and the counter is a multiple of NUMBER_OF_STARTS_UNTIL_RATING plus one. Each dialog
 * button records a new mode, which is written back together with the counter.
 */
package com.valtevo.me.client_modules.android.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;

public class RatingDialogController {

	private static final String RATING_PREFERENCES_FILE = "rating_data";
	private static final String STORE_KEY_START_COUNT = "rating_startcount";
	private static final String STORE_KEY_RATING_MODE = "rating_mode";
	
	/**
	 * Dialog modes; MODE_RATING_SHOW is the default when nothing is stored.
	 */
	private static final byte MODE_RATING_SHOW = 1;
	private static final byte MODE_RATING_NEVER = 2;
	private static final byte MODE_RATING_ALREADY_SHOWN = 4;
	private static final byte MODE_RATING_RATED = 8;
	
	/**
	 * -1 marks a counter not yet loaded from preferences.
	 */
	private static int startCount = -1;
	/**
	 * Keeps the counter from rising more than once per process, even if shouldDisplayRatingDialog
	 * is called repeatedly.
	 */
	private static boolean wasStartCountIncreased = false;
	/**
	 * -1 until loadStartCount reads it; storeStartCount persists it along with the counter.
	 */
	private static byte modeRatingDialog = -1;
	private static Intent marketIntent = null;
	
	
	public static AlertDialog getMarketRateDialog(final Activity activity, int id) {
		
		if(marketIntent == null) {
			// Built once from the application context and reused by later dialogs.
			marketIntent = getMarketIntent(activity.getApplicationContext());
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);			
		builder.setMessage(ResourceTranslator.getStringId("rating_dialog_message"));
		// Not cancelable, so the dialog closes through one of the three buttons, and each of them
		// records a mode.
		builder.setCancelable(false);
		builder.setPositiveButton(ResourceTranslator.getStringId("rating_dialog_button_rate_now") , new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {						
				// Recorded before leaving for the store, so the prompt stays off even if the store
				// cannot be opened.
				setRatingDialogMode(activity.getApplicationContext(), MODE_RATING_RATED);
				
				dialog.dismiss();
				
				try {
					activity.startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					Log.w(AndroidSettings.LOG_TAG, "Rating: no activity found to open the market link", e);
				}
				
				PushPluginController.instance().getAnalyticsReporter().reportButtonClicked("rat_prompt_now");
			}
		});
		builder.setNeutralButton(ResourceTranslator.getStringId("rating_dialog_button_later"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {												
				// storeStartCount saves this mode as "show" so the user is asked again on a later
				// start, while the in-memory mode keeps the prompt from returning in this process.
				setRatingDialogMode(activity.getApplicationContext(), MODE_RATING_ALREADY_SHOWN);
				
				dialog.dismiss();
				
				PushPluginController.instance().getAnalyticsReporter().reportButtonClicked("rat_prompt_later");
			}
		});
		builder.setNegativeButton(ResourceTranslator.getStringId("rating_dialog_button_never"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {						
				setRatingDialogMode(activity.getApplicationContext(), MODE_RATING_NEVER);
				
				dialog.dismiss();
				
				PushPluginController.instance().getAnalyticsReporter().reportButtonClicked("rat_prompt_never");
			}
		});
		
		return builder.create();
	}
	
	
	public static boolean shouldDisplayRatingDialog(Context context) {
		if(modeRatingDialog < 0) {
        	// Loading here sets modeRatingDialog; the counter it returns is read later through
        	// getStartCount.
        	loadStartCount(context);
        }
		if(wasStartCountIncreased == false) {
			increaseStartCount(context);
		}
		
		// With NUMBER_OF_STARTS_UNTIL_RATING set to 4, counts 2 to 4 skip and 5, 10 and 15 show; a
		// value of -1 disables the prompt, and 0 makes every start eligible because any count % 1
		// is 0.
		return modeRatingDialog == MODE_RATING_SHOW && PluginOptions.NUMBER_OF_STARTS_UNTIL_RATING > -1
				&& (getStartCount(context) % (PluginOptions.NUMBER_OF_STARTS_UNTIL_RATING + 1)) == 0;
	}
	
	
	private static void increaseStartCount(Context context) {
		wasStartCountIncreased = true;
		// With nothing stored, the count starts at 1, so the first run stores 2.
		setStartCount(context, getStartCount(context)+1);
	}
	
	private static void setRatingDialogMode(Context context, byte mode) {
		modeRatingDialog = mode;
		// Rewrites the current counter so that the new mode is persisted in the same commit.
		storeStartCount(context, getStartCount(context));

		Log.d(AndroidSettings.LOG_TAG, "Rating: setRatingDialogMode() - mode: " + modeRatingDialog);
	}
	
	private static Intent getMarketIntent(Context context) {
		// Points at the app's own store page, found by its package name.
		final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		final Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
		
		return marketIntent;
	}
	
	
	private static void storeStartCount(Context context, int count) {
		SharedPreferences sp = context.getSharedPreferences(RATING_PREFERENCES_FILE, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(STORE_KEY_START_COUNT, count);
		
		//if rating was postponed, it is stored as "show" so the user gets asked again on a later start.
		if(modeRatingDialog == MODE_RATING_ALREADY_SHOWN) {
			editor.putInt(STORE_KEY_RATING_MODE, MODE_RATING_SHOW);			
		} else {
			editor.putInt(STORE_KEY_RATING_MODE, modeRatingDialog);
		}
		editor.commit();
	}
	
	private static void setStartCount(Context context, int count) {		
		startCount = count;
		storeStartCount(context, startCount);
	}

	private static synchronized int getStartCount(Context context) {
		if(startCount < 0) {
			startCount = loadStartCount(context);
		}

		return startCount;
	}

	private static int loadStartCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(RATING_PREFERENCES_FILE, Context.MODE_PRIVATE);
		
		// Defaults to 1 when no count was ever stored.
		int startCount =  sp.getInt(STORE_KEY_START_COUNT, 1);
		
		// Reading the mode here is a side effect that both getStartCount and
		// shouldDisplayRatingDialog rely on.
		modeRatingDialog = (byte)sp.getInt(STORE_KEY_RATING_MODE, MODE_RATING_SHOW);

		Log.d(AndroidSettings.LOG_TAG, "Rating: loadStartCount() - mode: " + modeRatingDialog + ", starts: " + startCount);

		return startCount;
	}
}
