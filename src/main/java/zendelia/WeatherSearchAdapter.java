/*
 * Sends request results with code 21 to the WeatherResultListener as onWeatherResult, casting the
 * result to BaseRouteRequest and the request to ActionHandler; every other code goes to
 * RequestEventDispatcher's own handling.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

public final class WeatherSearchAdapter extends RequestEventDispatcher
{

    public WeatherSearchAdapter(WeatherResultListener listener)
    {
		super(listener);
    }

    @Override
    public final void onResult(Request handler, int i, NBException nbexception, int j, Object obj)
    {
        if (i == 21)
        {
            BaseRouteRequest baserouterequest = (BaseRouteRequest)obj;
            ActionHandler actionhandler = (ActionHandler)handler;
            log("onWeatherSearch");
            // With no listener the result is dropped after logging.
            if (listener != null)
            {
                ((WeatherResultListener)listener).onWeatherResult(baserouterequest, actionhandler);
            }
        } else
        {
            super.onResult(handler, i, nbexception, j, obj);
        }
    }
}
