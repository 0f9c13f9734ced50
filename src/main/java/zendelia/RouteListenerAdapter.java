/*
 * Hands a received route to the application's listener: onStarted wraps the location source's
 * location in a RouteInfoAdapter and calls onRoute with the original request.
 */
package zendelia;

import com.alvatec.common.NBIContext;
import com.alvatec.map.route.RouteListener;
import com.alvatec.map.route.RouteRequest;

/**
 * Hands a received route to the application's <code>com.alvatec.map.route.RouteListener</code>.
 */

public final class RouteListenerAdapter extends RequestAdapter implements RouteListener3
{
    /**
     * Static, so every instance shares it and each constructor overwrites it; onStarted uses the
     * context of the most recently built adapter.
     */
    private static NBIContext context;

    public RouteListenerAdapter(RouteRequest request, RouteListener listener)
    {
        super(request, listener);
        context = request.getNBIContext();
    }

    @Override
    public final void onStarted(LocationSource locationsource)
    {
        RouteInfoAdapter route = new RouteInfoAdapter(context, locationsource.getLocation());
        ((RouteListener) mListener).onRoute(route, (RouteRequest) mRequest);
    }

    /**
     * Finishing needs no action here.
     */
    @Override
    public final void onFinished(LocationSource locationsource)
    {

    }
}
