/*
 * Decides whether to offer an app update and builds the dialog. A static state and the version
 * last answered are loaded lazily from the private "update_dat" preferences file. The dialog is
 * due while the state is "later", or when the user chose "never" for an older version than the one
 * now offered. Building the dialog switches the state to "later shown" for the rest of the
 * process, and each button saves its choice through setState.
 */
package com.valtevo.me.client_modules.android.tools;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;

public class UpdateDialogController {

	
	private static final String KEY_STATE = "update_state";
	private static final String KEY_NEVER_VERSION = "update_never_version";
	
	/**
	 * STATE_LATER_SHOWN lives only in memory; storeStatus writes it as STATE_LATER.
	 */
	private static final byte STATE_NOT_LOADED = 0;
	private static final byte STATE_NEVER = 1;
	private static final byte STATE_LATER = 2;
	private static final byte STATE_LATER_SHOWN = 3;
	
	private static final String RATING_PREFERENCES_FILE = "update_dat";

	private static byte state = STATE_NOT_LOADED;
	/**
	 * Version passed to setState by the last button press; it is only compared while the state is
	 * STATE_NEVER.
	 */
	private static int neverVersion = 0;
	
	
	
	public static boolean shouldShowDialog(Context context, int nuVersion) {
		if(state == STATE_NOT_LOADED) loadStoredStatus(context);
		
		// If "never" was chosen at version 12, offering 12 again returns false and offering 13
		// returns true. With nothing stored, the state defaults to STATE_LATER, so the first check
		// returns true.
		return (state == STATE_LATER || (state == STATE_NEVER && neverVersion < nuVersion));
	}
	
	
	private static void loadStoredStatus(Context context) {
		SharedPreferences sp = context.getSharedPreferences(RATING_PREFERENCES_FILE, Context.MODE_PRIVATE);
		state = (byte) sp.getInt(KEY_STATE, STATE_LATER);
		neverVersion = sp.getInt(KEY_NEVER_VERSION, 0);
	}
	
	
	
	private static void storeStatus(Context context) {
		SharedPreferences sp = context.getSharedPreferences(RATING_PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// Saved as "later" so the next process can offer the update again.
		editor.putInt(KEY_STATE, state == STATE_LATER_SHOWN ? STATE_LATER : state);
		editor.putInt(KEY_NEVER_VERSION, neverVersion);
		editor.commit();
	}
	
	
	public static AlertDialog getUpdateDialog(final Context context, final int updateVersion) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(ResourceTranslator.getString(context, "update_available_dialog_title"));
		builder.setCancelable(false);
		// The message resource is a format string filled in with the app name.
		builder.setMessage(String.format(context.getString(ResourceTranslator.getStringId("update_available_dialog_message")), context.getString(ResourceTranslator.getStringId("app_name"))));
		builder.setPositiveButton(ResourceTranslator.getStringId("update_dialog_button_update_now") , new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {						
				// Choosing to update also stores "later", so the dialog can come back on a later
				// start.
				setState(context, STATE_LATER_SHOWN, updateVersion);
				
				dialog.dismiss();
				
				final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app store is available to open the link; nothing more to do here.
				}
			}
		});
		builder.setNeutralButton(ResourceTranslator.getStringId("rating_dialog_button_later"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {												
				setState(context, STATE_LATER_SHOWN, updateVersion);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(ResourceTranslator.getStringId("rating_dialog_button_never"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {						
				setState(context, STATE_NEVER, updateVersion);
				
				dialog.dismiss();
			}
		});
		
		
		
		// Set as soon as the dialog is built, so shouldShowDialog returns false for the rest of
		// this process, even before a button is pressed.
		UpdateDialogController.state = STATE_LATER_SHOWN;
		
		return builder.create();
	}
	
	
	
	protected static void setState(Context context, byte nuState, int updateVersion) {
		
		state = nuState;
		// Every button stores the version, not only "never".
		neverVersion = updateVersion;
		storeStatus(context);
		
	}
	
	
	
}
