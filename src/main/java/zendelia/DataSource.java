/*
 * Source of indexed strings, two object-keyed string lookups, a service configuration, an input
 * stream and per-index enabled flags.
 */
package zendelia;

import java.io.InputStream;

public interface DataSource {
    
    String getString(int i);
    
    String getFirst(Object x);
    
    ServiceConfig getConfig();
    
    InputStream openStream();
    
    boolean isEnabled(int i);

	String getSecond(Object x);
}
