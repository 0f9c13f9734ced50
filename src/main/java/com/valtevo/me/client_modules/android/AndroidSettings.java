/*
 * Holds process-wide constants and switches for the Android client and applies the device language
 * to the shared core once.
 */
package com.valtevo.me.client_modules.android;

import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.StringProvider;

public class AndroidSettings {
    public static final boolean DEFAULT_USE_FAKE_POSITION = false;
    public static final float DEFAULT_FAKE_POSITION_X = (float) 42.353977;
    public static final float DEFAULT_FAKE_POSITION_Y = (float) -71.048584;

    /**
     * Because the flag is static, the guard lasts for the whole process. It is set only after the
     * language has been switched.
     */
    private static boolean coreSettingsAlreadApplied = false;
    
    /**
     * File name to be used for gui storages.
     */
    public static final String GUI_STORAGE_FILE = "valtevo_gui_storage";
    
    public static int INFO_MAGIC_KEY = 37;
    
    public static boolean USE_FAKE_CREDENTIALS = false;
    public static String DEFAULT_USER_NAME = "";
    public static String DEFAULT_PASSWORD = "<password>";

    public static boolean SYSTEM_EXIT_ON_SERVICE_END = true;
    
    public static String LOG_TAG = "valtevo";

    /**
     * The class is never instantiated; it is used only through its static members.
     */
    private AndroidSettings() {
    }
    
    /**
     * Applies all necessary settings to the core.
     */
    public static void applyCoreSettings() {
        // Later calls do nothing. The position is null because the handler reads only the default
        // locale. For example, a German locale gives key 2, which is stored as LANGUAGE before the
        // string provider switches.
        if (!coreSettingsAlreadApplied) {
            DefaultOptions.LANGUAGE = (short) new AndroidLocalizationHandler().
                getLanguageKey(null);
            ((StringProvider) StringProvider.instance()).switchToLanguage(DefaultOptions.LANGUAGE, false);
            coreSettingsAlreadApplied = true;
        }
    }
}
