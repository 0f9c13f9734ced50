/*
 * Asks a web service whether a newer version exists, making up to MAX_TRIALS attempts. Each
 * attempt builds form parameters from fixed defaults and the push controller's device string and
 * user name, POSTs them, and parses the reply as JSON. A reply with "resp-succ" true hands its
 * "version" number to the controller and ends the job; a false flag or any exception just moves on
 * to the next attempt with no pause between tries.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.json.JSONObject;

/**
 * Checks if there is a new version available for download.
 */
public class UpdateCheckJob implements Runnable
{

  // ----------------------------------------------------------------------- //
  //                             attributes                                  //
  // ----------------------------------------------------------------------- //
  
  private static final int MAX_TRIALS = 5;
  private final PushPluginController pushPluginController;
  private final IHttpRequestor httpRequestor;
  
  // ----------------------------------------------------------------------- //
  //                            constructor and init                         //
  // ----------------------------------------------------------------------- //

  
  public UpdateCheckJob(    PushPluginController pushPluginController, IHttpRequestor httpRequestor ) 
  {
    this.pushPluginController = pushPluginController;
    this.httpRequestor = httpRequestor;
  }
  
    
  // ----------------------------------------------------------------------- //
  //                              interface Runnable                         //
  // ----------------------------------------------------------------------- //
 
  
  public void run()
  {
    // Both a failed reply and an exception fall through to the next iteration, so the loop ends
    // early only on success.
    for( int i = 0; i < MAX_TRIALS; i++)
    {
       // Rebuilt on every attempt, so the device string and user name are read again each time.
       StringBuffer parameters = new StringBuffer();
       Utilities.appendParameter(parameters, "package", DefaultOptions.PACKAGE_NAME);
       Utilities.appendParameter(parameters, "branding", DefaultOptions.BRANDING);
       Utilities.appendParameter(parameters, "device", pushPluginController.getDeviceString());
       Utilities.appendParameter(parameters, "traxUsername", pushPluginController.getUserName());
       Utilities.appendParameter(parameters, "version", DefaultOptions.VERSION + "");
       Utilities.appendParameter(parameters, "language", DefaultOptions.LANGUAGE_CODE);
      try
      {
        // URL id 6: update check service
        byte[] response = httpRequestor.httpRequestRawPOST( StringProvider.instance().getURL((byte) 6), parameters.toString().getBytes());
        JSONObject responseJSON = new JSONObject( new String(response) );
        if( responseJSON.getBoolean("resp-succ") )
        {
          int nuVersionNumber = responseJSON.getInt("version");
          // No URL is taken from the reply, so the controller always receives null here.
          String updateUrl = null;
          if( CoreLog.canLogE() ){ CoreLog.e("[UpdateCheckJob] current version number loaded: " + nuVersionNumber + " (old: " + DefaultOptions.VERSION + ")"); }
          pushPluginController.setUpdateAvailable(nuVersionNumber, updateUrl);
          return;
        }
        else
        {
          CoreLog.w("[UpdateCheckJob] Update loading failed, " + responseJSON.optString("resp-err", "no error message"));
        }
      } 
      catch( Exception e)
      {
        CoreLog.w("[UpdateCheckJob] Exception when loading update: " + e);
        // With MAX_TRIALS of 5, attempts 0 to 3 log "retrying..." and attempt 4 logs "Aborted!".
        CoreLog.w( i < MAX_TRIALS -1 ? "[UpdateCheckJob] retrying..." : "[UpdateCheckJob] Aborted!");
      }
    }
  }
 

}
