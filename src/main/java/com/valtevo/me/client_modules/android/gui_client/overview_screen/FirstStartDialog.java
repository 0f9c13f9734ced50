/*
 * Shows a modal dialog that can't be cancelled by the system while PushPluginController reports a
 * busy state, with a spinning icon, the current busy text and an error row. Between onStart and
 * onStop the dialog is registered as a status listener. Each update goes through
 * receiveStatusUpdate, which has processStatus choose an error message from the error bits and
 * then either refreshes the busy text or dismisses the dialog. View changes are posted to the
 * views' queues instead of being made directly. The cancel button only records the cancel, read
 * back through wasCanceled, and forwards the click to the listener passed in.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.IPluginStatus;
import com.valtevo.me.client_modules.shared.gui.IPluginStatusListener;

public class FirstStartDialog extends Dialog implements IPluginStatusListener {

    private ImageView busyIcon;
    private TextView activityText;
    private Context ownerContext;
    private LinearLayout errorRow;
    /**
     * Set by the cancel button and reset to false in each onStart, so it reflects only the latest
     * showing.
     */
    private boolean canceled = false;
    private View.OnClickListener cancelListener;

    public FirstStartDialog(Activity context, View.OnClickListener cancelListener) {
        super(context);
        this.cancelListener = cancelListener;
        setOwnerActivity(context);
        // Must come before onCreate sets the content view, since Android rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ownerContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceTranslator.getLayoutId("aq_first_start_dialog"));

        // Neither the back key nor a touch outside closes the dialog. It goes away through dismiss
        // on a finished status, or through whatever the cancel listener does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        
        ((TextView) findViewById(ResourceTranslator.getWidgetId("first_start_title_text"))).setText(StringProvider.instance().getString((short) 20));
        ((ImageView) findViewById(ResourceTranslator.getWidgetId("first_start_icon"))).setBackgroundResource(android.R.drawable.ic_dialog_info);
        this.busyIcon = ((ImageView) findViewById(ResourceTranslator.getWidgetId("first_start_busy_icon")));
        this.activityText = ((TextView) findViewById(ResourceTranslator.getWidgetId("first_start_activity_text")));
        this.activityText.setText(PushPluginController.instance().getCurrentStatus().getBusyString());
        
        this.errorRow = ((LinearLayout) findViewById(ResourceTranslator.getWidgetId("first_start_error_line")));
        this.errorRow.setVisibility(View.GONE);
        
        Button cancelButton = (Button) findViewById(ResourceTranslator.getWidgetId("but_cancel"));
        cancelButton.setText(getOwnerActivity().getString(android.R.string.cancel));
        // The click does not dismiss the dialog; closing is left to the listener, which may be
        // null.
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                FirstStartDialog.this.canceled = true;
                if(FirstStartDialog.this.cancelListener != null) {
                    FirstStartDialog.this.cancelListener.onClick(view);
                }
            }
        });
    }

    protected void onStart() {
        // Registered before super.onStart so updates during start are delivered; the registration
        // lasts until onStop.
        PushPluginController.instance().addPluginStatusListener(this);
        ((TextView) findViewById(ResourceTranslator.getWidgetId("first_start_activity_text"))).setText(PushPluginController.instance().getCurrentStatus().getBusyString());
        super.onStart();
        
        // Applies the status current at start right away, so a state that is already finished
        // dismisses the dialog and an existing error shows at once.
        receiveStatusUpdate(PushPluginController.instance().getCurrentStatus());
        
        Drawable progressBarIcon = this.ownerContext.getResources().getDrawable(ResourceTranslator.getDrawableId("aq_progress_icon"));
        this.busyIcon.setBackgroundDrawable(progressBarIcon);
        
        // The pivot is the drawable's center, for example (24, 24) for a 48 by 48 icon. With a
        // linear interpolator, 2000 ms and a repeat count of -1 (Animation.INFINITE), it turns at
        // a steady rate of once every two seconds until onStop clears it.
        RotateAnimation animation = new RotateAnimation(0, 360, progressBarIcon.getIntrinsicWidth() / 2, progressBarIcon.getIntrinsicHeight() / 2);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(2000);
        animation.setRepeatCount(-1);
        this.busyIcon.startAnimation(animation);
        
        this.canceled = false;
    }

    /**
     * Synchronized on the dialog, so updates are examined one at a time. With code 0, a visible
     * error row is hidden. Otherwise, while the row is hidden, only the first set bit in the order
     * 0x10, 1, 2, 4 is shown: code 0x06 shows the bit 2 message with a wireless settings button.
     * Visibility is read here but changes only when the posted runnable runs.
     */
    private synchronized void processStatus(IPluginStatus status) {
        byte errorCode = status.getErrorCode();

        if(errorCode == 0 && this.errorRow.getVisibility() == View.VISIBLE) {
            this.busyIcon.post(new Runnable() {

                public void run() {
                    FirstStartDialog.this.errorRow.setVisibility(View.GONE);
                }
            });
        
        } else if(this.errorRow.getVisibility() != View.VISIBLE && (errorCode & 0x10) != 0) { 
            // Bit 0x10 shows its message with the solve button hidden.
            this.errorRow.post(new Runnable() {

                @Override
                public void run() {
                    ((TextView) findViewById(ResourceTranslator.getWidgetId("first_start_error_text"))).setText(StringProvider.instance().getString((short) 142));
                    Button errorSolveButton = (Button) findViewById(ResourceTranslator.getWidgetId("first_start_error_button"));
                    errorSolveButton.setVisibility(View.GONE);
                    errorRow.setVisibility(View.VISIBLE);
                }
            });
            
        } else if(this.errorRow.getVisibility() != View.VISIBLE && (errorCode & 1) != 0) {
            // Bit 1 offers the location source settings screen.
            this.errorRow.post(new Runnable() {

                @Override
                public void run() {
                    ((TextView) findViewById(ResourceTranslator.getWidgetId("first_start_error_text"))).setText(StringProvider.instance().getString((short) 132));
                    Button errorSolveButton = (Button) findViewById(ResourceTranslator.getWidgetId("first_start_error_button"));
                    errorSolveButton.setText(StringProvider.instance().getString((short) 133));
                    errorSolveButton.setOnClickListener(new android.view.View.OnClickListener() {
                        
                        public void onClick(View view) {
                            FirstStartDialog.this.ownerContext.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
                    errorSolveButton.setVisibility(View.VISIBLE);
                    errorRow.setVisibility(View.VISIBLE);
                }
                
            });
        
        } else if(this.errorRow.getVisibility() != View.VISIBLE && (errorCode & 2) != 0) {
            // Bits 2 and 4 differ only in their message text; both open the wireless settings.
            this.errorRow.post(new Runnable() {

                @Override
                public void run() {
                    ((TextView) findViewById(ResourceTranslator.getWidgetId("first_start_error_text"))).setText(StringProvider.instance().getString((short) 134));
                    Button errorSolveButton = (Button) findViewById(ResourceTranslator.getWidgetId("first_start_error_button"));
                    errorSolveButton.setText(StringProvider.instance().getString((short) 135));
                    errorSolveButton.setOnClickListener(new android.view.View.OnClickListener() {

                        public void onClick(View view) {
                            FirstStartDialog.this.ownerContext.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    });
                    errorSolveButton.setVisibility(View.VISIBLE);
                    errorRow.setVisibility(View.VISIBLE);
                }
                
            });
        
        } else if(this.errorRow.getVisibility() != View.VISIBLE && (errorCode & 4) != 0) {
            this.errorRow.post(new Runnable() {

                @Override
                public void run() {
                    ((TextView) findViewById(ResourceTranslator.getWidgetId("first_start_error_text"))).setText(StringProvider.instance().getString((short) 136));
                    Button errorSolveButton = (Button) findViewById(ResourceTranslator.getWidgetId("first_start_error_button"));
                    errorSolveButton.setText(StringProvider.instance().getString((short) 135));
                    errorSolveButton.setOnClickListener(new android.view.View.OnClickListener() {

                        public void onClick(View view) {
                            FirstStartDialog.this.ownerContext.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    });
                    errorSolveButton.setVisibility(View.VISIBLE);
                    errorRow.setVisibility(View.VISIBLE);
                }
            });
        }
        
        // Checked regardless of the branch above and of the row's visibility, so a bit 8 message
        // replaces any text set before it. It needs a non-null message in the passed status, but
        // the runnable reads the message again from the controller's current status.
        if((errorCode & 8) != 0 && status.getErrorMessage((byte) 8) != null) {
            this.errorRow.post(new Runnable() {

                @Override
                public void run() {
                    ((TextView) findViewById(ResourceTranslator.getWidgetId("first_start_error_text"))).setText(PushPluginController.instance().getCurrentStatus().getErrorMessage((byte) 8));
                    Button errorSolveButton = (Button) findViewById(ResourceTranslator.getWidgetId("first_start_error_button"));
                    errorSolveButton.setText("Check connection settings");
                    errorSolveButton.setOnClickListener(new android.view.View.OnClickListener() {

                        public void onClick(View view) {
                            FirstStartDialog.this.ownerContext.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    });
                    // The solve button is hidden for this message, so only the text shows.
                    errorSolveButton.setVisibility(View.GONE);
                    errorRow.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Busy state 3 leaves the dialog as it is. State 1 refreshes the busy text after 50 ms, and
     * any other state closes the dialog.
     */
    public void receiveStatusUpdate(IPluginStatus newStatus) {
        processStatus(newStatus);
        
        if(newStatus.getBusyState() != 3) {
            if(newStatus.getBusyState() == 1) {
                // The text is read when the runnable runs, not from newStatus, so it shows the
                // controller's latest busy string.
                this.activityText.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        FirstStartDialog.this.activityText.setText(PushPluginController.instance().getCurrentStatus().getBusyString());
                        FirstStartDialog.this.activityText.invalidate();
                    }
                }, 50);
            } else {
                // Posted, because a dismiss from within onStart (the check of the current status)
                // would be dropped while the dialog is not showing yet.
                this.activityText.post(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                });
            }
        }
    }
    
    /**
     * Stops the spinner and unregisters, pairing with onStart; a later onStart registers again and
     * restarts the animation.
     */
    protected void onStop() {
        if(this.busyIcon != null) {
            this.busyIcon.clearAnimation();
        }
        
        PushPluginController.instance().removePluginStatusListener(this);
        super.onStop();
    }
    
    /**
     * True only if cancel was pressed since the last onStart.
     */
    public boolean wasCanceled() {
        return this.canceled;
    }
}
