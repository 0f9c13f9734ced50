/*
 * Downloads from a URL and checks that the body is as long as the server declared. openInputStream
 * records the declared length and resets a byte counter, then wraps the body in an inner stream
 * that adds each read's count to that counter. At end of stream, it throws if fewer bytes arrived
 * than declared. The counter lives on the downloader, so one downloader serves one input stream at
 * a time. Output written by callers goes into an in-memory buffer.
 */
package zendelia;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class HttpDownloader implements HttpConnection {
    private OutputStream out;
    /**
     * -1 when the server sends no length, which makes the end-of-stream check always pass.
     */
    private int contentLength;
    private int bytesRead;
    /**
     * Its host name value is used as the complete URL.
     */
    private HostInfoProvider source;

    public HttpDownloader(HostInfoProvider hostInfoProvider) throws IOException, SecurityException {
        this.source = hostInfoProvider;
    }

    @Override
    public final void close() throws IOException {
        if (this.out != null) {
            this.out.close();
        }
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        // Each call replaces the buffer, and close only closes the latest one.
        this.out = new ByteArrayOutputStream();
        return this.out;
    }

    @Override
    public final InputStream openInputStream() throws IOException {
        URLConnection connection = new URL(this.source.getHostName()).openConnection();
        this.contentLength = connection.getContentLength();
        this.bytesRead = 0;
        // The 8192-byte buffer pulls from the counting stream in blocks, so the counter grows per
        // block rather than per caller read.
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new ContentLengthStream(connection.getInputStream()), 8192);
        // A zero length triggers an HTTP status check: any code other than 200 throws an
        // IOException carrying the message and code, such as "Not Found 404".
        if (this.contentLength == 0) {
            Log.d("HttpSimpleConnection", connection.toString());
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
                if (httpURLConnection.getResponseCode() != 200) {
                    throw new IOException(httpURLConnection.getResponseMessage() + " " + httpURLConnection.getResponseCode());
                }
            }
        }
        return bufferedInputStream;
    }

    protected final class ContentLengthStream extends InputStream {
        private HttpDownloader owner;
        private InputStream wrapped;

        public ContentLengthStream(InputStream inputStream) {
            super();
            this.owner = HttpDownloader.this;
            this.wrapped = inputStream;
        }

        /**
         * With a declared length of 1000 and only 800 bytes read, this throws at the read that
         * returned -1.
         */
        private void verifyLength() throws IOException {
            if (this.owner.bytesRead < this.owner.contentLength) {
                throw new IOException();
            }
        }

        @Override
        public final int available() throws IOException {
            return this.wrapped.available();
        }

        @Override
        public final void close() throws IOException {
            this.wrapped.close();
        }

        @Override
        public final void mark(int i) {
            this.wrapped.mark(i);
        }

        @Override
        public final boolean markSupported() {
            return this.wrapped.markSupported();
        }

        @Override
        public final int read() throws IOException {
            int i = this.wrapped.read();
            if (i == -1) {
                verifyLength();
            } else {
                this.owner.bytesRead++;
            }
            return i;
        }

        @Override
        public final int read(byte[] buffer) throws IOException {
            int i = this.wrapped.read(buffer);
            if (i == -1) {
                verifyLength();
            } else {
                this.owner.bytesRead += i;
            }
            return i;
        }

        @Override
        public final int read(byte[] buffer, int offset, int length) throws IOException {
            int i = this.wrapped.read(buffer, offset, length);
            if (i == -1) {
                verifyLength();
            } else {
                this.owner.bytesRead += i;
            }
            return i;
        }

        @Override
        public final synchronized void reset() throws IOException {
            this.wrapped.reset();
        }

        /**
         * Skipped bytes are not added to the counter.
         */
        @Override
        public final long skip(long count) throws IOException {
            return this.wrapped.skip(count);
        }
    }
}
