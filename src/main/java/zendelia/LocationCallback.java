/*
 * Callback that receives locations and is told to stop and to destroy itself.
 */
package zendelia;

import com.alvatec.location.Location;

public interface LocationCallback {

	public void onLocation(Location loc);
	public void stop();
	public void destroy();
}
