/*
 * Computes the Adler-32 checksum of a byte range, continuing from an earlier checksum so data can
 * be fed in pieces. The two running sums are unpacked from the checksum and advanced one byte at a
 * time. They are reduced modulo 65521 after each run, then packed back with s2 in the high 16 bits
 * and s1 in the low 16.
 */
package zendelia;

final class Adler32Checksum
{
    static long update(long checksum, byte buffer[], int offset, int length)
    {
        // A null buffer restarts the checksum at 1, the Adler-32 start value, whatever checksum
        // was passed in.
        if(buffer == null)
        {
            return 1L;
        }
        long s2 = checksum >> 16 & 65535L;
        long s1 = checksum & 65535L;
        while(length > 0)
        {
            // Taking at most 5552 bytes between reductions is the usual Adler-32 bound that keeps
            // both sums below 2^32 before the modulo.
            int k = length < 5552 ? length : 5552;
            length -= k;
            // Sixteen bytes per pass; the do-while below handles the 0 to 15 bytes left over.
            while(k >= 16)
            {
                s1 += (long)(0xff & buffer[offset++]);
                s2 += s1;
                s1 += (long)(0xff & buffer[offset++]);
                s2 += s1;
                s1 += (long)(0xff & buffer[offset++]);
                s2 += s1;
                s1 += (long)(0xff & buffer[offset++]);
                s2 += s1;
                s1 += (long)(0xff & buffer[offset++]);
                s2 += s1;
                s1 += (long)(0xff & buffer[offset++]);
                s2 += s1;
                s1 += (long)(0xff & buffer[offset++]);
                s2 += s1;
                s1 += (long)(0xff & buffer[offset++]);
                s2 += s1;
                s1 += (long)(0xff & buffer[offset++]);
                s2 += s1;
                s1 += (long)(0xff & buffer[offset++]);
                s2 += s1;
                s1 += (long)(0xff & buffer[offset++]);
                s2 += s1;
                s1 += (long)(0xff & buffer[offset++]);
                s2 += s1;
                s1 += (long)(0xff & buffer[offset++]);
                s2 += s1;
                s1 += (long)(0xff & buffer[offset++]);
                s2 += s1;
                s1 += (long)(0xff & buffer[offset++]);
                s2 += s1;
                s1 += (long)(0xff & buffer[offset++]);
                s2 += s1;
                k -= 16;
            }
            if(k != 0)
            {
                do
                {
                    s1 += (long)(0xff & buffer[offset++]);
                    s2 += s1;
                }
                while(--k != 0);
            }
            s1 %= 65521L;
            s2 %= 65521L;
        }
        // Example: checksum 1 over bytes {1, 2} takes s1 to 2 then 4 and s2 to 2 then 6, so the
        // result is 6 << 16 | 4 = 393220.
        return s2 << 16 | s1;
    }
}
