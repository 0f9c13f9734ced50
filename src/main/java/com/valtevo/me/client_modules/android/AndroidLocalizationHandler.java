package com.valtevo.me.client_modules.android;

import com.valtevo.me.client_modules.shared.ILocalizationHandler;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;

import java.util.Locale;

/**
 * Provides information to the core about the localization of the system. Should be used
 * on every place, where the core needs information about the physical system. E.g. locale
 * or measurement system.
 *
 */
public class AndroidLocalizationHandler implements ILocalizationHandler {

    /**
     * pos is never read, so a null position is accepted. AndroidSettings relies on this by passing
     * null.
     */
    @Override
    public byte getLanguageKey(PositionUpdate pos) {
        // TODO: do something, using the positionupdate to determine the language...
        
        Locale defLocale = Locale.getDefault();
        
        // German
        if (defLocale.getDisplayLanguage().equals(Locale.GERMAN.getDisplayLanguage()) ||
                defLocale.getDisplayLanguage().equals(Locale.GERMANY.getDisplayLanguage())) {
            // Language keys are 0 for English, 1 for Chinese and 2 for German. German is matched
            // by display name in the default locale. Every other language falls back to 0.
            return (byte) 2;
        }
        
        // Chinese
        if (defLocale.getLanguage().equals(Locale.CHINESE.getLanguage()) ||
                defLocale.getLanguage().equals(Locale.CHINA.getLanguage()) ||
                defLocale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) ||
                defLocale.getLanguage().equals(Locale.TRADITIONAL_CHINESE.getLanguage())) {
            // Chinese is compared by language code, so all Chinese variants map to 1, whatever
            // their country.
            return (byte) 1;
        }
        
        // English
        return (byte) 0;
        
    }
    
    @Override
    public boolean useMetricSystem(PositionUpdate pos) {
        // TODO: do something, using the positionupdate to determine the measurement system...
        
        Locale defLocale = Locale.getDefault();
        
        // Only the US and UK country codes give non-metric units. A locale with an empty country
        // counts as metric.
        if (defLocale.getCountry().equals(Locale.US.getCountry()) ||
                defLocale.getCountry().equals(Locale.UK.getCountry())) {
            return false;
        }
        
        return true;
        
    }

    @Override
    public String getLanguageCode(PositionUpdate pos) {
        // Returns the code URL-encoded. It may be empty if the default locale has no language.
        return Util.urlEncode(Locale.getDefault().getLanguage());
    }

    @Override
    public String getCountryCode(PositionUpdate pu) {
        return Util.urlEncode(Locale.getDefault().getCountry());
    }
}
