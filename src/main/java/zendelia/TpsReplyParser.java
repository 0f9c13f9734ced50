/*
 * Parses one reply. process reads the length, a flags byte and a message type, then either keeps
 * raw error bytes or decodes a reply document through a keyed buffered stream, which may begin
 * with a varint and need decoding. The error predicates then classify the result as a connection,
 * server or stream error. getReply returns the document itself for an iden-receipt and its first
 * child otherwise. The input field marks a parse in progress and is cleared in a finally block.
 */
package zendelia;

import com.navbuilder.nb.NBException;

import java.util.Enumeration;

public final class TpsReplyParser extends RequestResult
{

	private int len;
	private byte[] requestKey;
	private LengthLimitedStream input;
	private byte[] streamData;
	private NBException internalError;
	private byte messageType;
	private byte flags;
	private TreeNode replyDocument;
	private ClientSession protocol;
	private BaseRequest callback;

	public TpsReplyParser(ClientSession protocol, byte[] requestKey) {
		this.protocol = protocol;
		this.requestKey = requestKey;
	}

	/**
	 * Returns the message type byte, not the flags byte read before it.
	 */
	public final byte getFlags() {
		return this.messageType;
	}

	public final float getProgress() {
		// Reports 1.0 whenever no parse is running.
		return this.input != null ? this.input.getProgress() : 1.0F;
	}

	public final TreeNode getReply() {
		// Throws on any kind of error; for a normal reply the wrapper document is skipped and its
		// first child returned.
		if (this.isError()) {
			throw new IllegalStateException("no TPS document on error");
		} else {
			if (this.isReceiptReply()) {
				return this.replyDocument;
			} else {
				Enumeration children = this.replyDocument.getChildren();
				if (!children.hasMoreElements()) {
					throw new IllegalStateException("TPS reply document has no child");
				} else {
					return (TreeNode) children.nextElement();
				}
			}
		}
	}

	public final BaseRequest getRequest() {
		return this.callback;
	}

	public final NBException getConnectionError() {
		if (!this.isConnectionError()) {
			throw new IllegalStateException("not an internal error");
		} else {
			return this.internalError;
		}
	}

	public final NBException getServerError() {
		if (!this.isServerError()) {
			throw new IllegalStateException("not a stream error");
		} else {
			// Wraps, with code 2, the raw bytes kept when the message type was 0xFF.
			return new NBException(2, this.streamData);
		}
	}

	public final NBException getStreamError() {
		if (!this.isStreamError()) {
			throw new IllegalStateException("not a server error");
		} else {
			return new NBException(NBException.getReplyErrorCode(this.replyDocument));
		}
	}

	public final int getCode() {
		// Returns the stream length recorded when processing began.
		return this.len;
	}

	public final byte[] getData() {
		// Returns the request key given to the constructor.
		return this.requestKey;
	}

	public final void attach(BaseRequest request) {
		this.callback = request;
	}

	public final boolean isError() {
		// The order matters: isStreamError reads replyDocument, which is null after a 0xFF type or
		// a failed decode. The two earlier checks short-circuit exactly those cases.
		return this.isConnectionError() || this.isServerError() || this.isStreamError();
	}

	public final boolean isConnectionError() {
		return this.internalError != null;
	}

	public final boolean isServerError() {
		return this.messageType == -1;
	}

	public final boolean isStreamError() {
		// A document named neither iden-receipt nor reply counts as a stream error.
		return !this.isReceiptReply() && !this.replyDocument.getName().equals("reply");
	}

	public final boolean isTimedOut() {
		// Only code 2002 counts as a timeout; the codes 14 and 2 that process sets do not.
		return this.internalError != null && this.internalError.getErrorCode() == 2002;
	}

	private boolean isReceiptReply() {
		return this.replyDocument.getName().equals("iden-receipt");
	}

	/**
	 * Inner stream that detaches the parser from the session's listeners after each raw read.
	 */
	final class ReplyStream extends FilterStream
	{

		private TpsReplyParser owner;

		ReplyStream(DataReader reader) {
			super(reader);
			this.owner = TpsReplyParser.this;
		}

		protected final int readRaw(byte[] buffer, int offset, int length) throws ServiceException {
			int read = super.readRaw(buffer, offset, length);
			this.owner.protocol.removeListener(this.owner);
			return read;
		}
	}

	protected final void process(LengthLimitedStream source) throws ServiceException {
		// A non-null input means another process call is still running, so a second concurrent
		// call is rejected.
		if (this.input != null) {
			throw new IllegalStateException("realize called in parallel");
		} else {
			try {
				this.input = source;
				this.len = source.length();
				this.flags = source.readByte();
				this.messageType = source.readByte();
				// a message type of 0xFF carries raw error data instead of a reply document
				if (this.messageType == -1) {
					this.streamData = source.readAll();
				} else {
					// The session looks up a code from the request key, converted with the
					// platform default charset, and the buffered input uses that code.
					BufferedInput buffered = new BufferedInput(source, this.protocol.getCodeFor(new String(this.requestKey)));
					ReplyStream replyStream = new ReplyStream(buffered);
					FilterStream payloadStream;
					// When flag bit 1 is set, the payload begins with a varint that is read and
					// thrown away, followed by encoded data that DecodingStream unwraps.
					if ((this.flags & 1) != 0) {
						PacketCodec.readVarint(replyStream);
						payloadStream = new DecodingStream(replyStream);
					} else {
						payloadStream = replyStream;
					}

					try {
						this.replyDocument = PackedResultReader.readResult(this.protocol.getConnection(), payloadStream);
					} catch (UnknownTemplateKeyException e) {
						this.internalError = new NBException(14);
					} catch (RetryException e) {
						this.internalError = new NBException(2);
					}
				}

			} finally {
				// Cleared even on failure, so process can run again and getProgress goes back to
				// 1.0.
				this.input = null;
			}
		}
	}
}
