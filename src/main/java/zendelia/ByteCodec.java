/*
 * Strings become bytes through the platform default charset, so non-ASCII results depend on it.
 * encode, hmac and ByteEncoder share the same unpadded URL-safe Base64, which decode reverses. XOR
 * with the same key applied twice restores the data.
 */
package zendelia;

import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text encodings of bytes used by the protocol: URL-safe Base64 without padding, an HMAC-SHA1
 * signature in the same form, and a key stream cipher (XOR with the key's bytes).
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static String encode(String text) {
        return new String(encodeBytes(text.getBytes(), text.getBytes().length));
    }

    public static byte[] encodeBytes(byte[] data, int length) {
        byte[] part = new byte[length];
        // Only the first length bytes are encoded; a length beyond data.length throws
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(data, 0, part, 0, length);
        return Base64.getUrlEncoder().withoutPadding().encode(part);
    }

    public static byte[] decode(String text) {
        // Accepts input with or without padding; a character outside the URL-safe alphabet throws
        // IllegalArgumentException.
        return Base64.getUrlDecoder().decode(text);
    }

    public static byte[] decrypt(String data, String key) {
        return decrypt(data.getBytes(), key);
    }

    /** XOR with the key repeated; an empty key leaves the data as it is. */
    public static byte[] decrypt(byte[] data, String key) {
        byte[] k = key.getBytes();
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // With a 3-byte key, the byte at index 4 is XORed with key byte 1 (4 % 3).
            out[i] = k.length == 0 ? data[i] : (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    /** HMAC-SHA1 of the text under the key. An empty key is the all-zero HMAC key. */
    public static String hmac(String text, String key) {
        try {
            byte[] k = key.getBytes();
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, "HmacSHA1"));
            byte[] sig = mac.doFinal(text.getBytes());
            return new String(encodeBytes(sig, sig.length));
        } catch (Exception e) {
            // Any failure, such as a missing algorithm, is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
