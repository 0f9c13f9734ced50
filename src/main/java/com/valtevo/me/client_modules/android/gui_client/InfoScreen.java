/*
 * Shows a diagnostic text view filled from InfoCollector.getSystemInfo, with a single menu entry
 * that shuts everything down. The text refreshes when tapped, 500 ms after each resume and on
 * every animationStep callback; each refresh is posted to the view's queue, so the text is set on
 * the UI thread. The menu entry first shows a spinner dialog that cannot be cancelled, then runs
 * the shutdown on a new thread. That thread stops the notificator and animator, force-stops and
 * resets the service, resets local storage, and finally finishes the activity and exits the
 * process from the UI thread.
 */
package com.valtevo.me.client_modules.android.gui_client;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.android.tools.Animator;
import com.valtevo.me.client_modules.android.tools.IAnimatable;
import com.valtevo.me.client_modules.shared.InfoCollector;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.trax.client.android.AndroidStorageHandler;

/***
 * Some diagnostic screen
 *
 */
public class InfoScreen extends ValtevoActivity implements IAnimatable, IShutDownNotifier {

	/***
	 * ID for the shutdown dialog
	 */
	private static final int SHUT_DOWN_DIALOG_ID = 425;

	/***
	 * View for status output
	 */
	private TextView contentBox;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceTranslator.getLayoutId("aq_info_screen"));

		// contentBox is assigned only here, and onResume and updateStatusView dereference it.
		contentBox = (TextView)findViewById(ResourceTranslator.getWidgetId("infoscreen_content"));
		contentBox.setHint(StringProvider.instance().getString((short) 52));

		contentBox.setOnClickListener(
			new View.OnClickListener() {
				@Override public void onClick(View v) {
					updateStatusView();
				}
			});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Delays the first refresh after a resume by 500 ms. updateStatusView posts again, so the
		// text still changes on the UI thread.
		contentBox.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateStatusView();
			}
		}, 500);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return super.onKeyUp(keyCode, event);

	}

	@Override
	public void fillMenu(Menu menu) {

		MenuItem resetButton = menu.add(StringProvider.instance().getString((short) 160));

		resetButton.setOnMenuItemClickListener(
			new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {

					killAndClose();

					return true;
				}
		});

	}

	/***
	 * Just does what it says. And locks the UI. And shows a progress wheel.
	 */
	private void killAndClose() {

		// lock UI
		showDialog(SHUT_DOWN_DIALOG_ID);

		// Thread-Change
		(new Thread(
			new Runnable() {
				@Override public void run() {
					doKillAndClose();
				}
			}
		)).start();

	}

	@Override
	protected Dialog createDialog(int id) {

		// Ignores id and returns a fresh spinner dialog that cannot be cancelled for any request;
		// in this class only SHUT_DOWN_DIALOG_ID is ever shown.
		ProgressDialog ret = new ProgressDialog(this);

		ret.setCancelable(false);
		ret.setTitle(StringProvider.instance().getString((short) 22));
		ret.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		return ret;
	}

	/***
	 * Service shut down within this thread.
	 */
	private void doKillAndClose() {

		// The notificator is shut down only when an instance exists.
		if (Notificator.instance() != null) {
			Notificator.instance().shutDown();
		}

		Animator.instance().end();

		/*** Actual service shutdown */
		ValtevoService.forceStopServiceAndReset(this);

		AndroidStorageHandler ash = AndroidStorageHandler.instance();
		// When no storage handler exists, one is initialised with this activity before the reset
		// below.
		if (ash == null) {
			AndroidStorageHandler.init(this);
			ash = AndroidStorageHandler.instance();
		}

		ash.reset();

		// finish and the exit are posted from the worker thread back to the UI thread; the process
		// ends with status -99.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// close this activity
				finish();

				// drastic exit
				System.exit(-99);
			}
		});


	}

	@Override
	public void coreShutDownComplete() {
		startShutDown();
	}

	private void updateStatusView() {

		contentBox.post(new Runnable() {
			@Override
			public void run() {
				contentBox.setText(InfoCollector.getSystemInfo((PushPluginController)PushPluginController.instance()));
				contentBox.invalidate();
			}
		});

	}

	@Override
	public void animationStep() {
		// Every animation step rebuilds the full status text through InfoCollector.
		updateStatusView();
	}

}
