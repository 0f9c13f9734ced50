/*
 * Each 3 bytes give 4 characters, so 4 bytes give 6 characters with no padding.
 */
package zendelia;

import java.util.Base64;

/**
 * Puts bytes, such as a route id, into a URL parameter: URL-safe Base64 without padding.
 */
public final class ByteEncoder {

    private ByteEncoder() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encode(data);
    }
}
