/*
 * Converts string and byte attributes of tree nodes. Strings are written as bytes and read back
 * with the application's configured encoding, and missing attributes become empty values.
 */
package zendelia;

public final class FieldCodec {
	private static byte[] EMPTY_BYTES = new byte[0];

	/**
	 * Decodes with the named charset. A null name or any decoding failure falls back to the
	 * platform default charset.
	 */
	private static String decodeString(TreeNode paramTreeNode, String paramString1, String paramString2) {
		if (paramString2 == null) return new String(paramTreeNode.getAttribute(paramString1));
		try {
			String str = new String(paramTreeNode.getAttribute(paramString1), paramString2);
			return str;
		} catch (Exception localException) {
		}
		return new String(paramTreeNode.getAttribute(paramString1));
	}

	/**
	 * A null value is stored as an empty attribute rather than left out.
	 */
	public static void writeString(XmlNode paramXmlNode, String paramString1, String paramString2) {
		paramString2 = FormatUtil.nullToEmpty(paramString2);
		byte[] arrayOfByte = FormatUtil.getBytes(paramString2);
		paramXmlNode.setAttribute(paramString1, arrayOfByte);
	}

	public static String readString(TreeNode paramTreeNode, String paramString) {
		String str = AppContext.getInstance().getEncoding();
		return decodeString(paramTreeNode, paramString, str);
	}

	/**
	 * Returns "" when the attribute is absent, so callers get an empty string instead of an
	 * exception.
	 */
	public static String readStringOrEmpty(TreeNode paramTreeNode, String paramString) {
		String str = null;
		try {
			str = readString(paramTreeNode, paramString);
		} catch (EntryNotFoundException localEntryNotFoundException) {
		}
		if (str == null) str = "";
		return str;
	}

	/**
	 * A missing attribute returns the shared zero-length array.
	 */
	public static byte[] readBytes(TreeNode paramTreeNode, String paramString) {
		byte[] arrayOfByte = EMPTY_BYTES;
		try {
			arrayOfByte = paramTreeNode.getAttribute(paramString);
		} catch (EntryNotFoundException localEntryNotFoundException) {
		}
		return arrayOfByte;
	}
}
