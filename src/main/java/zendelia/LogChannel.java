/*
 * Logs messages and throwables to DebugLog under a fixed handle. Each method maps to a level byte:
 * error 1, debug 2, warning 4 and info 8. Static helpers also store floats as their raw int bits
 * in node attributes.
 */
package zendelia;

public class LogChannel {
	/**
	 * Zero when built with the no-argument constructor.
	 */
	private long handle;

	public LogChannel() {
	}

	public LogChannel(long paramLong) {
		this.handle = paramLong;
	}

	public static void writeFloat(XmlNode paramXmlNode, String paramString, float paramFloat) {
		// Stores the exact IEEE bit pattern, so readFloat gets the same value back; for example,
		// 1.0f travels as 0x3F800000.
		int i = Float.floatToIntBits(paramFloat);
		IntAttribute.writeIntAttribute(paramXmlNode, paramString, i);
	}

	public static float readFloat(TreeNode paramTreeNode, String paramString) {
		int i = IntAttribute.readIntAttribute(paramTreeNode, paramString);
		return Float.intBitsToFloat(i);
	}

	public void logWarning(String paramString) {
		DebugLog.logMessage(paramString, this.handle, (byte) 4);
	}

	public void logError(String paramString) {
		DebugLog.logMessage(paramString, this.handle, (byte) 1);
	}

	public void logWarning(Throwable paramThrowable) {
		DebugLog.logThrowable(paramThrowable, this.handle, (byte) 4);
	}

	public void logError(Throwable paramThrowable) {
		DebugLog.logThrowable(paramThrowable, this.handle, (byte) 1);
	}

	public void logDebug(Throwable paramThrowable) {
		DebugLog.logThrowable(paramThrowable, this.handle, (byte) 2);
	}

	public void info(String paramString) {
		DebugLog.logMessage(paramString, this.handle, (byte) 8);
	}
}
