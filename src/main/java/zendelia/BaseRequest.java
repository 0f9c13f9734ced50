/*
 * execute serializes the parameter tree, marks the request in progress and hands it to the
 * TaskThread, while markPending's timestamp drives isPending and isExpired. processResult sorts a
 * read reply into connection, server, stream or success cases, and its NBException overload sorts
 * send failures. Each terminal callback's default calls finish, so an override that skips super
 * leaves the request in progress and registered with the session.
 */
package zendelia;

import com.navbuilder.nb.NBException;

/**
 * A query of the SDK's server protocol. start hands it to the session, which encodes its
 * parameters (a "<type>-query" tree) with the session's template library, sends it on a worker
 * and gives the reply back here: the reply document goes to onReply, a server error to
 * notifyError, a failure before or while sending to onAborted, and a timeout to onTimedOut.
 * Each of these ends the request and takes it off the session.
 */
public abstract class BaseRequest {

    /** A request still unanswered this long after it was sent has expired. */
    static final long TIMEOUT = 60000L;

    protected ClientSession session;
    protected int requestId;
    protected boolean inProgress;
    /**
     * 0 means not yet sent; markPending sets it.
     */
    private long sentAt;

    protected BaseRequest(ClientSession session) {
        this.session = session;
    }

    /** The name of the record the query is sent under. */
    protected abstract String getTarget();

    /** The query's parameter tree. */
    protected abstract XmlNode buildParams();

    /** Called on the worker when the reply has been read. */
    public abstract void handleResult(RequestResult result);

    /** Called on the worker to deliver the read reply. */
    public abstract void dispatchResponse(RequestResult result);

    public void onProgress(float progress) {
    }

    /** Encodes the query and gives it to the worker that sends it. */
    final void execute(TaskThread channel) {
        // Serialization happens before inProgress is set, so if it throws the request is not
        // marked in progress.
        byte[] body = MuxWriter.serialize(session.getConnection(), buildParams());
        inProgress = true;
        channel.send(this, getTarget(), body);
    }

    final boolean isPending() {
        return sentAt != 0L;
    }

    final void markPending() {
        sentAt = System.currentTimeMillis();
    }

    final boolean isExpired(long now) {
        // A request sent at 1000 ms is not expired at 61000 (60000 is not over the limit) but is
        // expired at 61001.
        return sentAt != 0L && now - sentAt > TIMEOUT;
    }

    /** Hands a read reply to the callback that fits it. */
    final void processResult(RequestResult result) {
        TpsReplyParser reply = (TpsReplyParser) result;
        // Connection errors are checked first, and of these only timeouts go to onTimedOut; the
        // rest go to onFailed.
        if (reply.isConnectionError()) {
            if (reply.isTimedOut()) {
                onTimedOut();
            } else {
                onFailed(reply.getConnectionError());
            }
        } else if (reply.isServerError()) {
            notifyError(reply.getServerError());
        } else if (reply.isStreamError()) {
            notifyError(reply.getStreamError());
        } else {
            onReply(reply.getReply());
        }
    }

    /** The request could not be sent or its connection failed. */
    final void processResult(NBException error) {
        // Error code 2002 is routed to onTimedOut, and every other code to onAborted.
        if (error.getErrorCode() == 2002) {
            onTimedOut();
        } else {
            onAborted(error);
        }
    }

    private void finish() {
        inProgress = false;
        session.removeRequest(this);
    }

    protected void onWarning(NBException warning) {
    }

    protected void notifyError(NBException error) {
        finish();
    }

    protected void onFailed(NBException error) {
        finish();
    }

    protected void onAborted(NBException error) {
        finish();
    }

    protected void onReply(TreeNode reply) {
        finish();
    }

    protected void onCancel() {
        finish();
    }

    protected void onTimedOut() {
        finish();
    }
}
