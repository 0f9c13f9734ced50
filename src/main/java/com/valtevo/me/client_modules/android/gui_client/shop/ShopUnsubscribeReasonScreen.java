/*
 * Asks the user why they are leaving a shop channel, using four radio options and OK and Cancel
 * buttons. Each time the screen resumes, it looks up the channel by the long ID in the intent
 * extras, and it closes itself if no channel is found. OK turns the checked option into a reason
 * byte and passes the channel and reason to the shop controller's unsubscribeChannel, then closes.
 * Cancel only closes. The channel field is shared between onResume and okClicked, so OK acts on
 * whatever onResume last stored.
 */
package com.valtevo.me.client_modules.android.gui_client.shop;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.service.Logger;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.shop.IShopChannel;
import com.valtevo.me.client_modules.shared.gui.shop.IShopController;

/**
 * Screen that asks the user for a reason before unsubscribing from a channel.
 * The channel is passed as a long extra under {@link #EXTRA_KEY_CHANNEL_ID}.
 */
public class ShopUnsubscribeReasonScreen extends ValtevoActivity {

    /**
     * Key of the long intent extra that onResume reads with getLong; if the extra is absent,
     * Bundle.getLong yields 0 and that ID is looked up like any other.
     */
    public static final String EXTRA_KEY_CHANNEL_ID = "chanID";

    /**
     * Set in onResume and read in okClicked; when the lookup returns null the screen closes before
     * OK can be pressed with it.
     */
    private IShopChannel channel;


    /* ****************************************
     * lifecycle
     */

    //region lifecycle
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, otherwise Android throws; the
        // screen is shown without a title bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceTranslator.getLayoutId("aq_unsub_reason"));
        // The layout's own texts and colors are overwritten: each option's label comes from
        // StringProvider by numeric ID and is colored with the plugin palette.
        findViewById(ResourceTranslator.getWidgetId("content_spacer"))
                .setBackgroundColor(PluginColors.background);
        ((RadioButton) findViewById(ResourceTranslator.getWidgetId("reason_no_need"))).setText(StringProvider.instance().getString((short) 156));
        ((RadioButton) findViewById(ResourceTranslator.getWidgetId("reason_no_need"))).setTextColor(PluginColors.shopdetails_Content);
        ((RadioButton) findViewById(ResourceTranslator.getWidgetId("reason_missing_content"))).setText(StringProvider.instance().getString((short) 157));
        ((RadioButton) findViewById(ResourceTranslator.getWidgetId("reason_missing_content"))).setTextColor(PluginColors.shopdetails_Content);
        ((RadioButton) findViewById(ResourceTranslator.getWidgetId("reason_bad_content"))).setText(StringProvider.instance().getString((short) 158));
        ((RadioButton) findViewById(ResourceTranslator.getWidgetId("reason_bad_content"))).setTextColor(PluginColors.shopdetails_Content);
        ((RadioButton) findViewById(ResourceTranslator.getWidgetId("reason_no_tell"))).setText(StringProvider.instance().getString((short) 159));
        ((RadioButton) findViewById(ResourceTranslator.getWidgetId("reason_no_tell"))).setTextColor(PluginColors.shopdetails_Content);
        Button okbutton;
        okbutton = (Button) findViewById(ResourceTranslator.getWidgetId("but_ok"));
        // The platform's ok and cancel strings are used, so the button labels follow the device
        // locale.
        okbutton.setText(getString(android.R.string.ok));
        okbutton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        okClicked();
                    }
                });
        Button cancelbutton;
        cancelbutton = (Button) findViewById(ResourceTranslator.getWidgetId("but_cancel"));
        cancelbutton.setText(getString(android.R.string.cancel));
        cancelbutton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancelClicked();
                    }
                });
    }


    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        super.postOnCreate(savedInstanceState);
        header.hideButton((byte) 2);
    }


    /**
     * Unlike okClicked, this never calls the shop controller, so the subscription stays as it was.
     */
    protected void cancelClicked() {
        closeMe();
    }

    /**
     * The radio buttons are tested in order and the first checked one wins. If nothing is checked,
     * or reason_no_tell is checked (it has no branch of its own), reason stays 1. For example,
     * checking reason_missing_content gives 3, and reason_bad_content gives 4.
     */
    protected void okClicked() {
        IShopController sc = PushPluginController.instance().getShopController();
        byte reason = (byte) 1;
        if (((RadioButton) findViewById(ResourceTranslator.getWidgetId("reason_no_need"))).isChecked()) {
            reason = (byte) 2;
        } else if (((RadioButton) findViewById(ResourceTranslator.getWidgetId("reason_missing_content"))).isChecked()) {
            reason = (byte) 3;
        } else if (((RadioButton) findViewById(ResourceTranslator.getWidgetId("reason_bad_content"))).isChecked()) {
            reason = (byte) 4;
        }
        // The reason is sent before closeMe, so the controller receives it even though the screen
        // goes away right after.
        sc.unsubscribeChannel(channel, reason);
	closeMe();
    }


    @Override
    protected void fillMenu(Menu toEnrich) {
        // no menu items here
    }


    @Override
    protected void onResume() {
        super.onResume();
        IShopController sc = PushPluginController.instance().getShopController();
        // The lookup runs on every resume rather than once in doOnCreate, so returning to the
        // screen reads the controller's current channel for the same ID.
        channel = sc.getShopChannelToID(getIntent().getExtras().getLong(EXTRA_KEY_CHANNEL_ID));
        // An unknown ID is logged at level "er" and the screen closes instead of showing options
        // that could not unsubscribe anything.
        if (channel == null) {
            Logger.log("[ShopDetailScreen] Was opened for channel with unknown ID: " + getIntent().getExtras().getLong(EXTRA_KEY_CHANNEL_ID), "er");
            closeMe();
        }
    }
    //endregion

}
