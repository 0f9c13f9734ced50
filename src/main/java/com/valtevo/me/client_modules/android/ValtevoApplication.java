package com.valtevo.me.client_modules.android;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.valtevo.me.client_modules.android.gui_client.widget.WidgetControlService;
import com.valtevo.me.client_modules.android.tools.AqLog;
import com.valtevo.me.client_modules.shared.DefaultOptions;

/**
 * Main application class of Valtevo. Used to store the context for initializing the application.
 *
 */
public class ValtevoApplication extends Application {
    private static Context appContext;    
    
    @Override
    public void onCreate() {
        super.onCreate();
        // appContext is only set here, so getAppContext returns null in this process until
        // onCreate has run.
        ValtevoApplication.appContext = getApplicationContext();        
        
        AqLog.i(this, "Using Facebook App Id Distinguisher: " + 
                DefaultOptions.APP_ID_DISTINGUISHER);

        // This runs on every process start. If startService returns null, the service was not
        // found; that is only logged and not retried.
        this.startWidgetControlService();
    }
    
    /**
     * Returns the application Context. Should be used instead of Activity.this if the Activity
     * is going to be destroyed, but the knowledge about the context is needed by others
     * 
     * @return the application Context.
     */
    public static Context getAppContext() {
        return ValtevoApplication.appContext;
    }
    
    /**
     * Starts the WidgetControlService on creation of the application.
     */
    private void startWidgetControlService() {
        Context appContext = this.getApplicationContext();
        Intent serviceIntent = new Intent(appContext, WidgetControlService.class);
        
        ComponentName cn = appContext.startService(serviceIntent);
        
        if (cn != null) {
            AqLog.i(this,"Starting WidgetControlService: " + "successful");
        } else {
            AqLog.i(this,"Starting WidgetControlService: " + "failed");
        }
     
    }
}
