package com.valtevo.me.client_modules.android.gui_client.input_form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.shared.StringProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user pick the picture source. The owner activity gets the result with request code 526
 * for the camera and 525 for the gallery.
 */
public class PictureSourceSelectDialog extends Dialog {

	private static final String PIC_TMP_FILE_NAME = "valtevo/alqa_tmp_pic";

	/**
	 * Temporary absolute path where the picture is stored.
	 * 
	 * @return the absolute file path
	 */
	public static String getDefaultTmpFilePath() {
		// Drops the leading folder: "valtevo/alqa_tmp_pic" gives "/sdcard/alqa_tmp_pic".
		return "/sdcard/" + PIC_TMP_FILE_NAME.substring(PIC_TMP_FILE_NAME.indexOf("/") + 1);
	}

	/**
	 * Used when external storage is not mounted. Keeps the subfolder, giving the data directory
	 * plus "/valtevo/alqa_tmp_pic"; the slash is added only if it is missing.
	 */
	public static String getFallbackTmpFilePath() {
		String ret = Environment.getDataDirectory().getPath();

		if (ret.endsWith("/") == false) {
			ret = ret + "/";
		}

		return ret + PIC_TMP_FILE_NAME;
	}

	public PictureSourceSelectDialog(Activity context) {
		// init
		super(context);
		setOwnerActivity(context);
		setCancelable(true);
		// Only the back key or the cancel button closes the dialog without a choice.
		setCanceledOnTouchOutside(false);

		// set title
		setTitle(StringProvider.instance().getString((short) 194));

		// set layout
		setContentView(ResourceTranslator.getLayoutId("aq_pic_source_select"));

		// set text for cam and gallery
		((TextView) findViewById(ResourceTranslator.getWidgetId("camera"))).setText(StringProvider.instance().getString((short) 195));
		((TextView) findViewById(ResourceTranslator.getWidgetId("gallery"))).setText(StringProvider.instance().getString((short) 196));

		// set camera button
		LinearLayout butCam = (LinearLayout) findViewById(ResourceTranslator.getWidgetId("but_camera"));
		butCam.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				cameraClicked();
			}
		});

		// set gallery button
		LinearLayout butGallery = (LinearLayout) findViewById(ResourceTranslator.getWidgetId("but_gallery"));
		butGallery.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				galleryClicked();
			}
		});

		// set cancel button
		Button cancelButton = (Button) findViewById(ResourceTranslator.getWidgetId("but_cancel"));
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				cancelPressed();
			}
		});

		// set cancel label
		cancelButton.setText(context.getString(android.R.string.cancel));

	}

	protected void galleryClicked() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		((Activity) getOwnerActivity()).startActivityForResult(intent, 525);
		dismiss();
	}

	protected void cameraClicked() {
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// External storage counts as available only when it is mounted.
		String path = externalStorageAvailable() ? getDefaultTmpFilePath() : getFallbackTmpFilePath();

		// Listed devices get no output file, so the camera app decides where its result goes.
		if (hasPicTakeBug() == false) {
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		}

		((Activity) getOwnerActivity()).startActivityForResult(camera, 526);
		dismiss();
	}

	private boolean externalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	protected void cancelPressed() {
		// Calls cancel rather than dismiss, so a cancel listener on the dialog is notified.
		cancel();
	}

	// devices with a known picture-taking bug are kept in a list
	private static final byte DUNNO = 0, BUG = 1, NO_BUG = 2;
	/**
	 * Decided once per process and cached: DUNNO until the first call, then BUG or NO_BUG.
	 */
	private static byte picTakeBug = DUNNO;

	public static boolean hasPicTakeBug() {
		if (picTakeBug == DUNNO) {
			// not decided yet
			ArrayList<String> devices = new ArrayList<String>();

			devices.add("android-devphone1/dream_devphone/dream");
			devices.add("generic/sdk/generic");
			devices.add("vodafone/vfpioneer/sapphire");
			devices.add("tmobile/kila/dream");
			devices.add("verizon/voles/sholes");
			devices.add("google_ion/google_ion/sapphire");

			// Must match a list entry exactly, case included, in the form brand/product/device.
			String device = Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE;
			picTakeBug = devices.contains(device) ? BUG : NO_BUG;
		}

		return picTakeBug == BUG;
	}

}
