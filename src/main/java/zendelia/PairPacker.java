/*
 * Collects two-bit values in a four-slot buffer and writes each full group as one byte, with the
 * first pair in the high bits. flush writes any partial group, after which writePair refuses
 * further pairs.
 */
package zendelia;

/**
 * Packs pairs of bits into bytes, four pairs per byte.
 */
/* package */final class PairPacker extends OutputBuffer
{
    private int pairIndex;
    private byte[] pairBuffer = new byte[4];


    private void flushBuffer(boolean finalFlush)
    {
        if (this.pairIndex > 0)
        {
            // For example, the pairs (true,true), (false,true), (true,false), (false,false) give
            // 3<<6 | 1<<4 | 2<<2 | 0 = 192+16+8 = 216. In a partial group the unused slots are
            // zero, because the slots are cleared after each write.
            this.buffer.write(this.pairBuffer[0] << 6 |
                    this.pairBuffer[1] << 4 |
                    this.pairBuffer[2] << 2 |
                    this.pairBuffer[3]);

            byte[] bytes = this.pairBuffer;

            for (int i = 0; i < bytes.length; i++)
            {
                bytes[i] = 0;
            }
        }

        if (finalFlush)
        {
            // -1 marks the packer as closed, and writePair then throws IllegalStateException.
            this.pairIndex = -1;
        }
        else
        {
            this.pairIndex = 0;
        }
    }


    public final void writePair(boolean firstBit, boolean secondBit)
    {
        if (this.pairIndex == -1)
        {
            throw new IllegalStateException();
        }

        this.pairBuffer[this.pairIndex++] = firstBit && secondBit ? (byte) 3
                : firstBit ? (byte) 2 : secondBit ? (byte) 1
                : (byte) 0;

        if (this.pairIndex == 4)
        {
            flushBuffer(false);
        }
    }


    @Override
    protected final void flush()
    {
        flushBuffer(true);
    }
}
