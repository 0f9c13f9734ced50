/*
 * An IOException raised with a message when compressed input cannot be inflated.
 */
package zendelia;

import java.io.IOException;

/**
 * The compressed data could not be inflated.
 */
public class ZStreamException extends IOException {

    public ZStreamException(String message) {
        super(message);
    }
}
