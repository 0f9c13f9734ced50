/*
 * Only passes its stream to FilterInputStream, whose methods all delegate to it.
 */
package zendelia;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An input stream reading through another one.
 */
public abstract class BaseInputStream extends FilterInputStream {

    protected BaseInputStream(InputStream in) {
        super(in);
    }
}
