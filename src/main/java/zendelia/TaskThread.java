/*
 * Runs one request end to end on a daemon thread. send stores the request, its target name and its
 * body. runTask then opens a connection through the session's ResponseFactory, writes the
 * credential and query records, reads the length-prefixed reply into a TpsReplyParser and hands
 * the parsed reply to the request. Failures become NBExceptions passed to the request, and the
 * connection is closed in every case.
 */
package zendelia;

import com.navbuilder.nb.NBErrorHandler;
import com.navbuilder.nb.NBException;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Sends one request and reads its reply. The request goes out as two records (MuxWriter): "iden"
 * carrying the session's credential, then the query under its target name. The reply is one
 * frame: a 4-byte big-endian length, then that many bytes that TpsReplyParser reads.
 */
public final class TaskThread extends ProtectedThread {

    private AsyncTaskQueue queue;
    private BaseRequest request;
    private String target;
    private byte[] body;

    public TaskThread(AsyncTaskQueue queue) {
        super("TaskThread");
        this.queue = queue;
        setDaemon(true);
    }

    final void send(BaseRequest request, String target, byte[] body) {
        this.request = request;
        this.target = target;
        this.body = body;
    }

    public final void runTask() {
        // Nothing to do until send has been called.
        if (request == null) {
            return;
        }
        HttpConnection connection = null;
        try {
            connection = queue.getResponse().process(queue.getState());
            MuxWriter writer = new MuxWriter(queue, new StreamWriter(connection.getOutputStream()));
            writer.writeNamedRecord("iden", queue.getPayload());
            writer.writeNamedRecord(target, body);
            DataReader in = new StreamDataReader(connection.openInputStream());
            // The 4-byte prefix is read as a long and cast to int; the LengthLimitedStream below
            // stops the parser at that many bytes.
            int length = (int) in.readLong(4);
            TpsReplyParser reply = new TpsReplyParser(queue, target.getBytes());
            reply.attach(request);
            // Registered on the session only while the reply is parsed.
            queue.addListener(reply);
            reply.process(new LengthLimitedStream(in, length));
            queue.removeListener(reply);
            request.handleResult(reply);
            request.dispatchResponse(reply);
        } catch (SocketTimeoutException e) {
            request.processResult(new NBException(2002, e));
        } catch (IOException e) {
            queue.reportError(new NBException(2000, e));
            request.processResult(new NBException(2000, e));
        } catch (ServiceException e) {
            request.processResult(new NBException(2, e));
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public final NBErrorHandler getCallback() {
        return new NBErrorHandler() {
            public void handleError(Throwable t) {
                // Reports to whichever request send stored last.
                request.processResult(new NBException(66, t));
            }
        };
    }
}
