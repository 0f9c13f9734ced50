package com.valtevo.me.client_modules.shared.gui;

import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.content.IAction;
import com.valtevo.me.client_modules.shared.gui.content.IContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.ITextAndPicturesContentBlock;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.me.shared.events.Action;
import com.valtevo.me.shared.events.ActionList;
import com.valtevo.me.shared.events.ContentBlock;
import com.valtevo.me.shared.events.PictureDominatedContentBlock;
import com.valtevo.trax.shared.shape.Coord;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Static helpers for text, units, dates, positions and events. The class has no instances.
 */
public class Utilities {

    /**
     * Private constructor to ensure all methods are static.
     */
    private Utilities() {
        // ensure all methods are static as there is no need to instantiate this class
    }

    /**
     * Adds a parameter to a url / other string.
     * if value is <code>null</code> it is set to an empty String.
     * some strings contain parameters. A parameter string looks like the following:
     * <code>length=10&offset=5</code>
     * <code>length</code> and <code>offset</code> are <code>key</code> (names of parameters)
     * <code>10</code> and <code>5</code> represent <code>value</code> of <code>key</code>
     * @param toEnlarge		the prefix to enlarge - could be a url (also with wildcards) the key should be appended to.
     * 						a <code>'&'</code> is inserted before the key unless the prefix is empty
     * 						or already ends with one.
     * @param key			the <code>key</code> (name of parameter; e.g. <code>length</code>) to append
     * @param value			the <code>value</code> of the added key
     */
    public static void appendParameter(StringBuffer toEnlarge, String key, String value) {
        if(null == value) value = "";

        // don't append the '&' if the string is empty or it's already at the end of the url:
        if(toEnlarge.length() > 0 && toEnlarge.charAt(toEnlarge.length()-1) != '&') toEnlarge.append('&');
        // Neither key nor value is encoded, and a null value yields "key=".
        toEnlarge.append(key).append('=').append(value);
    }

    // a list of html expressions and their replacements
    private static String[][] replaceTable = {
        {"&sup2;", "\u00b2"}, {"&sup3;", "\u00b3"}, {"&nbsp;", "\u00a0"}, {"&auml;", "\u00e4"}, {"&Auml;", "\u00c4"},
        {"&uuml;", "\u00fc"}, {"&Uuml;", "\u00dc"}, {"&ouml;", "\u00f6"}, {"&Ouml;", "\u00d6"}, {"&szlig;", "\u00df"},
        {"&euro;", "\u20ac"}, {"&pound;", "\u00a3"}, {"&cent;", "\u00a2"}, {"&copy;", "\u00a9"}, {"&laquo;", "\u00ab"},
        {"&raquo;", "\u00bb"}, {"&eacute;", "\u00e9"}, {"&Eacute;", "\u00c9"}, {"&egrave;", "\u00e8"},
        {"&Egrave;", "\u00c8"}, {"&para;", "\u00b6"}
    };

    /**
     * Converts a String containing HTML expressions to a String containing
     * the corresponding unicode characters. This is a very basic conversion.
     * @param toConvert		the string to convert
     * @return				the converted String
     */
    public static String html2unicode(String toConvert) {
        if(null == toConvert) return "";
        // we only know spaces - no tabs:
        String ret = toConvert.replace('\t', ' ');
        // do most html expressions get replaced here:
        for(int i = 0; i < replaceTable.length; i++) {
            // Table entries must be replaced before the generic loop below, which would otherwise
            // drop them as unknown names.
            ret = replaceAll(ret, replaceTable[i][0], replaceTable[i][1]);
        }
        // The table mapped "&nbsp;" to U+00A0, and this line turns it into a plain space, so the
        // result never holds a non-breaking space. This must run after the table loop.
        ret = ret.replace('\u00A0', ' ').replace('\r', ' ');

        // ind is the position of the starting '&' of an expression,
        // indEnd the position of its terminating ';':
        int ind = ret.indexOf('&', 0);
        int indEnd;
        // do the remaining html expressions get replaced here:
        while(ind >=0 && ind < ret.length() && (indEnd = ret.indexOf(';', ind)) >= 0) {
            // the substring between & and ; determines what to do:
            String expr = ret.substring(ind + 1, indEnd);
            // if substring is &amp; leave it unchanged:
            if(expr.equals("amp")) {
                // "&amp;" is kept during the loop so the '&' it stands for is not read as the
                // start of a new expression. It is decoded only after the loop.
                ind = ret.indexOf('&', ind + 1);
                continue;
            }

            // "&#;" has length 1 here and goes to the else branch, where it is removed.
            if(expr.length() > 1 && expr.charAt(0) == '#') {
                try {		// the number is a unicode char we can replace:
                    // Only decimal references are decoded, so "&#228;" becomes U+00E4. A form the
                    // parser rejects, such as "&#x41;", is removed by the catch below.
                    int n = Integer.parseInt(expr.substring(1));
                    ret = ret.substring(0, ind) + (char) n + ret.substring(indEnd + 1);
                } catch(Exception e) {		// the number could not be parsed -> just remove it:
                    ret = ret.substring(0, ind) + ret.substring(indEnd + 1);
                }
            } else {
                // the expression is not a number -> just remove it:
                ret = ret.substring(0, ind) + ret.substring(indEnd + 1);
            }
            // search for the next replacement:
            if(ind + 1 < ret.length()) {
                ind = ret.indexOf('&', ind + 1);
            } else {
                ind = -1;
            }
        }

        // replace '&amp;' with '&':
        ret = replaceAll(ret, "&amp;", "&");

        return ret;
    }

    /**
     * get a delocalized number string for given double (0123456789.) independent of locale
     * @param float2delocalize the value to delocalize
     */
    public static String getDelocalizedNumberString(double float2delocalize) {
        // String.valueOf(double) already uses '.' regardless of locale. Very large or small values
        // come out in exponent form, such as "1.0E7".
        return String.valueOf(float2delocalize).replace(',', '.');
    }

    /**
     * Converts a given action into an Action - array.
     * The result is
     * <ul>
     * 	<li>an empty array if the action is null or of type 2</li>
     * 	<li>the array of the actions of an action list if the action has type 3 (ActionList)</li>
     * 	<li>an array of size 1 containing the given action otherwise</li>
     * </ul>
     * @param actions	the action (maybe an ActionList) to convert
     * @return			the resulting array of actions
     */
    public static Action[] getActionArray(Action actions) {
        Action[] actionArr;
        // Type 2 yields no actions. A type 3 action must be an ActionList, or the cast below
        // throws.
        if (actions == null || actions.getActionType() == 2) {
            actionArr = new Action[0];
        } else if (actions.getActionType() == 3) {
            actionArr = ((ActionList) actions).getActions();
        } else {
            actionArr = new Action[]{actions};
        }
        return actionArr;
    }

    /**
     * Searches for wildcards within a given string and replaces them with the
     * second parameters string. Example: "Selmo" will be the result, if the
     * original is "{A}mo", "{A}" is the wildcard and the replacement string is "Sel".
     * The wildcard is also replaced in its alternative form using round instead of curly braces.
     * @param original		 	the original string
     * @param wildcard			the string to be replaced
     * @param replacement		the replacement
     * @return					the replaced string
     */
    public static String replaceWildcard(String original, String wildcard, String replacement) {
        String ret = replaceAll(original, wildcard, replacement);
        // try with () instead of {}
        String alternativeWildcard = replaceAll(replaceAll(wildcard, "{", "("), "}", ")");
        return replaceAll(ret, alternativeWildcard, replacement);
    }

    /**
     * Replaces all occurrences of <code>searchString</code> within <code>text</code>
     * with <code>replacementString</code>
     * @param text					the String to search from
     * @param searchString			the String to search for
     * @param replacementString		the String to replace <code>searchString</code> with
     * @return						the replaced String (may be equal to <code>text</code>)
     */
    public static String replaceAll(String text, String searchString, String replacementString) {
        // A null text is returned as null, and a null searchString returns text unchanged.
        if(text == null || searchString == null) {
            return text;
        }
        if(replacementString == null) {
            replacementString = "";
        }
        int pos = 0, lastPos = 0;
        StringBuffer sBuffer = new StringBuffer(text.length());
        // searchString must not be empty: indexOf("") matches at pos every time, and pos would
        // never advance. Matches are found left to right without overlap, so replacing "aa" with
        // "b" in "aaa" gives "ba".
        while((pos = text.indexOf(searchString, pos)) != -1) {
            for(int i = lastPos; i < pos; i++) {
                sBuffer.append(text.charAt(i));
            }
            sBuffer.append(replacementString);
            lastPos = pos + searchString.length();
            pos += searchString.length();
        }
        for(int i = lastPos, tl = text.length(); i < tl; i++) {
            sBuffer.append(text.charAt(i));
        }
        return sBuffer.toString();
    }

    /**
     * Split a String using a separator pattern into an array of Strings.
     * <code>"first-sep-id-sep-last".split("-sep-")</code>would result in <br>
     * <code>{"first", "id", "last"}</code>
     * In contrast to <code>{@link #split(String, char)}</code> the separator might be any String here.
     * @param toSplit			the String to split up into an array of Strings
     * @param separator			the separator specifying where to split the String
     * @return 					the array of splitted Strings
     */
    public static String[] split(String toSplit, String separator) {
        // separator must not be empty for the same reason as in replaceAll: currentPos would never
        // advance.
        final int sepLength = separator.length();
        final Vector vec = new Vector();
        int currentPos = 0;
        int nextSepPos = toSplit.indexOf(separator);
        // indexOf from currentPos returns either -1 or a position >= currentPos, so this loops
        // until no separator is left.
        while(nextSepPos >= currentPos) {
            vec.addElement(toSplit.substring(currentPos, nextSepPos));
            currentPos = nextSepPos + sepLength;
            nextSepPos = toSplit.indexOf(separator, currentPos);
        }
        // A trailing empty part is kept, unlike split(String, char): "a-sep-" gives {"a", ""} and
        // "" gives {""}.
        if(currentPos >= 0 && currentPos < toSplit.length()) {
            vec.addElement(toSplit.substring(currentPos));
        } else {
            vec.addElement("");
        }
        String[] result = new String[vec.size()];
        for(int i = 0; i < result.length; i++) {
            result[i] = (String) vec.elementAt(i);
        }
        return result;
    }


    /**
     * Splits a String into an Array - cutting it into pieces using a separator-char as split position
     * SPLITS AT SINGLE SPLIT-CHARS -> consecutive separators produce empty substrings,
     * an empty part after the last separator is not added.
     * @param toSplit	The String to split into an array
     * @param separator	The separator used to split the String
     * @return			Array of String, each String containing one part of toSplit
     */
    public static String[] split(String toSplit, char separator) {
        final Vector vec = new Vector();
        int currentPos = 0;
        int nextSepPos = toSplit.indexOf(separator);
        while(nextSepPos >= currentPos) {
            vec.addElement(toSplit.substring(currentPos, nextSepPos));
            currentPos = nextSepPos + 1;
            nextSepPos = toSplit.indexOf(separator, currentPos);
        }
        // A trailing separator adds no empty part: "a,b," gives {"a", "b"}, "" gives an empty
        // array and ",a" gives {"", "a"}.
        if(currentPos >= 0 && currentPos < toSplit.length()) {
            vec.addElement(toSplit.substring(currentPos));
        }
        String[] result = new String[vec.size()];
        for(int i = 0; i < result.length; i++) {
            result[i] = (String) vec.elementAt(i);
        }
        return result;
    }

    /**
     * Returns a String representing the given value of meters either
     * in metric or in imperial system, with StringProvider and textIds 40, 41, 43, 44
     * supported to work correctly.
     *
     * @param meters	the value in metric measurement to format
     * @param inMiles	 the desired unit (imperial if true, metric otherwise)
     * @return			String representing the value as length (rounded)
     */
    public static String metersToString(final float meters, boolean inMiles) {
        return inMiles ? metersToMilesString(meters) : metersToKilometerString(meters);
    }

    /////// Helper methods: ///////

    private static String metersToKilometerString(float meters) {
        // use [String id | value | formatted output]:
        // {#40 | 0m <= d < 100m  -> round-up to 25 m}
        // {#40 | 100m <= d < 505m  -> round-up to 50 m}
        // {#40 | 505m <= d < 1500m -> round-up to 100 m}
        // {#41 | 1500m <= d < 10000m -> km with first decimal}
        // {#41 | 10000m <= d < 50000m -> whole km}
        // {#41 | 50000m <= d < 100000m -> rounded down to 10 km}
        // {#41 | 100000m <= d  -> rounded down to 50 km}
        String s = "";
        if(meters < 100) {// 0m <= < 100m
            // Rounding up can reach the next band's value: 99 m gives ceil(3.96) * 25 = 100.
            s = (int) (Math.ceil(meters/25) * 25) + StringProvider.instance().getString((short) 40);
        } else if(meters < 505) {	// 100m <= < 505m
            // 504 m gives ceil(10.08) * 50 = 550.
            s = (int) (Math.ceil(meters/50) * 50) + StringProvider.instance().getString((short) 40);
        } else if(meters < 1500) {	// 505m <= < 1500m
            s = (int) (Math.ceil(meters/100) * 100) + StringProvider.instance().getString((short) 40);
        } else if(meters < 10000) {	// 1500m <= < 10000m
            // The decimal is truncated, not rounded: 2345 m gives "2" + "." + "3", so "2.3" plus
            // text 41.
            s = (int) (meters/1000) + "." + (int) ((meters % 1000) / 100) + StringProvider.instance().getString((short) 41);
        } else if(meters < 50000) {	// 10000m <= < 50000m
            s = (int) (meters/1000) + StringProvider.instance().getString((short) 41);
        } else if(meters < 100000) {// 50000m <= < 100000m
            // 75000 m gives 7 * 10 = 70 km.
            s = (int) (meters/10000) * 10 + StringProvider.instance().getString((short) 41);
        } else {// 100km <=
            // 180000 m gives 3 * 50 = 150 km.
            s = (int) (meters/50000) * 50 + StringProvider.instance().getString((short) 41);
        }
        return s;
    }

    private static String metersToMilesString(float meters) {
        String s;
        float yardes = meters * 1.093613298337710f;	// yardes in 1 meter
        // {#43 | 0yd <= d < 1000yd -> yards, rounded up to 50 below 500yd, to 100 above}
        if(yardes < 1000) {		// < 1000 yd
            // 950 yd gives ceil(9.5) * 100 = 1000, still shown in yards.
            s = yardes < 500 ?	// < 500yd -> round up to 50
                    (int) (Math.ceil(yardes / 50) * 50) + StringProvider.instance().getString((short) 43)
                :	// >= 500yd -> round up to 100yd-steps:
                (int) (Math.ceil(yardes / 100) * 100) + StringProvider.instance().getString((short) 43);
        } else {	// 1000 yards <=
            // {#44 | 1000yd <= d -> miles}
            float milliMiles = meters/1.609f;
            // milliMiles is in thousandths of a mile. 2000 m gives about 1243, so miles is 1,
            // firstDeciMile is 2 and the result is "1.2".
            int miles = (int) (milliMiles / 1000);
            int firstDeciMile = (int) ((milliMiles % 1000) / 100);
            // From 5 miles on, the first decimal only rounds: 8500 m gives about 5283, shown as
            // "5"; 9000 m gives about 5594, where decimal 5 rounds up to "6".
            s = miles > 4 ? // 5 mi and more: round to whole miles
                (firstDeciMile >= 5 ? miles + 1 + StringProvider.instance().getString((short) 44) : miles + StringProvider.instance().getString((short) 44))
                : // else fewer than 5 mi -> show first decimal of miles:
                miles + "." + firstDeciMile + StringProvider.instance().getString((short) 44);
        }
        return s;
    }

    /**
     * Returns a String representing the given value of meters either
     * in metric or in imperial system of measurement, without the unit.
     * @param meters		the value in metric measurement to format
     * @param inMiles		 the desired unit (imperial if true, metric otherwise)
     * @param roundingAnchor the number used to decide the way this number is rounded
     * @return			String representing the value as length (rounded)
     */
    public static String metersToString(final float meters, boolean inMiles, float roundingAnchor) {
        return inMiles ? metersToMilesString(meters, roundingAnchor) : metersToKilometerString(meters, roundingAnchor);
    }

    /////// Helper methods: ///////

    private static String metersToKilometerString(float meters, float roundingAnchor) {
        // rounding depends on roundingAnchor:
        // {anchor < 100m  -> meters rounded up to 25 m}
        // {100m <= anchor < 505m  -> meters rounded up to 50 m}
        // {505m <= anchor < 1500m -> meters rounded up to 100 m}
        // {1500m <= anchor < 10000m -> km with first decimal}
        // {10000m <= anchor -> whole km}
        String s = "";
        // Only roundingAnchor picks the step, and meters is merely formatted with it, so values
        // formatted with one anchor share one style. The switch to km at 1500 matches
        // getScopeStringKilometers.
        if(roundingAnchor < 100) { // 0m <= < 100m
            s = (int) (Math.ceil(meters/25) * 25) + "";
        } else if(roundingAnchor < 505) {	// 100m <= < 505m
            s = (int) (Math.ceil(meters/50) * 50) + "";
        } else if(roundingAnchor < 1500) {	// 505m <= < 1500m
            s = (int) (Math.ceil(meters/100) * 100) + "";
        } else if(roundingAnchor < 10000) {	// 1500m <= < 10000m
            s = (int) (meters/1000) + "." + (int) ((meters % 1000) / 100) + "";
        } else {	// 10000m <=
            s += (int) (meters/1000) + "";
        }
        return s;
    }

    /**
     * Returns the string representation of the unit for the <code>scope</code> which is either
     * m/km or yd/mi depending on <code>useMiles</code>
     * @return the string representation of the unit
     */
    public static String getScopeString(float scope, boolean useMiles) {
        return useMiles ? getScopeStringMiles(scope) : getScopeStringKilometers(scope);
    }

    /////// Helper methods: ///////

    private static String getScopeStringKilometers(float scope) {
        String s;
        // 1500 is the same boundary at which the anchored metersToKilometerString starts showing
        // km, so unit and number agree when both get the same value.
        if(scope < 1500) {
            // small km distances -> "m":
            s = StringProvider.instance().getString((short) 40);
        } else {
            // large distances -> "km":
            s = StringProvider.instance().getString((short) 41);
        }
        return s;
    }

    private static String getScopeStringMiles(float scope) {
        // 1000 is compared to the raw argument, as is roundingAnchor in
        // metersToMilesString(meters, roundingAnchor), so both switch to miles together.
        if(scope < 1000) { // < 1000
            // short distances -> "yd":
            return StringProvider.instance().getString((short) 43);
        } else {	// 1000 <=
            // large distances -> "mi":
            return StringProvider.instance().getString((short) 44);
        }
    }

    private static String metersToMilesString(float meters, float roundingAnchor) {
        String s;
        float yardes = meters * 1.093613298337710f;	// yardes in 1 meter

        // The bands compare roundingAnchor, while the yard value is what gets rounded. The switch
        // to miles at 1000 matches getScopeStringMiles.
        if(roundingAnchor < 1000) {		// < 1000
            s = roundingAnchor < 500 ? // < 500 -> round up to 50
                "" + (int) (Math.ceil(yardes / 50) * 50)
                :	// >= 500 round up to 100yd-steps:
                "" + (int) (Math.ceil(yardes / 100) * 100);
        } else {	// 1000 <=
            // miles
            float milliMiles = meters/1.609f;
            int miles = (int) (milliMiles / 1000);
            int firstDeciMile = (int) ((milliMiles % 1000) / 100);
            s = miles > 4 ? // 5 mi and more: round to whole miles
                (firstDeciMile >= 5 ? "" + (miles+1) : "" + miles)
                : // else fewer than 5 mi -> show first decimal of miles:
                "" + miles + "." + firstDeciMile;

        }
        return s;
    }

    public static String dateToTime(Date date) {
        // Calendar.getInstance() uses the default time zone and locale, so the same instant can
        // print differently on other devices.
        Calendar cal = Calendar.getInstance();

        cal.setTime(date);
        int minutes = cal.get(Calendar.MINUTE);

        String minutesStr = minutes < 10 ? "0" + minutes : "" + minutes;

        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        // Calendar months are zero-based, hence +1. The hour is not padded. Day 5, month 2, hour 9
        // and minute 7 give "5.3, 9:07".
        return  day + "." + (month+1) + ", " + hour + ":" + minutesStr;
    }

    public static String dateToTime(long date) {
        return dateToTime(new Date(date));
    }

    /**
     * Ensure correct format of coords:<br>
     * lat is in (-80, +80), lon is in (-180, +180).
     * @param pos				the position to verify
     */
    public static void clampPosition(Coord pos) {
        // Latitude is clamped to just inside ±80, not wrapped. pos is changed in place.
        if(pos.getLat() >= 80) {
            pos.setLat(79.999000549316406);
        } else if(pos.getLat() <= -80) {
            pos.setLat(-79.999000549316406);
        }
        // while loop instead of if in case coords are more than twice larger than valid range:
        while(pos.getLon() >= 180) {
            pos.setLon(pos.getLon() - 360);
        }
        while(pos.getLon() <= -180) {
            pos.setLon(360 + pos.getLon());
        }
    }

    /**
     * Returns this event's best fitting thumbnail url.
     * @param toAnalyse the event to analyse
     * @return	the thumbnail - url or null if none is available
     */
    public static String getEventPicUrl(IPushEvent toAnalyse) {
        IContentBlock[] content = toAnalyse.getContent();
        // analyse if one content block is an ITextAndPicturesContentBlock (type 3) and has valid thumbnail urls:
        for(int i = 0, l = content.length; i < l; i++) {
            // Only type 3 blocks are cast to ITextAndPicturesContentBlock. Null blocks and null
            // url arrays are skipped, and the first url starting with "http:" wins.
            if(content[i] != null && content[i].getType() == 3) {
                String[] pics = ((ITextAndPicturesContentBlock) content[i]).getThumbnailUrls();
                if(pics != null) {
                    for(int j = 0; j < pics.length; j++) {
                        // simple check if it's a url (begins with 'http:'):
                        if(pics[j] != null && pics[j].startsWith("http:")) {
                            return pics[j];
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns <code>true</code> if the given event may be cropped to fit its container
     * (preview image).<br>If true, a cropped variant of the original image shall be shown.
     * @param toAnalyse			event in question
     * @return					true if the given event's image may be cropped to fit its container.
     */
    public static boolean allowImageCropping(IPushEvent toAnalyse) {
        ContentBlock[] blocks = toAnalyse.getContentBlocks().getContentBlocks();
        // With no type 3 block, cropping stays allowed by default.
        boolean ret = true;
        for(int i = 0, l = blocks.length; i < l; i++) {
            switch(blocks[i].getContentBlockType()) {
                case 3: // PictureDominatedContentBlock
                    // Only the first type 3 block decides. No element may be null, since nothing
                    // checks before the switch.
                    ret = ((PictureDominatedContentBlock) blocks[i]).isImageCroppingAllowed();
                    // return on the first one; there should be only one PictureDominatedContentBlock per event
                    return ret;
            }
        }
        return ret;
    }

    /**<p><b>Usage:</b>
     * Get the action's label to show to the user, e.g. "view details".<br>
     * The action's custom label is returned if one exists or the label is generated for the given action.
     * <p><b>Generating labels:</b>
     * Labels are generated for the action types 0 and 4 to 8; other types get an empty label. */
    public static String getActionLabel(Action action) {
        String result = action.getCustomLabel();
        // Only null triggers a generated label; an empty custom label is returned as it is.
        if(result == null) {
            switch(action.getActionType()) {
                case 0:
                    result = StringProvider.instance().getString((short) 26);
                    break;
                case 5:
                    result = StringProvider.instance().getString((short) 27);
                    break;
                case 6:
                    result = StringProvider.instance().getString((short) 28);
                    break;
                case 7:
                    result = StringProvider.instance().getString((short) 29);
                    break;
                case 8:
                    result = StringProvider.instance().getString((short) 30);
                    break;
                // Type 4 has a label here but falls to "" in the IAction variant below.
                case 4:
                    result = StringProvider.instance().getString((short) 25);
                    break;
                default:
                    result = "";
            }
        }
        return result;
    }

    /**<p><b>Usage:</b>
     * Get the action's label to show to the user, e.g. "view details".<br>
     * The action's custom label is returned if one exists or the label is generated for the given action.
     * <p><b>Generating labels:</b>
     * Labels are generated for the action types 0 and 5 to 8; other types get an empty label. */
    public static String getActionLabel(IAction action) {
        String result = action.getCustomLabel();
        if(result == null) {
            switch(action.getType()) {
                case 5:
                    result = StringProvider.instance().getString((short) 27);
                    break;
                case 6:
                    result = StringProvider.instance().getString((short) 28);
                    break;
                case 7:
                    result = StringProvider.instance().getString((short) 29);
                    break;
                case 8:
                    result = StringProvider.instance().getString((short) 30);
                    break;
                case 0:
                    result = StringProvider.instance().getString((short) 26);
                    break;
                default:
                    result = "";
            }
        }
        return result;
    }

    public static String buildAddressString(IAddress cachedAddress) {
        String addressDisplayString;
        if(cachedAddress == null) {
            // A missing address shows "?".
            addressDisplayString = "?";
        } else {
            addressDisplayString = cachedAddress.getAddressLine();
            // The city is appended only to an address line; a city name alone is never used.
            if(addressDisplayString != null && cachedAddress.getCityName() != null) {
                addressDisplayString += ", " + cachedAddress.getCityName();
            }

            // Fallback order is address line (with city), displayAddress(), country, then the raw
            // coordinates.
            if(addressDisplayString == null) {
                addressDisplayString = cachedAddress.displayAddress();
            }
            if(addressDisplayString == null) {
                addressDisplayString = cachedAddress.getCountryString();
            }
            if(addressDisplayString == null) {
                addressDisplayString = "(" +
                        cachedAddress.getPosition().getLat() + "," + cachedAddress.getPosition().getLon() + ")";
            }
        }
        return addressDisplayString;
    }

    public static String sanitizeUrls(String url) {
        String sanitizedUrl = url;

        sanitizedUrl = replaceWildcard(sanitizedUrl, "$", "_");
        // Besides "{", replaceWildcard also replaces its round-brace form, so "(" becomes "_" here
        // too, and the next line turns ")" into "_" as well. "$" has no brace form, so its second
        // pass changes nothing new. A null url passes through as null.
        sanitizedUrl = replaceWildcard(sanitizedUrl, "{", "_");
        sanitizedUrl = replaceWildcard(sanitizedUrl, "}", "_");

        return sanitizedUrl;
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }

}
