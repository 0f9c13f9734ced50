/*
 * Routes request results to a RouteListener3: request id 51 reports that a route source started,
 * 52 that it finished, and every other id goes to the base dispatcher. For both route ids the
 * result is cast to LocationSource, and the inherited listener is called only when it is not null.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

public final class RouteCallbackHandler extends RequestEventDispatcher
{
   public RouteCallbackHandler(RouteListener3 rl)
   {
      super(rl);
   }
   
   @Override
   public final void onResult(Request request, int requestId, NBException exception,
         int remaining, Object result)
   {
      switch (requestId)
      {
         case 51:
            {
               LocationSource routeSource = (LocationSource) result;
               
               if(((RouteListener3)listener) != null)
                  ((RouteListener3)listener).onStarted(routeSource);
            }
            break;
         case 52:
            {
               LocationSource routeSource = (LocationSource) result;
                              
               if(((RouteListener3)listener) != null)
                  ((RouteListener3)listener).onFinished(routeSource);   
            }
            break;
         default:
            super.onResult(request, requestId, exception, remaining, result);
            break;
      }
   }
}
