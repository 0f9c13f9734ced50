package com.valtevo.me.client_modules.android.gui_client;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.CommentSession;
import com.valtevo.me.client_modules.android.gui_client.input_form.PostSession;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;

/***
 * Simple select menu to select if we want to log in via facebook or the valtevo-account.
 */
public class LoginSelectDialog extends Dialog {

	/***
	 * Builds the dialog and wires its buttons.
	 * @param context owner activity
	 */
	public LoginSelectDialog(Activity context) {

		// The owner activity is set so getOwnerActivity() works in the login handlers. Back
		// cancels the dialog, but touching outside does not.
		super(context);
		
		setOwnerActivity(context);
		
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		
		setTitle(StringProvider.instance().getString((short) 175));
		setContentView(ResourceTranslator.getLayoutId("aq_login_select"));
		
        ((TextView) findViewById(ResourceTranslator.getWidgetId("valtevo_login_head"))).setText(StringProvider.instance().getString((short) 176));
        ((TextView) findViewById(ResourceTranslator.getWidgetId("valtevo_login_description"))).setText(StringProvider.instance().getString((short) 177));
        
        ((TextView) findViewById(ResourceTranslator.getWidgetId("fb_login_head"))).setText(StringProvider.instance().getString((short) 178));
        ((TextView) findViewById(ResourceTranslator.getWidgetId("fb_login_description"))).setText(StringProvider.instance().getString((short) 179));
        
		RelativeLayout valtevoLogin = (RelativeLayout)findViewById(ResourceTranslator.getWidgetId("but_valtevo_login"));
		valtevoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				valtevoLogin();
			}
		});
		
		RelativeLayout fbLogin = (RelativeLayout)findViewById(ResourceTranslator.getWidgetId("but_fb_login"));
		fbLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fbLogin();
			}
		});		
		
		Button cancelButton = (Button)findViewById(ResourceTranslator.getWidgetId("but_cancel"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelPressed();
			}
		});
		
		cancelButton.setText(context.getString(android.R.string.cancel));
		
	}
	
	/***
	 * Executes login via valtevo account or shows the account creation dialog, if no valteVo account is set.
	 */
	protected void valtevoLogin() {
		
		// A null nickname means no account. Dialog 908 is shown and no login type is set. The
		// dialog is dismissed in both cases.
		if (PushPluginController.instance().getSocialController().getValtevoNickName() == null) {
			// prompt
			getOwnerActivity().showDialog(908);
		} else {
			// only do: log in via valtevo!
			PostSession.setLoginType((byte) 1);
			// The login type is set in the post session, the comment session and the social
			// controller together, so all three agree.
			CommentSession.setLoginType((byte) 1);
			PushPluginController.instance().getSocialController().setLastLoginTypeManually((byte) 1);
		}
		
		dismiss();
		
	}
	
	/***
	 * Executes login via facebook or shows the facebook login, if no facebook account is set.
	 */
	protected void fbLogin() {
		
		byte facebookState = PushPluginController.instance().getSocialController().getStatus().getFacebookState();
		
		// State 0 prompts with dialog 906. Any other state is treated as a usable login.
		if (facebookState != 0) {
			// only do: log in via facebook
			PostSession.setLoginType((byte) 2);
			CommentSession.setLoginType((byte) 2);
			PushPluginController.instance().getSocialController().setLastLoginTypeManually((byte) 2);
			
			// Only this path posts a pending comment at once. The other login path only sets the
			// type.
			if (CommentSession.isReadyToSubmit()) {
				CommentSession.post();
			} 
			
		} else {
			// prompt
			getOwnerActivity().showDialog(906);
			
		}
		
		dismiss();
		
	}
	
	/***
	 * Cancels this dialog.
	 */
	protected void cancelPressed() {
		// cancel() rather than dismiss(), so cancel listeners run as for the back key.
		cancel();
	}
	
}
