/*
 * Singleton that hands request outcomes to an EventDispatcher. Each callback fills one shared
 * RequestState with the request, listener, status and payload, posts it with the state's count,
 * and then resets it for reuse. Synchronizing on that shared state keeps callbacks from different
 * threads from mixing their fields.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

/**
 * This class implement {@link RequestCallback} and this is a singleton class.
 * 
 */
public final class CallbackDispatcher implements
        RequestCallback {
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls build
     * only one instance.
     */
    private static CallbackDispatcher instance;
    private RequestState message;
    private MainThreadRunner registry = new MainThreadRunner();
    private EventDispatcher dispatcher = new EventDispatcher(registry);

    /**
     * It's a private function because this class is singleton.
     */
    private CallbackDispatcher() {
        message = new RequestState(true);
    }

    /**
     * 
     * @return the singleton.
     * @see RequestCallback
     */
    public static synchronized  RequestCallback getInstance() {
        if (instance == null)
            instance = new CallbackDispatcher();
        return instance;
    }

    @Override
    public void onCompleted(Request nbBaseRequest, ResponseListener2 responseListener2,
            int statusCode) {
        synchronized (message) {
            message.listener = responseListener2;
            message.request = nbBaseRequest;
            message.status = statusCode;
            dispatcher.post(message.count, message);
            // The same state object is reused for every callback, so it is reset once posted and
            // no field from this call carries into the next.
            message.reset();
        }
    }

    @Override
    public void onProgress(Request nbBaseRequest,
            ResponseListener2 responseListener2, int statusCode, int percentComplete) {
        synchronized (message) {
            message.request = nbBaseRequest;
            message.listener = responseListener2;
            // Progress always posts status 7 and ignores the statusCode argument; only the
            // percentage is carried along.
            message.status = 7;
            message.progress = percentComplete;
            dispatcher.post(message.count, message);
            message.reset();
        }
    }

    @Override
    public void onError(Request nbBaseRequest, ResponseListener2 responseListener2,
            int statusCode, NBException exp) {
        synchronized (message) {
            message.request = nbBaseRequest;
            message.listener = responseListener2;
            // Errors always post status 10 with the exception, whatever statusCode was passed.
            message.status = 10;
            message.error = exp;
            dispatcher.post(message.count, message);
            message.reset();
        }
    }

    @Override
    public void onResult(Request nbBaseRequest, ResponseListener2 responseListener2,
            int statusCode, Object response) {
        synchronized (message) {
            message.request = nbBaseRequest;
            message.listener = responseListener2;
            message.status = statusCode;
            message.data = response;
            dispatcher.post(message.count, message);
            message.reset();
        }
    }
}
