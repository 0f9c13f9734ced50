/*
 * Base class for network queries that build an XML request body and route replies and progress
 * through the RequestDispatcher singleton. Subclasses supply getType(), which names both the XML
 * root and the default target, and fillRequest(), which fills that root. start() adds the query to
 * the session and registers its type with AppContext; cancel() removes it from the session and
 * unregisters it from the dispatcher. The superclass lifecycle hooks are final here and forward to
 * the SearchContext callbacks: a reply goes to onResponse, errors, failures and aborts go to
 * onError, and a timeout goes to onComplete. When tracing is on, warnings, errors, failures,
 * aborts and timeouts are also logged with the target and request id.
 */
package zendelia;

import com.navbuilder.nb.NBException;

import java.util.Hashtable;

/**
 * AsyncQuery- The abstract AsyncQuery class.
 */
abstract public class AsyncQuery extends BaseRequest implements SearchContext {
    /**
     * Logger used only by onAborted, and only when Debug.DEBUG is set.
     */
    private LogChannel timer = DebugLog.newTimer(1152921504606846976L);

    public AsyncQuery() {
        // The no-argument form binds the query to the session held by the AppContext singleton.
        super(AppContext.getInstance().getSession());
    }

    public AsyncQuery(ClientSession ses2) {
        super(ses2);
    }

    @Override
    protected final String getTarget() {
        String type = getType();
        // The session config may rename a type. A type with an entry in the map is sent to the
        // mapped target; with no map or no entry, the type itself is the target.
        Hashtable map = session.getConfig().getTargetMap();
        if (map != null) {
            String targ = (String) map.get(type);
            if (targ != null) {
                type = targ;
            }
        }

        return type;
    }

    @Override
    protected final XmlNode buildParams() {
        // The root element is the type with "-query" appended, so a type "search" gives the root
        // "search-query". Subclasses add children to it in fillRequest.
        String type = getType() + "-query";
        XmlNode root = new XmlNode(type);

        fillRequest(root);

        return root;
    }

    abstract protected String getType();

    @Override
    public final void handleResult(RequestResult progress) {

        RequestDispatcher task = RequestDispatcher.getInstance();
        // No data is delivered here; the result's progress object is registered with the
        // dispatcher and paired with this query for later callbacks.
        task.register(progress.getProgress(), this);

    }

    @Override
    public final void onProgress(float progress) {
        // Progress arrives as a fraction and is passed on as a whole percentage, truncated toward
        // zero: 0.756 becomes 75.
        onProgress(this, (int) (progress * 100));
    }

    @Override
    public final void dispatchResponse(RequestResult result) {

        if (Debug.traceEnabled) {
            NbiLogger.logPlace(getTarget(), requestId, result.getCode(), 1);
        }

        RequestDispatcher cbm = RequestDispatcher.getInstance();
        // Delivery is handed to the dispatcher, which is given both the result and this query.
        cbm.dispatch(result, this);
    }

    @Override
    protected final void onWarning(NBException warning) {
        super.onWarning(warning);

        if (Debug.traceEnabled) {
            // A null warning is logged with code 0.
            int exceptionCode = warning != null ? warning.getErrorCode() : 0;
            NbiLogger.logNbiRequest(getTarget(), requestId, 3, exceptionCode);
        }
    }

    @Override
    final protected void notifyError(NBException nex) {
        if (Debug.DEBUG) {
            nex.printStackTrace();
        }

        // The superclass handles the error first, then the SearchContext error callback runs, then
        // tracing.
        super.notifyError(nex);
        onError(this, nex);

        if (Debug.traceEnabled) {
            int exception = nex != null ? nex.getErrorCode() : 0;
            NbiLogger.logNbiRequest(getTarget(), requestId, 3, exception);
        }
    }

    @Override
    final protected void onFailed(NBException error) {

        if (Debug.DEBUG) {
            error.printStackTrace();
        }

        super.onFailed(error);
        onError(this, error);

        if (Debug.traceEnabled) {
            int exceptionCode = error != null ? error.getErrorCode() : 0;
            NbiLogger.logNbiRequest(getTarget(), requestId, 5, exceptionCode);
        }
    }

    @Override
    final protected void onAborted(NBException error) {
        if (Debug.DEBUG) {
            timer.logWarning(error.toString());
        }

        super.onAborted(error);
        onError(this, error);

        int code = 0;

        if (Debug.traceEnabled) {
            code = error != null ? error.getErrorCode() : 0;
            NbiLogger.logNbiRequest(getTarget(), requestId, 5, code);
        }
    }

    public void cancel() {
        // cancel undoes the registrations made by start() and handleResult: the session's request
        // entry and the dispatcher's pairing.
        session.removeRequest(this);
        RequestDispatcher.getInstance().unregister(this);
    }

    final public void start() {
        session.addRequest(this);
        AppContext.getInstance().register(getType());
    }

    abstract public void fillRequest(XmlNode root);

    @Override
    final protected void onCancel() {
        onStart(this);
    }

    /**
     * The SearchContext callbacks do nothing by default; subclasses override the ones they need.
     */
    @Override
    public void onStart(BaseRequest request) {
    }

    @Override
    public void onProgress(BaseRequest request,
                           int progress) {
    }

    @Override
    final protected void onReply(TreeNode response) {
        super.onReply(response);
        // The superclass processes the reply before listeners see it through onResponse.
        onResponse(this, response);
    }

    @Override
    public void onComplete(BaseRequest request) {
    }

    @Override
    public void onError(BaseRequest request, NBException error) {
    }

    @Override
    final protected void onTimedOut() {
        super.onTimedOut();
        // A timeout reaches listeners as onComplete, not as onError.
        onComplete(this);

        if (Debug.traceEnabled) {
            NbiLogger.logNbiRequest(getTarget(), requestId, 4, 2002);
        }
    }
}
