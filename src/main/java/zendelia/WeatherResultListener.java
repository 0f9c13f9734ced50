/*
 * A RequestListener that also receives the weather result together with the handler that produced
 * it.
 */
package zendelia;

import com.navbuilder.nb.RequestListener;

/**
 * Receives the weather a search found at a place.
 */
public interface WeatherResultListener extends RequestListener {

    void onWeatherResult(BaseRouteRequest result, ActionHandler request);
}
