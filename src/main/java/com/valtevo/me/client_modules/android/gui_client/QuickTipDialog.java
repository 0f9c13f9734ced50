/*
 * Shows one-time tip dialogs chosen by a small tip ID and remembers for each tip whether it has
 * been shown, both in a static in-memory cache and through AndroidGuiStorageHandler. Callers ask
 * shouldShowQuicktip first, which loads the stored flag when the cache has no value yet, and then
 * construct the dialog. The constructor fills in the text or image for that tip and marks it as
 * shown straight away.
 */
package com.valtevo.me.client_modules.android.gui_client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.tools.AndroidGuiStorageHandler;
import com.valtevo.me.client_modules.android.tools.Utilities;
import com.valtevo.me.client_modules.shared.StringProvider;

public class QuickTipDialog extends Dialog {
    
    /**
     * Indexed by tip ID, so only IDs 0 to 6 fit; each slot holds Utilities.UNKNOWN, YES or NO, and
     * UNKNOWN triggers a read from storage.
     */
    private static byte[] quickTipsShown = new byte[7];
    
    public static final byte QUICK_TIP_FIRST_MAIN_DECK = 0;
    public static final byte QUICK_TIP_FIRST_FAVORITE = 1;
    public static final byte QUICK_TIP_FIRST_SERVICES = 2;
    public static final byte QUICK_TIP_FIRST_MAP = 3;
    public static final byte QUICK_TIP_FIRST_FAKE_POSITION_SET = 4;
    public static final byte QUICK_TIP_FIRST_RETURN_TO_REAL_POSITION = 6;
    
    private byte screen = -1;
    
    /**
     * Returns true only when the tip has not been shown yet; after the first call the answer comes
     * from the cache without touching storage.
     */
    public static boolean shouldShowQuicktip(Context c, byte quickTip) {
        
        if(QuickTipDialog.quickTipsShown[quickTip] == Utilities.UNKNOWN) {
            
            AndroidGuiStorageHandler storageHandler = AndroidGuiStorageHandler.init(c);
            QuickTipDialog.quickTipsShown[quickTip] = (storageHandler.getQuickTipShown(quickTip) ? Utilities.YES : Utilities.NO);
            
        }
        
        return QuickTipDialog.quickTipsShown[quickTip] == Utilities.NO;
    }
    
    public QuickTipDialog(Activity context, byte quickTipID) {
        super(context);
        this.screen = quickTipID;
        this.setOwnerActivity(context);
        this.setCancelable(true);
        // The back key closes the dialog, but a touch outside does not.
        this.setCanceledOnTouchOutside(false);
        
        this.setTitle(StringProvider.instance().getString((short) 59));
        this.setContentView(ResourceTranslator.getLayoutId("aq_quicktip"));
        
        Button okButton = ((Button)this.findViewById(ResourceTranslator.getWidgetId("but_ok")));
        
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                okPressed();
            }
        });
        okButton.setText(context.getString(android.R.string.ok));
        
        // When generic dialogs are off, the OK button gets white text and the plugin's own button
        // background.
        if(!PluginLayout.GENERIC_DIALOGS) {
            okButton.setTextColor(0xFFFFFFFF);
            okButton.setBackgroundResource(ResourceTranslator.getDrawableId("aq_action_select_button"));
        }
        
        // The tip ID picks the content: the services tip shows an image, the others show a text
        // string, and any other ID keeps the layout's defaults.
        if(quickTipID == this.QUICK_TIP_FIRST_MAIN_DECK) {
            ((TextView)this.findViewById(ResourceTranslator.getWidgetId("quicktip_text"))).setText(StringProvider.instance().getString((short) 60));
        } else if(quickTipID == this.QUICK_TIP_FIRST_FAVORITE) {
            ((TextView)this.findViewById(ResourceTranslator.getWidgetId("quicktip_text"))).setText(StringProvider.instance().getString((short) 65));	
        } else if(quickTipID == this.QUICK_TIP_FIRST_SERVICES) {
            ((ImageView)this.findViewById(ResourceTranslator.getWidgetId("quicktip_image"))).setImageResource(ResourceTranslator.getDrawableId("aq_quicktip_services"));
        } else if(quickTipID == this.QUICK_TIP_FIRST_MAP) {
            ((TextView)this.findViewById(ResourceTranslator.getWidgetId("quicktip_text"))).setText(StringProvider.instance().getString((short) 63));
        } else if(quickTipID == this.QUICK_TIP_FIRST_RETURN_TO_REAL_POSITION) {
            ((TextView)this.findViewById(ResourceTranslator.getWidgetId("quicktip_text"))).setText(StringProvider.instance().getString((short) 64));
        } else if(quickTipID == this.QUICK_TIP_FIRST_FAKE_POSITION_SET) {
            ((TextView)this.findViewById(ResourceTranslator.getWidgetId("quicktip_text"))).setText(StringProvider.instance().getString((short) 66));
        }
        // The tip is marked as shown as soon as the dialog is built, so it is not offered again
        // even if the dialog is cancelled or never displayed.
        this.doNotShowAgain(this.screen);
    }
    
    /**
     * Updates the cache and the stored flag together, so later shouldShowQuicktip calls return
     * false without reading storage.
     */
    public void doNotShowAgain(byte quickTipId) {
        QuickTipDialog.quickTipsShown[quickTipId] = Utilities.YES;
        AndroidGuiStorageHandler.init(this.getContext()).setQuickTipShown(quickTipId);
    }
    
    private void okPressed() {
        this.doNotShowAgain(this.screen);
        this.dismiss();
    }
}
