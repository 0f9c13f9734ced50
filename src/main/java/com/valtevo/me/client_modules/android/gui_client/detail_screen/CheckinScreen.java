/*
 * Lets the user check in at one event with a short message. onResume resolves the service and the
 * event from the intent extras and fills the header and the place label. The submit button then
 * sends the check-in through the social controller and closes the screen. The event is looked up
 * again on every resume, and the screen closes itself when it can't be found, so checkin only runs
 * with an event in hand.
 */
package com.valtevo.me.client_modules.android.gui_client.detail_screen;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;

/**
 * Checks in at an event (extras "serviceId" and "startEvent") with an optional message.
 */
public class CheckinScreen extends ValtevoActivity {

	public final static String EXTRA_KEY_SERVICE_ID = "serviceId";
	public final static String EXTRA_KEY_START_EVENT = "startEvent";

	private IPushEvent event;
	private EditText message;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setTitle(getString(ResourceTranslator.getStringId("checkin_screen")));
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceTranslator.getLayoutId("aq_checkin"));
		message = (EditText) findViewById(ResourceTranslator.getWidgetId("txt"));
		Button submit = (Button) findViewById(ResourceTranslator.getWidgetId("but_submit"));
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkin();
			}
		});
		Button cancel = (Button) findViewById(ResourceTranslator.getWidgetId("but_cancel"));
		cancel.setText(getString(android.R.string.cancel));
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeMe();
			}
		});
	}

	@Override
	protected void fillMenu(Menu menu) {
		// no menu needed
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing service extra looks up -1; a missing service or a missing event both close the
		// screen.
		IService service = PushPluginController.instance().getServiceToId(
				getIntent().getLongExtra(EXTRA_KEY_SERVICE_ID, -1l));
		event = service == null ? null : service.getEvent(getIntent().getStringExtra(EXTRA_KEY_START_EVENT));
		if (event == null) {
			closeMe();
			return;
		}
		// The header and the place label both show the event's headline.
		header.showTitle(event.getHeadline());
		((TextView) findViewById(ResourceTranslator.getWidgetId("place"))).setText(event.getHeadline());
	}

	protected void checkin() {
		// The message goes out as typed, an empty string if the field is blank, and the screen
		// closes once the call returns.
		PushPluginController.instance().getSocialController().checkin(event, message.getText().toString());
		closeMe();
	}
}
