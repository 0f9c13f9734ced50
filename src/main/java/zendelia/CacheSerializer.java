/*
 * Turns a CacheEntry whose value is a byte array into a tagged binary record and reads that record
 * back; any exception is logged and gives null.
 */
package zendelia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Utility class for serializing/deserializing cache objects
 */
public final class CacheSerializer {

	private static LogChannel logger = DebugLog.newTimer(33554432L);

	public static byte[] serialize(CacheEntry data) {
		byte result[] = null;
		try {
			// Layout: tag byte 1, key as modified UTF-8, payload length and bytes, timestamp,
			// access count. A value that is not a byte[] gives null.
			if (data.value instanceof byte[]) {
				ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
				DataOutputStream dataStream = new DataOutputStream(byteArrayStream);
				dataStream.writeByte(1);
				dataStream.writeUTF(data.key);
				byte bytData[] = (byte[]) data.value;
				dataStream.writeInt(bytData.length);
				dataStream.write(bytData);
				dataStream.writeLong(data.timestamp);
				dataStream.writeInt(data.accessCount);
				dataStream.flush();
				result = byteArrayStream.toByteArray();
			}
		}
		catch (Exception e) {
			logger.logWarning(e);
		}
		return result;
	}

	public static CacheEntry deserialize(byte bytes[]) {
		CacheEntry data = null;
		try {
			ByteArrayInputStream byteArrayStream = new ByteArrayInputStream(bytes);
			DataInputStream dataInputStream = new DataInputStream(byteArrayStream);
			// The tag is read from the underlying byte stream before the data stream reads the
			// fields that follow it; any tag other than 1 leaves the result null.
			switch (byteArrayStream.read()) {
			case 1:
				String key = dataInputStream.readUTF();
				byte data1[] = new byte[dataInputStream.readInt()];
				dataInputStream.read(data1);
				data = new CacheEntry(key, data1);
				data.timestamp = dataInputStream.readLong();
				data.accessCount = dataInputStream.readInt();
				break;
			}
			dataInputStream.close();
		}
		catch (Exception e) {
			logger.logWarning(e);
		}
		return data;
	}
}
