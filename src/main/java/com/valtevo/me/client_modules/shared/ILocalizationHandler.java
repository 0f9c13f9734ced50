package com.valtevo.me.client_modules.shared;

import com.valtevo.trax.shared.positiontrack.PositionUpdate;

/**
 * Defines necessary APIs for retrieving location dependant data such as
 * user language, metric system etc.
 * 
 *
 */
public interface ILocalizationHandler {
	
	/**
	 * Returns language number depending on the position.
	 * 
	 * @param position to check for
	 * @return language key if existing, else default language key
	 */
	public abstract byte getLanguageKey(PositionUpdate position);
	
	/**
	 * Returns default country code found for the provided location
	 * 
	 * @param position to check for
	 * @return country code if existing, null otherwise
	 */
	public abstract String getCountryCode(PositionUpdate position);
	
	/**
	 * Returns default language code found for the provided location
	 *  
	 * @param position to check for
	 * @return language code if existing, null otherwise
	 */
	public abstract String getLanguageCode(PositionUpdate position);
	
	/**
	 * Decides if the default metric setting should be replaced by something
	 * user- and position-specific. 
	 * 
	 * @param position to check for
	 * @return "true" if metric preference was detected for the provided position 
	 * and "false" if otherwise or if default user setting should not be 
	 * replaced.
	 * 
	 */
	public abstract boolean useMetricSystem(PositionUpdate position);
}
