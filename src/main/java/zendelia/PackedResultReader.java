/*
 * Decodes a packed result from a DataReader in three stages. First a count n and n two-bit ids.
 * Then n varint keys resolved through the AttributeTable. Finally a TemplateLibrary is built from
 * ids and keys, its totalSize blocks are read, and the root node is returned.
 */
package zendelia;

import java.util.Arrays;

public final class PackedResultReader {

	private TemplateLibrary result;
	private AttributeTable source;

	private PackedResultReader(AttributeTable source) {
		this.source = source;
	}

	public static TreeNode readResult(AttributeTable source, DataReader reader)
			throws ServiceException, RetryException {

		PackedResultReader action = new PackedResultReader(source);

		try {
			int stringCount = (int) PacketCodec.readVarint(reader);
			// A count of zero or less is rejected before any id byte is read.
			if (stringCount <= 0) {
				throw new InvalidResultException();
			}

			// each byte packs up to four 2-bit ids, bit order swapped within each pair
			// the id array grows with the bytes actually read, up to stringCount
			int[] ids = new int[Math.min(stringCount, 64)];
			int bits;
			int digits;
			for (int index = 0; index < stringCount;) {
				bits = reader.readByte();
				// Every byte yields four ids except possibly the last; with n = 5 the second byte
				// yields one id.
				digits = stringCount - index > 4 ? 4 : stringCount - index;
				if (index + digits > ids.length) {
					ids = Arrays.copyOf(ids, Math.min(stringCount,
							Math.max(index + digits, ids.length << 1)));
				}
				// For mask 3 the id is bit 7 plus twice bit 6; byte 0x40 gives 2 as its first id.
				for (int mask = 3; mask >= 4 - digits; ++index, --mask) {
					ids[index] = (bits >>> ((mask << 1) + 1)) & 1;
					ids[index] |= ((bits >>> (mask << 1)) & 1) << 1;
				}
			}

			NamedVectorKey[] keys = new NamedVectorKey[stringCount];
			for (int index = 0; index < stringCount; ++index) {
				int itemId = (int) PacketCodec.readVarint(reader);
				// Each key must exist in the table; an unknown item id stops decoding.
				NamedVectorKey key = action.source.getEntry(itemId);
				if (key == null) {
					throw new UnknownTemplateKeyException();
				}
				keys[index] = key;
			}

			action.result = new TemplateLibrary(ids, keys);
			int secureStringCount = action.result.totalSize;
			// When the "obsecurity" flag is set the blocks are read through DecryptingStream,
			// otherwise as plain blocks.
			BlockReader stream = action.source.isFlagSet("obsecurity") ? new DecryptingStream(
					reader) : new BlockReader(reader);
			byte[][] strings = new byte[secureStringCount][];

			for (int i = 0; i < strings.length; ++i) {
				strings[i] = stream.readNextBlock();
			}

			action.result.strings = strings;
		} catch (ServiceException se) {
			throw se;
		} catch (RetryException re) {
			throw re;
		} catch (Exception e) {
			// ServiceException and RetryException pass through unchanged; any other failure
			// becomes a ServiceException built from its text.
			if (Debug.DEBUG) {
				DebugLog.logMessage(e.getMessage(),
						4611686018427387904L, (byte) 2);
			}
			throw new ServiceException(String.valueOf(e));
		}

		return action.result.nodes[0];
	}
	
}
