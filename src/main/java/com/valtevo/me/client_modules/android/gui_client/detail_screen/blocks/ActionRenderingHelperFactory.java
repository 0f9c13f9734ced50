/*
 * Converts an action's integer type into the layout, Intent, label and icon that
 * ActionBlockRenderer needs, using a separate switch in each static method. Each method handles
 * its own set of types: every non-null action gets a layout; only types 0, 5 and 8 get an Intent;
 * only types 0 and 5 get a label; only types 0, 5, 7 and 8 get an icon. Type 7, for example, shows
 * an icon but gets no Intent.
 */
package com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtevo.me.client_modules.android.gui_client.ValtevoBrowser;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IAction;
import com.valtevo.me.client_modules.shared.gui.content.ICallAction;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IUrlAction;
import com.valtevo.me.shared.events.EMailAction;

/**
 * Maps an action's type code to its layout, Intent, label and icon. Types not listed fall through
 * to the web layout, null, "" or 0.
 */
public class ActionRenderingHelperFactory {

	public static int getLayoutId(IAction action) {
		// Stays -1 only when the action is null; every non-null action gets a layout, and unknown
		// types share the web layout with types 0 and 10.
		int result = -1;
		if (action != null) {
			switch (action.getType()) {
			case 0:
			case 10:
			default:
				result = ResourceTranslator.getLayoutId("aq_row_action_web");
				break;
			case 8:
				result = ResourceTranslator.getLayoutId("aq_row_action_share");
				break;
			case 5:
				result = ResourceTranslator.getLayoutId("aq_row_action_call");
				break;
			}
		}
		return result;
	}

	public static Intent getIntent(IAction action, Context c, IPushEvent event) {
		Intent result = null;
		if (action != null) {
			switch (action.getType()) {
			case 0:
				result = getWebActionIntent(c, action, event);
				break;
			case 5:
				result = getCallActionIntent((ICallAction) action);
				break;
			case 8:
				result = getShareActionIntent(action, event);
				break;
			}
		}
		return result;
	}

	/**
	 * The label is the phone number for type 5 and the custom label for type 0, which may be null;
	 * the renderer replaces null or empty labels with its fallback text.
	 */
	public static String getLabel(IAction action) {
		String result = "";
		if (action != null) {
			switch (action.getType()) {
			case 5:
				result = ((ICallAction) action).getNumber();
				break;
			case 0:
				// The casts here and below require that type 0 actions implement IUrlAction and
				// type 5 actions implement ICallAction.
				result = ((IUrlAction) action).getCustomLabel();
				break;
			}
		}
		return result;
	}

	public static int getIcon(IAction action) {
		if (action != null) {
			switch (action.getType()) {
			case 0:
				return ResourceTranslator.getDrawableId("m_sym_action_browser");
			case 5:
				return ResourceTranslator.getDrawableId("m_sym_action_call");
			case 8:
				return ResourceTranslator.getDrawableId("m_sym_action_mail");
			case 7:
				return ResourceTranslator.getDrawableId("m_sym_action_map");
			}
		}
		// Also returned for a null action; the renderer treats 0 as having no icon.
		return 0;
	}

	private static Intent getWebActionIntent(Context c, IAction action, IPushEvent event) {
		Intent urlIntent;
		try {
			urlIntent = new Intent(c, ValtevoBrowser.class);
			// The cast makes the extra a byte, so the receiving screen must read it as a byte.
			urlIntent.putExtra("loadMode", (byte) 1);
			urlIntent.putExtra("actionServiceID", event.getSubscriptionId());
			urlIntent.putExtra("actionEventID", event.getID());
			urlIntent.putExtra("actionIndex", ((IUrlAction) action).getActionIndex());
		} catch (Exception exc) {
			urlIntent = null;
		}
		return urlIntent;
	}

	/**
	 * The e-mail chooser with the subject and text the plugin builds for the event.
	 */
	private static Intent getShareActionIntent(IAction action, IPushEvent event) {
		// Index 0 of the returned array is used as the subject and index 1 as the body.
		String[] subjectAndText = PushPluginController.instance().createEmailSubjectAndText(event, (EMailAction) action);
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectAndText[0]);
		sendIntent.putExtra(Intent.EXTRA_TEXT, subjectAndText[1]);
		// Setting this MIME type limits the chooser to apps that handle e-mail.
		sendIntent.setType("message/rfc822");
		return Intent.createChooser(sendIntent, null);
	}

	private static Intent getCallActionIntent(ICallAction action) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + action.getNumber()));
	}
}
