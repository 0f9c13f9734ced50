/*
 * Holds the Graph API base address and encodes event ids for use as URL query values.
 */
package com.valtevo.me.shared.facebook;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Facebook addresses and the encoding of event ids in wall page URLs.
 */
public class FacebookConstants {

    /**
     * Base of the Graph API and of its OAuth pages. A setting, so that a run can point it at a
     * stand-in on this machine.
     */
    public static String GRAPH_URL = "https://graph.facebook.com";

    /** the event id as a URL query value (UTF-8) */
    public static String encodeEventId(String eventId) throws IOException {
        // URLEncoder turns spaces into '+' and other reserved characters into %XX bytes; e.g. "a
        // b/c" becomes "a+b%2Fc".
        return URLEncoder.encode(eventId, "UTF-8");
    }
}
