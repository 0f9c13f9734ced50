/*
 * Buffers reads from the wrapped DataReader. Each underlying readRaw fills a fixed-size array, and
 * later reads are served from that array until it runs dry, so many small reads cost one
 * underlying read.
 */
package zendelia;

public final class BufferedInput extends FilterStream {
	private byte[] buf;
	/**
	 * Number of unread bytes left in buf, starting at position. Zero means the next read refills
	 * the buffer.
	 */
	private int count;
	private int position;

	public BufferedInput(DataReader paramDataReader, int paramInt) {
		super(paramDataReader);
		this.buf = new byte[paramInt];
		this.count = 0;
		this.position = 0;
	}

	/**
	 * Copies at most the requested length and never more than is buffered. Example: a fill of 120
	 * bytes and a request for 50 copies 50, leaving count at 70 and position at 50.
	 */
	private int readBuffered(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
			throws ServiceException {
		while (this.count <= 0) {
			if (this.count > 0)
				throw new IllegalStateException("fill requires empty buffer");
			this.count = super.readRaw(this.buf, 0, this.buf.length);
			this.position = 0;
		}
		int i = Math.min(this.count, paramInt2);
		System.arraycopy(this.buf, this.position, paramArrayOfByte, paramInt1, i);
		this.count -= i;
		this.position += i;
		return i;
	}

	@Override
	protected final int readRaw(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
			throws ServiceException {
		return readBuffered(paramArrayOfByte, paramInt1, paramInt2);
	}

	/**
	 * Releases the buffer, then closes the wrapped reader.
	 */
	@Override
	public final void close() {
		this.buf = null;
		super.close();
	}
}
