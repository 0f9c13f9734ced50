/*
 * Holds the state of one posting in static fields shared across screens: the chosen picture as a
 * scaled bitmap plus compressed bytes, the login type, the input form, a sending flag, a URL
 * action and a push event. Both picture setters and setLoginType call update(), which runs every
 * registered IOnUpdateListener on the caller's thread; the other setters notify no one. reset()
 * also runs once when the class loads. It drops all listeners, clears the picture, form, login
 * type and sending flag, and deletes both temp picture files, but leaves urlAction and event as
 * they were.
 */
package com.valtevo.me.client_modules.android.gui_client.input_form;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.valtevo.me.client_modules.android.AndroidPictureFactory;
import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.android.tools.Utilities;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputFieldLogin;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputForm;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputFormField;
import com.valtevo.me.shared.events.UrlAction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Static container class to store persistent values for posting.
 */
public class PostSession {

	private static ArrayList<IOnUpdateListener> onUpdateListener = new ArrayList<IOnUpdateListener>();
	private static Bitmap pictureBmp;
	private static byte[] picBytes;
	private static byte loginType;
	private static IInputForm inputForm;
	private static boolean sending;
	private static UrlAction urlAction;
	private static IPushEvent event;

	/**
	 * Public and mutable; both setPicture variants read these bounds at call time.
	 */
	public static int maxWidth = 800;
	public static int maxHeight = 800;

	static {
		reset();
	}

	public static void setPicture(Context context, Uri nuPic) {
		if (nuPic == null) {
			pictureBmp = null;
			picBytes = null;
		} else {
			InputStream fileInputStream = null;
			try {
				BitmapFactory.Options opts;
				fileInputStream = context.getContentResolver().openInputStream(nuPic);
				opts = new BitmapFactory.Options();
				// The first pass reads only the image size, so the full bitmap is not decoded just
				// to measure it.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(fileInputStream, null, opts);
				fileInputStream.close();
				// Reopened because the bounds pass has already consumed the first stream.
				fileInputStream = context.getContentResolver().openInputStream(nuPic);
				opts.inJustDecodeBounds = false;
				// Doubles until both sides fit; for example, a 3000x2000 image goes 1→2→4 for the
				// width (3000/4=750), then 2000/4=500 already fits, so it is decoded at about
				// 750x500.
				int sampling = 1;
				while (opts.outWidth / sampling > maxWidth) {
					sampling *= 2;
				}
				while (opts.outHeight / sampling > maxHeight) {
					sampling *= 2;
				}
				opts.inSampleSize = sampling;
				pictureBmp = BitmapFactory.decodeStream(fileInputStream, null, opts);
				picBytes = AndroidPictureFactory.compress(pictureBmp, false);
				// A failed compression also drops the bitmap, so a null getPictureBmp() means
				// there is no usable picture.
				if (picBytes == null)
					pictureBmp = null;
			} catch (FileNotFoundException e) {
				// The earlier picture values may remain on failure, and update() still fires
				// afterwards.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// The stream is null if the first open failed; the resulting exception is
					// swallowed here.
					fileInputStream.close();
				} catch (Exception e) {
				}
			}
		}

		update();
	}

	public static void setPicture(Activity context, Bitmap nuPic) {
		if (nuPic == null) {
			pictureBmp = null;
			picBytes = null;
		} else {
			// Rescales only when a side exceeds its bound, keeping the aspect ratio; otherwise the
			// caller's bitmap itself is stored.
			if (nuPic.getWidth() > maxWidth || nuPic.getHeight() > maxHeight) { 
				pictureBmp = Utilities.getRescaledBitampWithSameAspectRatio(nuPic, maxWidth, maxHeight);
			} else {
				pictureBmp = nuPic;
			}
			picBytes = AndroidPictureFactory.compress(pictureBmp, false);
			if (picBytes == null) {
				pictureBmp = null;
			}
		}
		
		update();
	}

	public static void setLoginType(byte nuLoginType) {
		loginType = nuLoginType;
		update();
	}

	public static void addOnUpdateListener(IOnUpdateListener nuListener) {
		synchronized (onUpdateListener) {
			onUpdateListener.add(nuListener);
		}
	}

	public static void removeOnUpdateListener(IOnUpdateListener listener) {
		synchronized (onUpdateListener) {
			onUpdateListener.remove(listener);
		}
	}

	public static void update() {
		synchronized (onUpdateListener) {
			// Listeners run while the list lock is held, so add or remove calls from other threads
			// wait until every listener has run.
			for (int i = 0; i < onUpdateListener.size(); i++) {
				onUpdateListener.get(i).dataUpdated();
			}
		}
	}

	public static void reset() {
		synchronized (onUpdateListener) {
			onUpdateListener.clear();
		}
		pictureBmp = null;
		picBytes = null;
		inputForm = null;
		loginType = 0;
		sending = false;

		// Both paths are checked because the camera may have written to either one, depending on
		// whether external storage is mounted; any failure here is only logged.
		try {
			// clean up temp pictures
			File externTmpPic = new File(PictureSourceSelectDialog.getDefaultTmpFilePath());
			if (externTmpPic.exists()) {
				externTmpPic.delete();
			}
			File fallbackTmpPic = new File(PictureSourceSelectDialog.getFallbackTmpFilePath());
			if (fallbackTmpPic.exists()) {
				fallbackTmpPic.delete();
			}
		} catch (Exception e) {
			Log.d(AndroidSettings.LOG_TAG, "[PostSession] caught exception when cleaning up tmp pics: " + e);
		}
	}

	public static byte getLoginType() {
		return loginType;
	}

	public static Bitmap getPictureBmp() {
		return pictureBmp;
	}

	public static byte[] getPicBytes() {
		return picBytes;
	}

	/**
	 * Does not call update(), and a null form leaves loginType unchanged.
	 */
	public static void setInputForm(IInputForm nuInputForm) {
		inputForm = nuInputForm;

		IInputFormField[] inputFields;

		if (nuInputForm == null) {
			inputFields = new IInputFormField[0];
		} else {
			inputFields = nuInputForm.getInputFields();
		}

		// A null field array from the form counts as zero fields.
		int fieldCount = inputFields == null ? 0 : inputFields.length;

		for (int i = 0; i < fieldCount; i++) {
			// field type 5 is the login field
			if (inputFields[i].getFieldType() == 5) {
				loginType = ((IInputFieldLogin) inputFields[i]).getCurrentLoginType();
			}
		}
	}

	public static IInputForm getInputForm() {
		return inputForm;
	}

	public static void setSending(boolean nuSending) {
		sending = nuSending;
	}

	public static boolean isSending() {
		return sending;
	}

	public static UrlAction getUrlAction() {
		return urlAction;
	}

	public static void setUrlAction(UrlAction urlAction) {
		PostSession.urlAction = urlAction;
	}

	public static IPushEvent getEvent() {
		return event;
	}

	public static void setEvent(IPushEvent event) {
		PostSession.event = event;
	}

}
