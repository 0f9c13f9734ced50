/*
 * Carries an engine error code plus an optional message and custom data to listeners through
 * RequestListener.onRequestError. The static getReplyErrorCode reads such a code from a server
 * error reply, falling back to the server error code.
 */
package com.navbuilder.nb;

import zendelia.TreeNode;

/**
 * An engine error with its code (2 server error, 14 unknown template, 66 internal, 2000 generic,
 * 2001 tile, 2002 timeout, 3000-3011 route, 4101 tile source timeout, 9030-9033 location) and
 * optional data that tells the caller more.
 */
public class NBException extends Exception {

    private final int errorCode;
    private Object customData;

    public NBException(int code) {
        this.errorCode = code;
    }

    public NBException(int code, Throwable cause) {
        // Reuses the cause's message; a null cause gives a null message instead of throwing.
        super(cause == null ? null : cause.getMessage(), cause);
        this.errorCode = code;
    }

    public NBException(int code, String message) {
        super(message);
        this.errorCode = code;
    }

    public NBException(int code, String message, Object custom) {
        super(message);
        this.errorCode = code;
        this.customData = custom;
    }

    /** A server error: the raw bytes the server sent are kept as the message. */
    public NBException(int code, byte[] data) {
        super(data == null ? null : new String(data));
        this.errorCode = code;
        // The same byte array stays available as custom data, so callers can still read the raw
        // reply as bytes.
        this.customData = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Object getCustomData() {
        return customData;
    }

    public void setCustomData(Object data) {
        this.customData = data;
    }

    /**
     * The code of an error reply: its "code" attribute as a big-endian number, or 2 (server
     * error) when the reply has none.
     */
    public static int getReplyErrorCode(TreeNode reply) {
        byte[] code = reply == null ? null : reply.getAttribute("code");
        if (code == null || code.length == 0) {
            return 2;
        }
        int value = 0;
        for (int i = 0; i < code.length; i++) {
            // Big-endian: the bytes 0x07, 0xD0 give 0x07D0 = 2000. The mask stops a negative byte
            // from filling the upper bits, and beyond four bytes only the last four remain.
            value = (value << 8) | (code[i] & 0xff);
        }
        return value;
    }

    public String toString() {
        // Gives, for example, "NBException 2002: message", or just "NBException 2002" when there
        // is no message.
        return "NBException " + errorCode + (getMessage() == null ? "" : ": " + getMessage());
    }
}
