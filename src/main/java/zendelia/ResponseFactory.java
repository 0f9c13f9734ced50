package zendelia;

import java.io.IOException;

/**
 * Creates an <code>HttpConnection</code> for the given host information.
 */
public interface ResponseFactory {

	/**
	 * Get an <code>HttpConnection</code> for the given host information.
	 *
	 * @param pro host information provider object
	 * @return <code>HttpConnection</code> object
	 * @throws IOException       if there is an error with the I/O communications to the
	 *                           host.
	 * @throws SecurityException if security settings present in the application do not
	 *                           allow the desired operation
	 */
	HttpConnection process(HostInfoProvider pro) throws IOException,
			SecurityException;
}
