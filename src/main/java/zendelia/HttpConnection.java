/*
 * Abstracts one request and reply exchange: the caller writes the request to the output stream,
 * reads the reply from the input stream, then closes the connection.
 */
package zendelia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection to a server: what is written to its output stream is sent, and its input stream
 * gives the answer.
 */
public interface HttpConnection {

    InputStream openInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    void close() throws IOException;
}
