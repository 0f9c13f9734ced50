package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

/**
 * Receives the request, result code, error, a second int and a result object.
 */
public interface ResponseListener2 {
    void onResult(Request p0, int p1, NBException p2, int p3, Object p4);
}
