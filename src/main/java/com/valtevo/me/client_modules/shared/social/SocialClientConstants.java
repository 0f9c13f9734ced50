/*
 * Builds two URLs from a position by appending its coordinates to StringProvider base URLs. For
 * lat 48.1 and lon 11.5, the picture URL ends in
 * "center=48.1,11.5&zoom=15&size=90x90&markers=48.1,11.5".
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.shape.Coord;

/**
 * The map picture and map link of a wall post about a place (StringProvider URLs 13 and 47).
 */
public class SocialClientConstants {

    public static String getWallPostMapPicURL(Coord pos) {
        String at = pos.getLat() + "," + pos.getLon();
        return StringProvider.instance().getURL((byte) 13) + "center=" + at + "&zoom=15&size=90x90&markers=" + at;
    }

    public static String getWallPostMapLinkURL(Coord pos, String message) {
        // Only the message is URL-encoded, not the coordinates; a null message gives an empty
        // label, so the link ends in "+()".
        return StringProvider.instance().getURL((byte) 47) + pos.getLat() + "," + pos.getLon()
                + "+(" + Util.urlEncode(message == null ? "" : message) + ")";
    }
}
