/*
 * Lets at most a fixed number of bytes be read from a wrapped DataReader and counts what remains
 * to report progress.
 */
package zendelia;

public final class LengthLimitedStream extends FilterStream {
    private int left;
    private int len;

    public LengthLimitedStream(DataReader r, int n) {
        super(r);
        if (n < 0) {
            throw new IllegalArgumentException("negative length");
        }
        this.len = n;
        this.left = n;
    }

    @Override
    protected final int readRaw(byte[] buf, int offset, int len) throws ServiceException {
        // Once the limit is used up, every read throws EndOfStreamException, which readers use to
        // detect the end.
        if (this.left == 0) {
            throw new EndOfStreamException();
        }
        // Asks for no more than what is left: with 5 bytes left and len 16, only 5 are requested.
        int n = super.readRaw(buf, offset, this.left < len ? this.left : len);
        this.left -= n;
        if (this.left < 0) {
            throw new IllegalStateException("negative number of bytes left");
        }
        return n;
    }

    public final float getProgress() {
        // Fraction consumed, from 0 to 1; a zero length gives 0/0, which is NaN for floats.
        return ((float) (this.len - this.left)) / ((float) this.len);
    }

    public final int length() {
        return this.len;
    }
}
