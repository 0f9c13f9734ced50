/*
 * Shows an input form as a dialog, builds one row per form field and submits the entered values.
 * The constructor takes the form, URL action and event from PostSession, or asks
 * PushPluginController for the form and stores it back in the session. onCreate inflates the
 * layout and builds a view per field through createView, wiring listeners that write user input
 * back into the field objects and keep the submit button enabled only while the form reports
 * itself complete. Listeners registered on PostSession and the controller are collected in
 * cleanUps and released in onStop. Submission runs on a worker thread that posts its results to
 * the UI thread. A location pick goes through the map screen, tagged with this dialog's
 * instanceID, and is applied when the window regains focus.
 */
package com.valtevo.me.client_modules.android.gui_client.input_form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.MapScreenIntentFactory;
import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.PickPostPositionOverlay;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android.tools.Toaster;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.ILoadedPicture;
import com.valtevo.me.client_modules.shared.gui.IPictureChangedListener;
import com.valtevo.me.client_modules.shared.gui.IPluginController;
import com.valtevo.me.client_modules.shared.gui.IPluginStatus;
import com.valtevo.me.client_modules.shared.gui.IPluginStatusListener;
import com.valtevo.me.client_modules.shared.gui.IPositionUpdateListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputFieldCheckBox;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputFieldFreeText;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputFieldLocationBox;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputFieldLogin;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputFieldPictureBox;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputForm;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputFormField;
import com.valtevo.me.shared.events.UrlAction;
import com.valtevo.trax.shared.shape.Coord;

import java.util.ArrayList;

/**
 * This class renders the form dialog.
 */
public class FormDialog extends Dialog implements
		IPositionUpdateListener {

	/**
	 * Counter shared by all instances: each constructor takes the current value and then
	 * increments it, so the first dialog gets 0 and the next gets 1.
	 */
	private static int instanceIDs = 0;
	/**
	 * Read once from PostSession at construction and passed unchanged to the form lookup and to
	 * submitInputForm.
	 */
	private final UrlAction formUrlAction;
	private final int instanceID;
	private final IPushEvent pushEvent;
	/**
	 * Stays null when neither the session nor the controller supplies a form; onCreate and onStart
	 * both check for that case.
	 */
	private IInputForm inputForm;
	private Button submitButton;
	/**
	 * Holds objects whose listener registrations must be undone; filled by addHider and by login
	 * rows, then drained and cleared in onStop.
	 */
	private ArrayList<ICleanUpAbles> cleanUps = new ArrayList<ICleanUpAbles>();
	/**
	 * Only one location field is tracked; if a form has several location boxes, createView unhooks
	 * the earlier waiter and the last one built wins.
	 */
	private LocationStringWaiter locationStringWaiter;

	private Thread submitThread; // if null there is no submit operation
									// pending.

	/**
	 * The form is taken from the {@link PostSession}. If it has none, one is
	 * requested for the session's url action; without a form the dialog is
	 * cancelled.
	 * 
	 * @param activity
	 *            the owner activity
	 */
	public FormDialog(Activity activity) {
		super(activity);
		setOwnerActivity(activity);
		formUrlAction = PostSession.getUrlAction();
		pushEvent = PostSession.getEvent();
		instanceID = instanceIDs++;

		// A form already held by the session is reused, so values entered before are kept; only
		// when the session has none is a new one requested and stored back.
		inputForm = PostSession.getInputForm();
		if (inputForm == null) {
			inputForm = PushPluginController.instance()
					.getInputFormForUrlAction(pushEvent, formUrlAction);
			PostSession.setInputForm(inputForm);
		}
		if (inputForm == null) {
			// Cancelling from the constructor happens before any content exists, so the later
			// lifecycle methods must tolerate the null form.
			cancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (inputForm == null) {
			// nothing to show: onStart cancels the dialog
			return;
		}

		// setting the view
		setContentView(ResourceTranslator.getLayoutId("aq_input_form"));

		// setting the title
		setTitle(inputForm.getTitle());

		// setting the cancel handler
		Button cancel = (Button) findViewById(ResourceTranslator
				.getWidgetId("but_cancel"));
		cancel.setText(getOwnerActivity().getString(android.R.string.cancel));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this explicit cancel and a successful submit call PostSession.reset; onStop
				// does not, so a dialog that is merely stopped leaves the session state in place.
				cancel();
				PostSession.reset();
			}
		});

		// setting the submit handler
		submitButton = (Button) findViewById(ResourceTranslator
				.getWidgetId("but_submit"));
		// submitButton must be assigned before the field rows are built, because login rows call
		// checkForCompleteness from createView and that method reads the button.
		submitButton.setText(StringProvider.instance().getString(
				(short) 180));
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// creating the form content
		LinearLayout contentPane = (LinearLayout) findViewById(ResourceTranslator
				.getWidgetId("content_pane"));
		IInputFormField[] inputFields = inputForm.getInputFields();
		int fieldCount = inputFields.length;
		View firstFocusView = null;
		for (int i = 0; i < fieldCount; i++) {
			IInputFormField currentField = inputFields[i];
			// The index i makes widget IDs unique per field; for example, a text field at index 2
			// gets the id 60002. The outer view is also tagged with the field, which the location
			// box's click handler reads back.
			View nowView = createView(getOwnerActivity(), currentField, i);
			nowView.setTag(currentField);
			addHider(nowView, currentField);
			contentPane.addView(nowView);
			// first mandatory free text field gets the focus
			if (firstFocusView == null
					&& currentField.getFieldType() == 1
					&& currentField.isMandatory()) {
				firstFocusView = nowView;
			}
		}

		// Sets the initial enabled state of submit once all rows exist; afterwards the text
		// watcher and the login observer keep it up to date.
		checkForCompleteness();

		if (firstFocusView != null) {
			// Narrows the focus target from the row to its EditText, which createView tagged
			// "txt". The request is posted with a 150 ms delay on the main looper instead of
			// running inside onCreate.
			firstFocusView = firstFocusView.findViewWithTag("txt");
			Handler h = new Handler(Looper.getMainLooper());
			Runnable r = new FocusSetter(firstFocusView);
			h.postDelayed(r, 150);
		}
	}

	/**
	 * Only fields with required logins get a LoginModeHider. It is registered on PostSession, kept
	 * for cleanup, and dataUpdated is called once directly so its initial handling runs without
	 * waiting for a session update.
	 */
	private void addHider(View nowView, IInputFormField currentField) {
		if (currentField.getRequiredLogins() != null) {
			LoginModeHider nuHider = new LoginModeHider(currentField, nowView);
			PostSession.addOnUpdateListener(nuHider);
			cleanUps.add(nuHider);
			nuHider.dataUpdated();
		}

	}

	@Override
	protected void onStart() {
		if (inputForm == null) {
			// nothing to show: cancelled once shown, so the cancel listener removes the dialog
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					cancel();
				}
			});
			super.onStart();
			return;
		}
		// Registration here is paired with the removal in onStop, so position updates arrive only
		// while the dialog is started.
		PushPluginController.instance().addPositionUpdateListener(this);
		PostSession.update();
		// The overlay follows the session's sending flag, so a dialog started while a submission
		// is still running shows the spinner again.
		if (PostSession.isSending()) {
			showLoadingOverlay();
		} else {
			hideLoadingOverlay();
		}
		super.onStart();
	}

	@Override
	public void handlePositionUpdate(Coord nuPosition) {
		// The field is read once into a local, so a concurrent onStop setting it to null cannot
		// cause a failure between the check and the use.
		final LocationStringWaiter locWaiterCopy = locationStringWaiter;
		if (locWaiterCopy != null) {
			// run the location string waiter on the ui thread
			getOwnerActivity().runOnUiThread(locWaiterCopy);

		}
	}

	@Override
	protected void onStop() {
		// Teardown order: unhook the waiter, clean up the registered observers, drop them, stop
		// position updates, then dismiss. Because of this, the dialog does not outlive a stop and
		// a later one is rebuilt from PostSession.
		if (locationStringWaiter != null) {
			locationStringWaiter.unhook();
		}
		locationStringWaiter = null;
		for (int i = 0; i < cleanUps.size(); i++) {
			cleanUps.get(i).cleanUp();
		}
		cleanUps.clear();
		PushPluginController.instance().removePositionUpdateListener(this);
		dismiss();
		super.onStop();
	}

	/**
	 * This inner class observes a row that shows the login status. it shows
	 * the FB picture and name if logged in, or a hint to log in otherwise.
	 * 
	 * if only one login type is allowed and the login is complete, the row
	 * will not be click able.
	 */
	private class LoginObserver implements IPluginStatusListener, Runnable,
			View.OnClickListener, IOnUpdateListener, ICleanUpAbles,
			IPictureChangedListener {

		/**
		 * Set to null by cleanUp; run and pictureChanged check for null so posted work that
		 * arrives after cleanup does nothing.
		 */
		private RelativeLayout row;
		private IInputFieldLogin field;
		/**
		 * The profile picture that is still loading, kept only so cleanUp can detach this listener
		 * from it.
		 */
		private ILoadedPicture fbPic;

		/**
		 * Registers for plugin status at once; createView additionally adds it to PostSession
		 * listeners and to cleanUps.
		 */
		public LoginObserver(RelativeLayout ret, IInputFieldLogin inputField) {
			this.row = ret;
			this.field = inputField;
			IPluginController ppc = PushPluginController.instance();
			ppc.addPluginStatusListener(this);
		}

		/**
		 * must be called in order to avoid mem leak.
		 */
		@Override
		public void cleanUp() {
			PushPluginController.instance().removePluginStatusListener(this);
			PostSession.removeOnUpdateListener(this);
			if (fbPic != null) {
				fbPic.removePictureChangedListener(this);
				fbPic = null;
			}
			row.setOnClickListener(null);
			row = null;

		}

		@Override
		public void receiveStatusUpdate(IPluginStatus newStatus) {
			recheck();
		}

		/**
		 * called if an observed plugin status or the session data has changed.
		 */
		private void recheck() {

			// With exactly one allowed type, that type is forced, so allowed {2} gives type 2
			// whatever the session says; otherwise the type chosen in the session is used.
			byte[] allowedLoginTypes = field.getAllowedLoginTypes();
			if (allowedLoginTypes != null && allowedLoginTypes.length == 1) {
				field.setLoginType(allowedLoginTypes[0]);
			} else {
				field.setLoginType(PostSession.getLoginType());
			}

			field.recheckLogin();
			// Status callbacks may come from any thread, so the view update is posted to the row
			// and run executes on the UI thread.
			row.post(this);
		}

		/**
		 * this should be executed in ui thread.
		 */
		@Override
		public void run() {
			final RelativeLayout rowCopy = this.row;
			if (rowCopy == null) {
				// already cleaned up
				return;
			}
			boolean loginStatus = false;
			if (field == null) {
				loginStatus = false;
			} else {
				loginStatus = field.isComplete();
			}
			ImageView stateIcon = (ImageView) rowCopy
					.findViewById(ResourceTranslator
							.getWidgetId("fb_state_icon"));
			stateIcon.setImageResource(ResourceTranslator
					.getDrawableId(loginStatus ? "aq_valid" : "aq_invalid"));
			// The listener is replaced on every run; tapping the state icon explains the mandatory
			// rule.
			stateIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMandatoryMessage();
				}
			});

			String txt;
			byte loginType = field.getCurrentLoginType();
			// A complete login shows the account name; otherwise one of two hint strings is shown,
			// chosen by whether the current login type is 2.
			if (loginStatus) {
				txt = field.getCurrentLogin().getName();
			} else {
				if (loginType == 2) {
					txt = StringProvider.instance().getString(
							(short) 181);
				} else {
					txt = StringProvider.instance().getString(
							(short) 174);
				}

			}
			ImageView userIcon = (ImageView) rowCopy
					.findViewById(ResourceTranslator.getWidgetId("fb_icon"));
			// A picture is shown only for a complete type-2 login that has a URL. An already
			// loaded picture is drawn at once; otherwise a placeholder is shown and this observer
			// waits in pictureChanged, which reposts run.
			if (loginStatus && loginType == 2) {
				String picUrl = field.getCurrentLogin().getPictureUrl();
				if (picUrl != null) {
					ILoadedPicture pic = PushPluginController.instance()
							.getPictureController().getPicture(picUrl);
					if (pic.hasFinishedLoading()) {
						userIcon.setImageBitmap((Bitmap) pic.picture());
					} else {
						userIcon.setImageResource(ResourceTranslator
								.getDrawableId("aq_valtevo_login_pic"));
						fbPic = pic;
						pic.addPictureChangedListener(this);
					}
				}
			} else {
				userIcon.setImageResource(ResourceTranslator
						.getDrawableId("aq_valtevo_login_pic"));
			}

			((TextView) rowCopy.findViewById(ResourceTranslator
					.getWidgetId("fb_state_txt"))).setText(txt);

			// The click listener is always set, but setClickable decides whether taps register.
			// The completeness check is repeated because the login state counts toward the form's
			// completeness.
			boolean clickable = clickable();
			rowCopy.setBackgroundResource(ResourceTranslator
					.getDrawableId(clickable() ? "aq_action_select_button"
							: "aq_action_select_button_disabled"));
			rowCopy.setOnClickListener(this);
			rowCopy.setClickable(clickable);
			checkForCompleteness();
		}

		/**
		 * Rows with no restriction or several allowed types stay clickable. With a single allowed
		 * type, the row is clickable only while the login is incomplete; for example, allowed {2}
		 * with a finished login gives false and the disabled background.
		 */
		private boolean clickable() {
			byte[] allowedLogins = field.getAllowedLoginTypes();
			if (allowedLogins == null) {
				return true;
			}
			if (allowedLogins.length == 1) {
				// with a single allowed login type only an incomplete login
				// can be clicked
				return !field.isComplete();
			}
			return true;
		}

		@Override
		public void onClick(View view) {
			byte[] allowedLogins = field.getAllowedLoginTypes();

			// opening the matching login dialog
			if (allowedLogins != null && allowedLogins.length == 1) {
				if (allowedLogins[0] == 2) {
					getOwnerActivity().showDialog(906);
				} else {
					getOwnerActivity().showDialog(908);
				}
			} else {
				if (PluginOptions.ALLOW_VALTEVO_LOGIN) {
					getOwnerActivity().showDialog(907);
				} else {
					getOwnerActivity().showDialog(906);
				}
			}

		}

		@Override
		public void dataUpdated() {
			// called if the data bean has updates
			recheck();
		}

		@Override
		public void pictureChanged(ILoadedPicture picture) {
			// called if the FB pic has changed
			final RelativeLayout rowCopy = this.row;
			if (rowCopy == null) {
				// already cleaned up
				return;
			}
			// Only a finished load triggers a redraw; run then takes the loaded branch and shows
			// the bitmap.
			if (picture.hasFinishedLoading()) {
				// if yes, then update view
				rowCopy.post(this);
			}
		}

	}

	/**
	 * This method takes care of uploading the form data. It opens a new thread,
	 * updates the UI to indicate that something is happening, fetches the
	 * result and pops it up as a {@link Toast}.
	 */
	protected void submit() {
		// The flag is set before the thread starts, so a dialog restarted meanwhile sees isSending
		// in onStart and shows the overlay.
		PostSession.setSending(true);
		showLoadingOverlay();
		submitThread = new Thread(new java.lang.Runnable() {
			@Override
			public void run() {
				Activity activity = getOwnerActivity();
				// The call blocks this worker thread. A result of length 1 counts as success and
				// any other length as an error; result[0] is the message in both cases. An empty
				// or null result throws inside the try and is only logged.
				String[] result = PushPluginController.instance()
						.submitInputForm(inputForm, pushEvent, formUrlAction);
				try {
					if (result.length != 1) {
						// indicate error by Toast
						activity.runOnUiThread(new Toaster(activity, result[0],
								true));
						// On error, the flag is cleared and the overlay hidden on the UI thread,
						// after the toast, so the user can edit and submit again.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PostSession.setSending(false);
								hideLoadingOverlay();
							}
						});
					} else {
						// indicate success, remove form
						activity.runOnUiThread(new Toaster(activity, result[0],
								true));
						// On success, the owner activity's managed dialog 909 is dismissed and the
						// session is reset so the next form starts fresh.
						activity.dismissDialog(909);
						PostSession.reset();
					}
				} catch (Exception e) {
					Log.d("Valtevo",
							"[FormDialog] Catched exception when showing submit result: "
									+ e);
				}
				// Cleared after either outcome, including after a caught exception.
				submitThread = null;

			}
		});
		submitThread.start();
	}

	/**
	 * This one hides the loading overlay/spinner and makes content available
	 * again.
	 */
	protected void hideLoadingOverlay() {
		// Undoes showLoadingOverlay step by step. It needs the content view, which onStart
		// guarantees by calling it only when a form exists.
		findViewById(ResourceTranslator.getWidgetId("loading_pane"))
				.setVisibility(View.GONE);
		findViewById(ResourceTranslator.getWidgetId("all_pane"))
				.setFocusable(true);
		((ImageView) findViewById(ResourceTranslator.getWidgetId("loading")))
				.clearAnimation();
	}

	/**
	 * This method shows the modal spinner.
	 */
	private void showLoadingOverlay() {
		findViewById(ResourceTranslator.getWidgetId("loading_pane"))
				.setVisibility(View.VISIBLE);

		// starting spinner animation
		Drawable progressDrawable = getOwnerActivity().getResources()
				.getDrawable(ResourceTranslator.getDrawableId("aq_progress_icon"));
		// The pivot is half the drawable's intrinsic size in absolute pixels; for example, a 48x48
		// icon rotates around (24, 24). Each turn takes 2000 ms, and a repeat count of -1 means it
		// never stops.
		RotateAnimation rotAnimation = new RotateAnimation(0, 360,
				progressDrawable.getIntrinsicWidth() / 2,
				progressDrawable.getIntrinsicHeight() / 2);
		rotAnimation.setInterpolator(new LinearInterpolator());
		rotAnimation.setDuration(2000);
		rotAnimation.setRepeatCount(-1); // eternal animation
		findViewById(ResourceTranslator.getWidgetId("all_pane"))
				.setFocusable(false);
		((ImageView) findViewById(ResourceTranslator.getWidgetId("loading")))
				.startAnimation(rotAnimation);

	}

	/**
	 * Creates a view for the given form field.
	 */
	private View createView(Activity activity, IInputFormField inputField,
			int sequenceID) {
		// ID bases per type are 50000 for check boxes, 60000 for text, 70000 and 80000 for
		// location labels, 90000 for permission boxes and 95000 for pictures, plus the field
		// index. They stay distinct while there are fewer than 5000 fields, since 90000 + 5000
		// reaches 95000.
		View ret;
		switch (inputField.getFieldType()) {
		case 1: // free text
			
			LayoutInflater inflater = activity.getLayoutInflater();
			RelativeLayout textRow = (RelativeLayout) inflater.inflate(
					ResourceTranslator.getLayoutId("aq_form_text_row"), null);
			textRow.setTag(inputField);
			View stateIcon = textRow.findViewById(ResourceTranslator
					.getWidgetId("state_icon"));
			// Optional text fields use INVISIBLE, which keeps the icon's space, while picture rows
			// below use GONE.
			stateIcon.setVisibility(inputField.isMandatory() ? View.VISIBLE
					: View.INVISIBLE);
			stateIcon
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showMandatoryMessage();
						}
					});
			EditText txtView = (EditText) textRow.findViewById(ResourceTranslator
					.getWidgetId("txt"));
			txtView.setId(60000 + sequenceID);
			txtView.setTag("txt"); // used to find the text field for the
									// initial focus
			txtView.setHint(inputField.getLabel());
			// Type 1 fields are cast to IInputFieldFreeText. A null text is shown as an empty box,
			// and the watcher then writes every edit back into the field.
			String txt = ((IInputFieldFreeText) inputField).getText();
			if (txt == null) {
				txt = "";
			}
			txtView.setText(txt);
			txtView.addTextChangedListener(new TextChangedChecker(textRow,
					(IInputFieldFreeText) inputField));
			ret = textRow;
			break;
		case 2: // location box
			LinearLayout locationBox = new LinearLayout(activity);
			locationBox.setOrientation(LinearLayout.VERTICAL);
			TextView label = new TextView(activity);
			label.setSingleLine(true);
			label.setText(inputField.getLabel());
			label.setId(70000 + sequenceID);
			locationBox.addView(label);
			final IInputFieldLocationBox inField = (IInputFieldLocationBox) inputField;
			// An empty location defaults to the latest known position, which may itself be null.
			if (inField.getLocation() == null) {
				inField.setLocation(PushPluginController.instance()
						.getLatestPosition());
			}

			TextView locationLabel = new TextView(activity);
			locationLabel.setId(80000 + sequenceID);
			locationLabel.setTag(inputField);
			locationLabel.setTextColor(Color.WHITE);
			// getTextSize returns pixels, so with COMPLEX_UNIT_PX the size grows by exactly one
			// pixel, for example from 16 px to 17 px.
			locationLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					locationLabel.getTextSize() + 1);

			if (locationStringWaiter != null) {
				locationStringWaiter.unhook();
			}
			locationStringWaiter = new LocationStringWaiter(locationLabel);

			locationBox.addView(locationLabel);
			locationBox.setBackgroundResource(ResourceTranslator
					.getDrawableId("aq_action_select_button"));
			locationBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// first make sure keyboards are hidden
					InputMethodManager imm = (InputMethodManager) getOwnerActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

					// then open map
					Intent mapIntent = MapScreenIntentFactory
							.createMapScreenIntent(getOwnerActivity()
									.getBaseContext());
					// The box's tag is the field set in onCreate. When no location is known, the
					// latest position is tried; if that is null too, no pre_lat or pre_lon extras
					// are sent.
					Coord prePos = ((IInputFieldLocationBox) view.getTag())
							.getLocation();
					if (prePos == null) {
						prePos = PushPluginController.instance()
								.getLatestPosition();
					}
					mapIntent.putExtra("pickPostPos", true);
					// The map screen receives instanceID as the request id, which
					// onWindowFocusChanged compares to decide whether the picked position belongs
					// to this dialog.
					mapIntent.putExtra("req_id",
							instanceID);
					if (prePos != null) {
						mapIntent.putExtra("pre_lat",
								prePos.getLat());
						mapIntent.putExtra("pre_lon",
								prePos.getLon());
					}
					getOwnerActivity().startActivity(mapIntent);
				}
			});
			ret = locationBox;
			break;
		case 3: // check box
			CheckBox checkbox = new CheckBox(activity);
			checkbox.setId(50000 + sequenceID);
			checkbox.setChecked(((IInputFieldCheckBox) inputField).isPreChecked());
			checkbox.setText(inputField.getLabel());
			checkbox.setTag(inputField);
			// The field's value is written only from this listener, that is, when the user toggles
			// the box.
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					((IInputFieldCheckBox) buttonView.getTag())
							.setValue(isChecked);
				}
			});
			ret = checkbox;
			break;
		case 4: // picture box
			inflater = activity.getLayoutInflater();
			// The limits go into static PostSession fields; with several picture fields, the last
			// one built wins.
			PostSession.maxWidth = ((IInputFieldPictureBox) inputField)
					.getAllowedMaxWidth();
			PostSession.maxHeight = ((IInputFieldPictureBox) inputField)
					.getAllowedMaxHeight();
			LinearLayout picRow = (LinearLayout) inflater.inflate(
					ResourceTranslator.getLayoutId("aq_form_pic_row"), null);
			picRow.setTag(inputField);
			picRow.setId(95000 + sequenceID);
			String txt2 = inputField.getLabel();
			// A null or empty label is shown as "?".
			if (txt2 == null || txt2.length() < 1) {
				txt2 = "?";
			}
			((TextView) picRow.findViewById(ResourceTranslator
					.getWidgetId("txt"))).setText(txt2);
			View state_icon = picRow.findViewById(ResourceTranslator
					.getWidgetId("state_icon"));
			state_icon
					.setVisibility(inputField.isMandatory() ? View.VISIBLE : View.GONE);
			picRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// first make sure keyboards are hidden
					InputMethodManager imm = (InputMethodManager) getOwnerActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					getOwnerActivity().showDialog(910);
				}
			});
			// The refresher updates the picture row whenever the session reports new data.
			PostSession.addOnUpdateListener(new PictureRowRefresher(picRow));
			ret = picRow;
			break;
		case 5: // login
			inflater = activity.getLayoutInflater();
			RelativeLayout fbRow = (RelativeLayout) inflater.inflate(
					ResourceTranslator.getLayoutId("aq_form_fb_row"), null);
			fbRow.setTag(inputField);
			LoginObserver loginObserver = new LoginObserver(fbRow,
					(IInputFieldLogin) inputField);
			PostSession.addOnUpdateListener(loginObserver);
			// run is called directly to fill the row during onCreate, and adding it to cleanUps
			// lets onStop unregister both of its listeners.
			loginObserver.run();
			cleanUps.add(loginObserver);
			ret = fbRow;
			break;
		case 7: // permission box
			CheckBox permCheckBox = new CheckBox(activity);
			// A mandatory permission is forced checked and disabled; an optional one starts from
			// its pre-checked state and stays editable.
			permCheckBox.setChecked(((IInputFieldCheckBox) inputField)
					.isPreChecked()
					|| inputField.isMandatory());
			permCheckBox.setEnabled(!inputField.isMandatory());
			permCheckBox.setId(90000 + sequenceID);
			permCheckBox.setText(inputField.getLabel());
			permCheckBox.setTag(inputField);
			permCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							((IInputFieldCheckBox) buttonView.getTag())
									.setValue(isChecked);
						}
					});
			ret = permCheckBox;
			break;
		default:
			// Unhandled field types, 6 among them, get an empty placeholder so the loop in
			// onCreate still has a view to tag and add.
			ret = new FrameLayout(activity);
		}
		return ret;

	}

	protected void showMandatoryMessage() {
		Toast.makeText(
				getOwnerActivity(),
				StringProvider.instance().getString(
						(short) 193),
				Toast.LENGTH_LONG).show();
	}

	private void checkForCompleteness() {
		// The form decides completeness; the button is touched only when its state must change.
		boolean complete = inputForm.checkForCompleteness();
		if (complete != submitButton.isEnabled()) {
			submitButton.setEnabled(complete);
		}
	}

	/**
	 * This inner class is a {@link TextWatcher} for the free text fields. It
	 * calls the {@link IInputForm#checkForCompleteness()} method and eventually
	 * adjusts the status of the submit button.
	 */
	private class TextChangedChecker implements TextWatcher {

		private final RelativeLayout textRow;
		private final IInputFieldFreeText inputField;

		public TextChangedChecker(RelativeLayout textRow,
				IInputFieldFreeText inputField) {
			this.textRow = textRow;
			this.inputField = inputField;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Every edit is copied into the field before its icon and the form's completeness are
			// re-evaluated.
			inputField.setText(arg0.toString());
			((ImageView) textRow.findViewById(ResourceTranslator
					.getWidgetId("state_icon")))
					.setImageResource(inputField.isComplete() ? ResourceTranslator
							.getDrawableId("aq_valid") : ResourceTranslator.getDrawableId("aq_invalid"));
			checkForCompleteness();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	private class FocusSetter implements Runnable {

		private final View firstFocusView;

		public FocusSetter(View firstFocusView) {
			this.firstFocusView = firstFocusView;
		}

		public void run() {
			// set focus onto that view.
			firstFocusView.requestFocus();
			// bring up soft keyboard
			InputMethodManager mgr = (InputMethodManager) getOwnerActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED asks for the keyboard even though focus was set from code.
			mgr.showSoftInput(firstFocusView,
					InputMethodManager.SHOW_FORCED);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && locationStringWaiter != null) {
			/*
			 * Apply the position picked on the map screen, if the pick
			 * request belongs to this dialog.
			 */
			System.out.println("  - - ");
			System.out.println(PickPostPositionOverlay.getDialogRequestID()
					+ "/" + instanceID);
			System.out.println(PickPostPositionOverlay.isDialogResultOk());
			System.out.println(PickPostPositionOverlay.getDialogResultCoord());
			System.out.println("  - - ");
			// A result is applied only when its request id matches this dialog and the pick was
			// accepted with a non-null coordinate. The request is invalidated in every case, so
			// the same result is not read twice.
			if (PickPostPositionOverlay.getDialogRequestID() == instanceID) {
				if (PickPostPositionOverlay.isDialogResultOk()
						&& PickPostPositionOverlay.getDialogResultCoord() != null) {
					locationStringWaiter.getField().setLocation(
							PickPostPositionOverlay.getDialogResultCoord());
				}
			}
			PickPostPositionOverlay.invalidateRequest();
			// activate location string waiter now that the form has focus.
			locationStringWaiter.activate();

		}
		super.onWindowFocusChanged(hasFocus);
	}
}
