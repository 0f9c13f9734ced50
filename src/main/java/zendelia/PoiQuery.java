/*
 * Route callback that forwards each result, together with itself and the code 15, to the shared
 * CallbackDispatcher.
 */
package zendelia;

public final class PoiQuery extends ListenerWrapper implements RouteCallback
{
    public PoiQuery(ResponseListener2 cb)
    {
        super(cb);
    }


    @Override
    public final void onResult(RequestBuffer response, AbstractResponseHandler factory)
    {
        CallbackDispatcher.getInstance().onResult(factory,
                                                  this,
                                                  15,
                                                  response);
    }
}
