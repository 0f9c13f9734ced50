package zendelia;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * <p>
 * Utility class for helper methods which provide conversion, formatting or
 * array specific functionality.
 * </p>
 */
public final class FormatUtil {

	/**
	 * Match results are ordered: 0 means no match and every match result is positive, so callers
	 * may test the result with "> 0".
	 */
	private static final int PATTERN_NO_MATCH = 0;
	private static final int PATTERN_ANY_MATCH = 1;
	private static final int PATTERN_MATCH = 2;
	private static final int PATTERN_FULL_MATCH = 3;
	/**
	 * Matches only as the whole pattern; a '*' inside a longer pattern is compared as an ordinary
	 * byte.
	 */
	private static final byte[] WILDCARD_STAR = "*".getBytes();
	private static final byte[] WILDCARD_BANG = "!".getBytes();

	// fixed display options of formatDistance
	private static final boolean SHOW_SHORT_DISTANCES = true;
	private static final boolean ROUND_SHORT_DISTANCES = true;
	private static final boolean ABBREVIATE_UNITS = true;

	/**
	 * Check the pattern match result against the given text.
	 *
	 * @param pattern ASCII encoded text to be used as the pattern to match
	 *                against given <code>text</code>
	 * @param pattOff starting offset of pattern in the target String
	 * @param patLen  number of bytes contained in the pattern to be used for
	 *                matching against the given <code>text</code>
	 * @param text    ASCII encoded text to be matching against
	 * @param textOff starting offset of text in the target String
	 * @param texLen  number of bytes contained in the text to be matching
	 *                against the given <code>text</code>
	 * @return int the pattern matching result
	 */
	private static int matchPattern(byte[] pattern, int pattOff, int patLen,
			byte[] text, int textOff, int texLen) {
		// Handles a lone "*", a leading '!' that negates the rest, and '|' between alternatives.
		// Any other pattern must equal the text byte for byte, with no prefix or substring
		// matching. For example, "a|b" against "b" fails on "a", then matches "b" and yields
		// PATTERN_MATCH.
		int matched;

		// A null pattern matches only a null or empty text.
		if (pattern == null) {
			matched = (text == null || texLen == 0)
				? PATTERN_FULL_MATCH : PATTERN_NO_MATCH;
		} else if (patLen == 1 && regionMatches(pattern, pattOff,
				WILDCARD_STAR, 0, 1)) {
			// '*' in pattern match all text
			matched = PATTERN_ANY_MATCH;
		} else {
			int patternOffset = -1;
			int l = pattOff;

			// The scan runs to the end of the array, not to the end of this pattern's region, so a
			// '|' found past the region is discarded just below.
			while (l < pattern.length) {
				if (pattern[l++] == '|') {
					patternOffset = l - 1;
					break;
				}
			}

			if (patternOffset != -1 && patternOffset >= pattOff + patLen) {
				patternOffset = -1;
			}

			// The '!' test comes before the '|' split, so "!a|b" negates the whole of "a|b" rather
			// than only "a".
			if (regionMatches(pattern, pattOff, WILDCARD_BANG, 0, 1)) {
				// if pattern starts with '!' then all pattern after '!' must
				// not match the text
				if (patLen > 0) {
					// Any positive inner result counts as a match, so the negation yields
					// PATTERN_MATCH only when the inner pattern returns PATTERN_NO_MATCH.
					matched = matchPattern(pattern, pattOff + 1, patLen - 1,
					                       text, textOff, texLen) == PATTERN_NO_MATCH
						? PATTERN_MATCH : PATTERN_NO_MATCH;
				} else {
					matched = PATTERN_NO_MATCH;
				}
			} else if (patternOffset != -1) {
				// pattern contains '|'
				int r = matchPattern(pattern, pattOff, patternOffset - pattOff,
				                     text, textOff, texLen);
				matched = r;

				if (matched == PATTERN_NO_MATCH) {
					// The right alternative starts after the '|' and runs for the rest of the
					// region. A positive result is reported as PATTERN_MATCH, never
					// PATTERN_FULL_MATCH.
					r = matchPattern(pattern, patternOffset + 1,
					                 patLen - (patternOffset - pattOff) - 1,
					                 text, textOff, texLen);
					matched = r > 0 ? PATTERN_MATCH : PATTERN_NO_MATCH;
				}
			} else if (patLen == 0 && (text == null || texLen == 0)) {
				// both pattern and text are empty
				matched = PATTERN_ANY_MATCH;
			} else if (text == null) {
				matched = PATTERN_NO_MATCH;
			} else if (patLen == texLen) {
				// With equal lengths, the regions must match exactly to give a full match.
				matched = regionMatches(text, textOff, pattern, pattOff, patLen)
					? PATTERN_FULL_MATCH
					: PATTERN_NO_MATCH;
			} else if (patLen + pattOff > texLen
					+ textOff && pattern[texLen + textOff] == '|') {
				matched = regionMatches(text, textOff, pattern, pattOff, patLen)
					? PATTERN_MATCH
					: PATTERN_NO_MATCH;
			} else {
				// The lengths differ here, so there is no match.
				matched = PATTERN_NO_MATCH;
			}
		}

		return matched;
	}

	/**
	 * Utility to truncate the input to given number of decimal places.
	 *
	 * @param input            the value to truncate as a <code>double</code>
	 * @param decimalPlacesNum number of decimal places to truncate to
	 * @return the truncated value as a string
	 */
	private static String truncateDecimal(double input, int decimalPlacesNum) {
		// Digits beyond the limit are cut, not rounded: 2.789 with one place gives "2.7". A value
		// with fewer decimals is returned unchanged, so 2.5 stays "2.5".
		StringBuffer result = new StringBuffer();
		result.append(input);

		int totalLen = result.length();

		for (int lastInt = 0; lastInt < totalLen; lastInt++) {
			if (result.charAt(lastInt) == '.') {
				if ((totalLen - lastInt - 1) > decimalPlacesNum) {
					lastInt++;
					result.setLength(lastInt + decimalPlacesNum);
				}

				break;
			}
		}

		return result.toString();
	}

	/**
	 * Utility method to provide a nicely formatted human-readable string format
	 * for a distance value.
	 *
	 * @param dist       distance in meters
	 * @param decimal    ignored
	 * @param upperMiles distances (in km or miles) shorter than this value are
	 *                   shown with one decimal, longer ones as whole numbers
	 * @param minutes    ignored
	 * @param metric     if <code>true</code> display distances using metric
	 *                   units (km and m) otherwise display distances using US
	 *                   units (miles and feet)
	 * @param en         ignored
	 * @return the formatted human-readable string
	 */
	public static String formatDistance(double dist, boolean decimal,
			double upperMiles, boolean minutes, boolean metric, boolean en) {
		StringBuffer result = new StringBuffer();
		double swap;
		final int startLoc = 0;
		int middleLoc = startLoc;

		// A mile is taken as 1609 m, so 3218 m gives 2.0 mi.
		swap = (metric) ? (dist / 1000.0) : (dist / 1609.0);

		// Short distances switch to the small unit: below 1 km for metric, below 0.189204545 mi
		// otherwise.
		if ((swap < 0.189204545 && SHOW_SHORT_DISTANCES && !metric)
				|| (swap < 1.0 && SHOW_SHORT_DISTANCES
				&& metric)) {
			if (metric) {
				if (ROUND_SHORT_DISTANCES) {
					// distances will be rounded up or down to nearest 10 meter
					dist = ((int) ((dist + 5.0) / 10.0)) * 10;
				}
			} else {
				dist = 3.2808 * dist;

				if (ROUND_SHORT_DISTANCES) {
					// distances will be rounded up or down to nearest 50 feet
					dist = ((int) ((dist + 25.0) / 50.0)) * 50;
				}
			}

			// The branch is chosen before rounding, so 996 m prints as "1000 m". In US units, 300
			// m is 984.2 ft and prints as "1000 ft".
			result.append((int) dist);
			// middleLoc becomes non-zero only in this branch, and that later selects "m" or "ft"
			// instead of "km" or "mi".
			middleLoc = result.length();
		} else if (swap < upperMiles) {
			// Below upperMiles one decimal is kept by truncation: 3.46 km with upperMiles 10
			// prints "3.4 km".
			result.append(truncateDecimal(swap, 1));
		} else {
			// Whole units are truncated toward zero, so 12.9 prints as "12".
			result.append((int) swap);
		}

		if (ABBREVIATE_UNITS) {
			if (metric) {
				result.append((middleLoc - startLoc) != 0 ? " m" : " km");
			} else {
				result.append((middleLoc - startLoc) != 0 ? " ft" : " mi");
			}
		} else {
			if (metric) {
				result.append((middleLoc - startLoc) != 0
						? " meters" : " kilometers");
			} else {
				result.append((middleLoc - startLoc) != 0
						? " feet" : " miles");
			}
		}

		return result.toString();
	}

	/**
	 * Utility method to provide a nicely formatted human-readable string format
	 * for a duration value.
	 *
	 * @param time   duration in seconds
	 * @param hhEn   ignored
	 * @param mmEn   ignored
	 * @param lessMM ignored
	 * @param hhEsp  ignored
	 * @param mmEsp  ignored
	 * @return the formatted human-readable string
	 */
	public static String formatDuration(long time, boolean hhEn, boolean mmEn,
			boolean lessMM, boolean hhEsp, boolean mmEsp) {
		StringBuffer result = new StringBuffer();
		long hour, minute;

		// Minutes are truncated first and count only what is left after whole hours, so 3691 s
		// gives 1 hr and 1 min.
		if (time < 3600) {
			minute = time / 60;
			hour = 0;
		} else {
			hour = time / 3600;
			minute = time / 60 - 60 * hour;
		}

		// Leftover seconds above 30 round the minute up, but only when at least one minute was
		// counted. 3691 s (31 s over) becomes "1 hr, 2 min", while 3631 s stays "1 hr, 0 min".
		if ((time % 60) > 30 && minute > 0) {
			minute++;

			if (minute == 60) {
				hour++;
				minute = 0;
			}
		}

		// Anything under 60 s, including zero and negative values, prints "< 1 min".
		if (time < 60) {
			result.append("< 1 min");
		} else if (hour == 0) {
			result.append(minute);
			result.append(" min");
		} else {
			result.append(hour);

			// Only exactly one hour uses the singular label.
			if (hour <= 1) {
				result.append(" hr, ");
			} else {
				result.append(" hrs, ");
			}

			result.append(minute);
			result.append(" min");
		}

		return result.toString();
	}

	/**
	 * Utility class to check two regions in byte arrays have the same byte
	 * values.
	 * <p/>
	 * <p>
	 * Note, this method minimizes null object reference checks. Hence, it is the
	 * responsibility of the caller to ensure params passed in are non-null.
	 * </p>
	 *
	 * @param text    byte array to be matching against the
	 *                <code>pattern</code>
	 * @param textOff starting offset of text in the target String
	 * @param pattern byte array to be used as the pattern to match against
	 *                given <code>text</code>
	 * @param pattOff starting offset of pattern in the target String
	 * @param patLen  number of bytes contained in the pattern to be used for
	 *                matching against the given <code>text</code>
	 * @return <code>true</code> if both regions have the same byte values;
	 *         otherwise <code>false</code>
	 */
	private static boolean regionMatches(byte[] text, int textOff, byte[] pattern,
			int pattOff, int patLen) {
		byte[] paytxt = pattern;
		int payOff = pattOff;
		byte[] tag36text = text;
		int tagOff = textOff;

		// Out-of-range offsets or lengths make the result false instead of throwing; a zero length
		// within range gives true.
		if ((payOff >= 0) && (tagOff >= 0) && (tagOff <= (tag36text.length - patLen))
			&& (payOff <= (paytxt.length - patLen))) {
			while (patLen-- > 0) {
				if (tag36text[tagOff++] != paytxt[payOff++]) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Utility method to split a string into an array of strings given the
	 * character used as the delimiter and whether to drop empty strings from the
	 * result.
	 *
	 * @param str       the string to split
	 * @param token     the character used to separate strings
	 * @param trimEmpty if <code>true</code> drops empty strings
	 * @return Array of strings split out from the given <code>str</code>
	 */
	public static String[] split(String str, char token, boolean trimEmpty) {
		String[] result;
		// Only the whole input is trimmed; an input that is empty after trimming yields an empty
		// array.
		String toSplit = str.trim();

		if (toSplit.length() == 0) {
			result = new String[0];
		} else {
			Vector<String> tempResult = new Vector<String>();
			int lastIndex = 0;
			int i;
			String sSub;

			while (lastIndex < str.length()) {
				i = toSplit.indexOf(token, lastIndex);

				if (i != -1) {
					sSub = toSplit.substring(lastIndex, i);
					sSub.trim();

					// With trimEmpty false, empty pieces between adjacent tokens are kept: "a,,b"
					// gives "a", "", "b". With trimEmpty true it gives "a", "b".
					if (!trimEmpty || sSub.length() != 0) {
						tempResult.addElement(sSub);
					}

					lastIndex = i + 1;
				} else {
					sSub = toSplit.substring(lastIndex);

					if (!trimEmpty || sSub.length() != 0) {
						tempResult.addElement(sSub);
					}

					break;
				}
			}

			result = new String[tempResult.size()];

			for (i = 0; i < result.length; i++) {
				result[i] = (String) tempResult.elementAt(i);
			}
		}

		return result;
	}

	/**
	 * Converts a null string to an empty string. If <code>str</code> is not null,
	 * it is returned unmodified
	 *
	 * @param str the string to check
	 * @return empty string if given string is null, otherwise the original
	 *         string
	 */
	public static String nullToEmpty(String str) {
		return (str == null) ? "" : str;
	}

	/**
	 * Converts a null string to a "null" string. If <code>str</code> is not null,
	 * it is returned unmodified
	 *
	 * @param str the string to check
	 * @return the string "null" if given string is null, otherwise the original
	 *         string
	 */
	public static String nullToNullLiteral(String str) {
		return (str == null) ? "null" : str;
	}

	/**
	 * Extracts numeric characters out of the given <code>str</code> param.
	 *
	 * @param str the string to extract the numeric (digit) characters from
	 * @return empty string if no numeric characters were found or if the given
	 *         <code>str</code> was null; otherwise a string of numeric
	 *         characters in the same order as they were found in
	 *         <code>str</code>
	 */
	public static String extractDigits(String str) {
		StringBuffer phone = new StringBuffer();

		if (str != null) {
			int len = str.length();

			for (int i = 0; i < len; i++) {
				// Character.isDigit also accepts non-ASCII Unicode digits, which are copied
				// unchanged.
				if (Character.isDigit(str.charAt(i))) {
					phone.append(str.charAt(i));
				}
			}
		}

		return phone.toString();
	}

	/**
	 * Check the pattern match result against the given text.
	 *
	 * @param aPatt ASCII encoded text to be used as the pattern to match against
	 *              given <code>aText</code>
	 * @param aText ASCII encoded text to match against
	 * @return int 0 if the text does not match, greater than 0 if it matches
	 */
	public static int findPattern(byte[] aPatt, byte[] aText) {
		// Null arrays count as zero length, so a null pattern matches only a null or empty text.
		int len = (aPatt == null) ? 0 : aPatt.length;
		int len2 = (aText == null) ? 0 : aText.length;
		return matchPattern(aPatt, 0, len, aText, 0, len2);
	}

	/**
	 * Convert the given <code>str</code> to a byte array
	 *
	 * @param str the string to convert to a byte array
	 * @return byte[] byte array representation of the given <code>str</code>
	 */
	public static byte[] getBytes(String str) {
		// Null input yields an empty array rather than null.
		if (str == null) {
			return "".getBytes();
		}

		// The configured encoding is used when one is set; an unsupported one falls back to the
		// platform default charset.
		if (AppContext.getInstance().getEncoding() != null) {
			try {
				return str.getBytes(AppContext.getInstance().getEncoding());
			} catch (UnsupportedEncodingException e) {
				return str.getBytes();
			}
		} else {
			return str.getBytes();
		}
	}

	/**
	 * Convert the given <code>val</code> to 8-way compass direction.
	 *
	 * @param val double compass direction value to convert (Value should be
	 *            expressed in degrees)
	 * @return String returns a value equivalent to the way compass direction
	 *         given in <code>val</code>
	 */
	public static String compassDirection(double val) {
		String[] dirLabels = new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
		double[] dirCutoff = new double[]{22.5, 67.5, 112.5, 157.5, 202.5, 247.5, 292.5, 337.5};
		int result = 0;

		// The first cutoff above val picks the label, so 200 gives "S". Values of 337.5 or more
		// match no cutoff and keep index 0, wrapping to "N". Negative values also give "N" because
		// the input is not normalized.
		for (int i = 0; i < dirCutoff.length; i++) {
			if (val < dirCutoff[i]) {
				result = i;
				break;
			}
		}

		return dirLabels[result];
	}

}
