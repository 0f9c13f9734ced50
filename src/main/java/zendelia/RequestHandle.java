/*
 * Pairs a request with its response handler, casting them to NetworkRequest and SearchOptions on
 * construction so a wrong type fails there with ClassCastException. Cancel and progress queries
 * delegate to the request.
 */
package zendelia;

public class RequestHandle
{
  public RequestHandle( Object request, Object responseHandler )
  {
    this.request         = ( NetworkRequest )request;
    this.responseHandler = ( SearchOptions )responseHandler;
  }


  public RequestHandle()
  {
  }


  public final Object getRequest()
  {
    return  request;
  }


  public final Object getResponseHandler()
  {
    return  responseHandler;
  }


  public final void cancelRequest()
  {
    request.cancelRequest();
  }


  public final boolean isRequestInProgress()
  {
    return  request.isRequestInProgress();
  }


  private NetworkRequest request;
  private SearchOptions  responseHandler;
}
