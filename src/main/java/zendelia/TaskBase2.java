/*
 * Keeps one context's request queue and the pieces every request needs: the configuration, a
 * ServerEndpoint built from it, the transport's ResponseFactory, and the template table. The
 * template table is loaded lazily from the data source's stream. addRequest numbers each request,
 * queues it, stamps the time, sets rerun and calls the subclass's runTasks, which drives
 * startPendingTasks and removeFinishedTasks. Errors go through reportError, which records the last
 * one and hands it to onError. shutdown empties the queue and cancels what was in it.
 */
package zendelia;

import com.navbuilder.nb.NBException;

import java.io.InputStream;
import java.util.Vector;

/**
 * The request session: the queue of requests of one SDK context, their server (the host and port
 * of the configuration), the transport that reaches it, and the template library that requests
 * and replies are written with. Subclasses decide how the queue runs.
 */
public abstract class TaskBase2 implements ClientSession {

    /**
     * The queue shared with subclasses; addRequest, removeRequest and shutdown change it under the
     * session's lock.
     */
    protected Vector pendingRequests = new Vector();
    protected long currentTime;
    /**
     * Set on every add and never cleared here, so resetting it is left to the subclass.
     */
    protected boolean rerun;

    private RequestFactory factory;
    private DataSource source;
    private HostInfoProvider state;
    private AttributeTable templates;
    private Vector results = new Vector();
    private NBException lastError;
    private int nextId;

    protected TaskBase2(RequestFactory factory, DataSource source, boolean limitTasks) {
        this.factory = factory;
        this.source = source;
        this.state = new ServerEndpoint(source.getConfig(), true);
    }

    public abstract void onStart();

    public abstract void onError(NBException error);

    protected abstract void runTasks();

    protected abstract void removeFinishedTasks();

    protected abstract void startPendingTasks() throws ServiceException;

    /** Loads the template library before the first request is sent. */
    protected final void ensureInitialized() {
        getConnection();
    }

    /** Drops a request that could not be started. */
    protected final void failRequest(BaseRequest request) {
        pendingRequests.removeElement(request);
    }

    public final synchronized void addRequest(BaseRequest request) {
        // Pre-increment makes ids start at 1, so no queued request gets 0.
        request.requestId = ++nextId;
        pendingRequests.addElement(request);
        currentTime = System.currentTimeMillis();
        rerun = true;
        runTasks();
    }

    public final synchronized void removeRequest(BaseRequest request) {
        pendingRequests.removeElement(request);
    }

    public final ServiceConfig getConfig() {
        return source.getConfig();
    }

    public final HostInfoProvider getState() {
        return state;
    }

    public final synchronized AttributeTable getConnection() {
        // Loaded on first use and then reused; the method is synchronized so two threads cannot
        // both load it.
        if (templates == null) {
            templates = TemplateLibrary.load(getInputStream());
        }
        return templates;
    }

    public final byte[] getPayload() {
        return source.getConfig().getPayload();
    }

    public final InputStream getInputStream() {
        return source.openStream();
    }

    /** The read buffer size for a reply to the given request type. */
    public final int getCodeFor(String taskType) {
        // The type is ignored: every reply is read with 512 bytes.
        return 512;
    }

    public final void reportError(NBException error) {
        lastError = error;
        onError(error);
    }

    public final ResponseFactory getResponse() {
        return factory.getSession();
    }

    public final void addListener(RequestResult result) {
        results.addElement(result);
    }

    public final void removeListener(RequestResult result) {
        results.removeElement(result);
    }

    /** Cancels every request still queued or waiting for its reply. */
    public final synchronized void shutdown() {
        // The queue is swapped for an empty one before cancelling, so onCancel callbacks that
        // remove or add requests act on the new queue and the list being looped over stays
        // unchanged.
        Vector requests = pendingRequests;
        pendingRequests = new Vector();
        for (int i = 0; i < requests.size(); i++) {
            ((BaseRequest) requests.elementAt(i)).onCancel();
        }
    }
}
