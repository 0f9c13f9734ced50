/*
 * Computes atan, exp, log and sinh by splitting each double into its 32-bit high word (sign,
 * exponent, top fraction bits) and low word. Each function reduces the argument to a small range,
 * evaluates a polynomial there and recombines the result with constants split into hi and lo parts
 * for extra precision. highWordToDouble rebuilds results by writing the exponent word directly,
 * which is how exp and sinh scale by powers of two. Separate helpers read and write big-endian
 * ints and shorts in byte arrays, and ceilLog2 counts doublings. All methods are static and share
 * only constant tables that no method writes.
 */
package zendelia;

/**
 * Fdlibm Math
 * 
 */
public final class FdlibmMath {

    /**
     * Keeps other classes from creating instances, since every member is static.
     */
    private FdlibmMath() {
    }
    
    private static long highBits( double d )
    {
        // The arithmetic shift keeps the sign, so after the int cast the word is negative for
        // negative doubles; checks such as hx < 0 rely on this.
        return Double.doubleToLongBits( d ) >> 32;
    }

    private static long lowBits( double d )
    {
        // The mask keeps the low 32 bits as a non-negative long, e.g. 0 for 1.0, whose set bits
        // all lie in the high word.
        return Double.doubleToLongBits( d ) & 0xFFFFFFFFL;
    }    

    /*
     * builds a double whose high word is the given int and whose low word is zero.
     */
    private static double highWordToDouble(int high_word) {
        return highWordToDouble(high_word, 0.0);
    }

    /*
     * builds a double whose high word is the given int; the low word is taken
     * from the bits of low_source.
     */
    private static double highWordToDouble(int high_word, double low_source) {
        // Shifting the sign-extended long left by 32 discards the extension, so a negative
        // high_word still lands exactly in the upper half.
        long l = (long) high_word;
        l = l << 32;
        // Only the low 32 bits of low_source are kept; its sign and exponent bits are dropped.
        l = l | ((long) Double.doubleToLongBits(low_source)
                & 0xFFFFFFFFL);
        return Double.longBitsToDouble(l);
    }

    /**
     * Indexed by the id chosen in atan's argument reduction; each entry pairs with the entry at
     * the same index in atanCorrections.
     */
    private static double[] atanPoints = {
            4.63647609000806093515e-01, /* atan(0.5)hi */
            7.85398163397448278999e-01, /* atan(1.0)hi */
            9.82793723247329054082e-01, /* atan(1.5)hi */
            1.57079632679489655800e+00, /* atan(inf)hi */
    };

    private static double[] atanCorrections = {
            2.26987774529616870924e-17, /* atan(0.5)lo */
            3.06161699786838294307e-17, /* atan(1.0)lo */
            1.39033110312309984516e-17, /* atan(1.5)lo */
            6.12323399573676603587e-17, /* atan(inf)lo */
    };

    /**
     * Even indexes feed s1 and odd indexes feed s2 in atan.
     */
    private static double[] atanCoeffs = {
            3.33333333333329318027e-01,
            -1.99999999998764832476e-01,
            1.42857142725034663711e-01,
            -1.11111104054623557880e-01,
            9.09088713343650656196e-02,
            -7.69187620504482999495e-02,
            6.66107313738753120669e-02,
            -5.83357013379057348645e-02,
            4.97687799461593236017e-02,
            -3.65315727442169155270e-02,
            1.62858201153657823623e-02,
    };

    /**
     * Reduces |x| by picking a breakpoint b from 0.5, 1, 1.5 or infinity and using atan(x) =
     * atan(b) + atan(t), then evaluates an odd series in t. For example, x = 1.0 falls in [11/16,
     * 19/16), giving id 1 and t = 0, so the result is atanPoints[1] plus atanCorrections[1].
     */
    public static double atan(double x)
    {
        double w, s1, s2, z;
        int ix, hx, id;

        // hx keeps the sign so the final branch can negate the result; ix is the magnitude word
        // used for every range test.
        hx = (int) (highBits(x));
        ix = hx & 0x7fffffff;

        if (ix >= 0x44100000) /* if |x| >= 2^66 */
        {
            // The low word tells NaN from infinity when the high word equals the infinity pattern.
            long j = lowBits(x) & 0xFFFFFFFFL;
            if (ix > 0x7ff00000 || (ix == 0x7ff00000 && (j != 0)))
                return x + x; /* NaN */

            // Infinity and any finite |x| of at least 2^66 both return plus or minus pi/2, summed
            // from its hi and lo parts.
            if (hx > 0)
            {
                /* atan(x) = pi/2 */
                return atanPoints[3] + atanCorrections[3];
            }
            else
            {
                /* atan(x) = -pi/2 */
                return -atanPoints[3] - atanCorrections[3];
            }
        }

        if (ix < 0x3fdc0000) /* |x| < 0.4375 */
        {
            if (ix < 0x3e200000) /* |x| < 2^-29 */
            {
                // For tiny finite x the comparison holds and x itself is returned; the addition
                // only raises the inexact flag.
                if (1.0e300 + x > 1.0) /* raise inexact */
                    return x; /* atan(small) = small */
            }
            // id -1 marks no reduction: the series is applied to x directly and keeps x's sign.
            id = -1;
        }
        else
        {
            // The reduced branches work on |x|, and the sign is restored from hx at the end.
            x = Math.abs(x);
            if (ix < 0x3ff30000) /* |x| < 1.1875 */
            {
                if (ix < 0x3fe60000) /* 7/16 <= |x| < 11/16 */
                {
                    id = 0;
                    // (2x-1)/(2+x) equals tan(atan(x) - atan(0.5)).
                    x = (2.0 * x - 1.0) / (2.0 + x);
                }
                else
                /* 11/16 <= |x| < 19/16 */
                {
                    id = 1;
                    // (x-1)/(x+1) equals tan(atan(x) - atan(1)).
                    x = (x - 1.0) / (x + 1.0);
                }
            }
            else
            {
                if (ix < 0x40038000)
                {
                    /* 19/16 <= |x| < 39/16 */
                    id = 2;
                    // (x-1.5)/(1+1.5x) equals tan(atan(x) - atan(1.5)).
                    x = (x - 1.5) / (1.0 + 1.5 * x);
                }
                else
                {
                    /* 39/16 <= |x| < 2^66 */
                    id = 3;
                    // For positive x, -1/x equals tan(atan(x) - pi/2).
                    x = -1.0 / x;
                }
            }
        }
        /* end of argument reduction */
        z = x * x;
        // w = z squared splits the series in z into two Horner chains in w, one for even and one
        // for odd powers, which are summed afterwards.
        w = z * z;

        /* break sum from i=0 to 10 atan[2i] * z**i into odd and even
         poly */
        s1 = z
                * (atanCoeffs[0] + w
                        * (atanCoeffs[2] + w
                                * (atanCoeffs[4] + w
                                        * (atanCoeffs[6] + w
                                                * (atanCoeffs[8] + w * atanCoeffs[10])))));
        s2 = w
                * (atanCoeffs[1] + w
                        * (atanCoeffs[3] + w
                                * (atanCoeffs[5] + w
                                        * (atanCoeffs[7] + w * atanCoeffs[9]))));

        // Unreduced case: atan(x) = x - x*(s1+s2), the series with x factored out.
        if (id < 0)
            return x - x * (s1 + s2);
        else
        {
            // The lo correction is applied inside the parentheses, before the larger breakpoint
            // value is added, so its small bits are not lost.
            z = atanPoints[id] - ((x * (s1 + s2) - atanCorrections[id]) - x);
            return (hx < 0) ? -z : z;
        }
    }
    
    

    /*
     * returns the int value contained in the four bytes starting in the
     * b[off] position, in big endian format.
     */
    public static int readInt( byte[] b, int off )
    {
        int ret = 0;
        // Shifts in one byte per step from b[off] to b[off+3], masking with 0xff to stop sign
        // extension; bytes 00 00 01 02 give 258. off+3 must be within b.
        for ( int i = off, off2 = off + 4; i < off2; i++ )
        {
            ret <<= 8;
            ret |= ( (int)b[ i ] & 0xff );
        }
        return ret;
    }
    
    /*
     * puts the byte contents of the passed int in the four bytes starting in
     * the b[off] position, in big endian format.
     */
    public static void writeInt( int value, byte[] b, int off )
    {
        // Fills from the last byte backwards, storing the low 8 bits and then shifting right
        // without sign; 258 writes 00 00 01 02.
        for ( int i = ( off + 4 - 1 ); i >= off; i-- )
        {
            b[ i ] = (byte)value;
            value = value >>> 8;
        }
    }
 
    /*
     * returns the short value contained in the two bytes starting in the
     * b[off] position, in big endian format.
     */
    public static short readShort( byte[] b, int off )
    {
        int ret = 0;
        for ( int i = off, off2 = off + 2; i < off2; i++ )
        {
            ret <<= 8;
            ret |= ( (int)b[ i ] & 0xff );
        }
        // Accumulates in an int, then narrows: bytes FF FE give 65534 as an int and -2 as a short.
        return (short)ret;
    }
    
    /*
     * puts the byte contents of the passed short in the two bytes starting in
     * the b[off] position, in big endian format.
     */
    public static void writeShort( short value, byte[] b, int off )
    {
        for ( int i = ( off + 2 - 1 ); i >= off; i-- )
        {
            b[ i ] = (byte)value;
            // The shift first widens the short with sign extension, but only the low byte is
            // stored on each of the two steps, so -2 still writes FF FE.
            value = (short)( value >>> 8 );
        }
    }   

    /*
     * returns the number of doublings of 1 needed to reach the passed value,
     * stopping when the power of two overflows.
     */
    public static int ceilLog2( long value )
    {
        // Counts left shifts of 1 until the power reaches value: 5 gives 3 (1, 2, 4, 8) and 8
        // gives 3. Values below 2 give 0. The power > 0 test stops the loop when the shift hits
        // the sign bit, so the count tops out at 63.
        int bits;
        if ( value == 0L ) {
            bits = 0;
        }
        else {
            bits = 0;
            for ( long power = 1L; power < value && power > 0L; power <<= 1 ) {
                bits++;
            }
        }
        return bits;
    }
    

    /**
     * Index 0 holds ln2 split into hi and lo parts whose sum is more precise than one double;
     * index 1 is the negation, chosen by the sign bit xsb in exp.
     */
    private static double ln2Hi[] = { 6.93147180369123816490e-01,
    -6.93147180369123816490e-01,
    };

    private static double ln2Lo[] = { 1.90821492927058770002e-10,
    -1.90821492927058770002e-10,
    };

    /**
     * Chosen by xsb so that the truncating cast in exp rounds k to the nearest integer for either
     * sign.
     */
    private static double[] EXPHALF = { 0.5, -0.5 };

    private static final double LN2INV = 1.44269504088896338700e+00;
    private static final double TWOM1000 = 9.33263618503218878990e-302; // 2^-1000
    private static final double TWO54 = 1.80143985094819840000e+16; // 2^54

    /* poly coeff for log */
    private static final double Lp1 = 6.666666666666735130e-01;
    private static final double Lp2 = 3.999999999940941908e-01;
    private static final double Lp3 = 2.857142874366239149e-01;
    private static final double Lp4 = 2.222219843214978396e-01;
    private static final double Lp5 = 1.818357216161805012e-01;
    private static final double Lp6 = 1.531383769920937332e-01;
    private static final double Lp7 = 1.479819860511658591e-01;

    /**
     * Writes x = k*ln2 + r with r small, approximates exp(r), then multiplies by 2^k by adding k
     * to the exponent field. For example, x = 1.0 lies between 0.5*ln2 and 1.5*ln2, so k = 1, r =
     * 1 - ln2 (about 0.307), and the result is 2*exp(0.307), about 2.718.
     */
    public static double exp(double x)
    {
        double y, hi = 0.0, lo = 0.0, c, t;
        int k = 0, xsb, hx = (int)highBits(x);
        xsb = (hx >> 31) & 1; // sign bit of x
        hx &= 0x7fffffff; // high word of |x|

        // filter out non-finite argument
        if (hx > 0x40862e41) {
            if (hx >= 0x7ff00000) {
                if ((lowBits(x) | (hx & 0xfffff)) != 0)
                    return x + x; // NaN
                // exp(+inf) is +inf and exp(-inf) is 0.
                return (xsb != 0) ? 0.0 : x; // +- inf
            }
            if (x > 709.782712893384)
                return Double.POSITIVE_INFINITY; // overflow to inf
            if (x < -745.1332191019411)
                return 0.0; // underflow to 0
        }

        // argument reduction to remainder
        if (hx > 0x3fd62e42) { // |x|>0.5*ln2
            if (hx < 0x3ff0a2b2) // |x|<1.5*ln2
            {
                hi = x - ln2Hi[xsb];
                lo = ln2Lo[xsb];
                // k is 1 for positive x and -1 for negative x, matching the ln2 entry chosen by
                // xsb.
                k = 1 - xsb - xsb;
            }
            else
            {
                // The cast truncates toward zero, so adding plus or minus 0.5 rounds; x = 10 gives
                // 14.43 + 0.5, so k = 14.
                k = (int) (LN2INV * x + EXPHALF[xsb]);
                hi = x - (k * ln2Hi[0]);
                lo = k * ln2Lo[0];
            }
            // hi and lo stay available because the final formula uses them to recover bits lost in
            // hi - lo.
            x = hi - lo;
        }
        else if (hx < 0x3e300000)
        { // |x|<2^-28
            if (1.0e300 + x > 1.0)
                return 1.0 + x; // trigger inexact
        }

        // x is now in primary range
        t = x * x;
        // The series in t = r squared gives c, from which exp(r) = 1 + 2r/(2 - c) is formed below.
        c = x - t * (0.16666666666666602 + (-0.0027777777777015593
                + (6.613756321437934e-05 + (-1.6533902205465252e-06 + 4.1381367970572385e-08 * t) * t) * t) * t);
        // With k = 0 no scaling is needed, so the value is returned directly.
        if (k == 0)
            return 1.0 - ((x * c) / (c - 2.0) - x);
        else
            y = 1.0 - ((lo - (x * c) / (2.0 - c)) - hi);
        // add k to the exponent of y
        if (k >= -1021) {
            return highWordToDouble((k << 20) + (int) highBits(y), y);
        }
        return highWordToDouble(((k + 1000) << 20) + (int) highBits(y), y) * TWOM1000;
    }

    /**
     * Splits x into 2^k times a mantissa near 1, sets f = mantissa - 1, and returns k*ln2 +
     * log(1+f) using the hi and lo parts of ln2. For example, x = 8.0 has frac 0 and exponent 3,
     * so the mantissa is 1, f = 0 and k = 3, giving 3*ln2.
     */
    public static double log( double x )
    {
        long lx = lowBits( x );
        int hx = (int) highBits( x );
        int k;
        if ( hx < 0x00100000 ) { // x < 2^-1022
            if ( ( lx | ( 0x7fffffff & hx ) ) == 0L ) {
                return Double.NEGATIVE_INFINITY; // log(+-0) = -inf
            }
            if ( hx < 0 ) {
                return ( x - x ) / 0.0; // log(-#) = NaN
            }
            // subnormal number, scale up x
            x *= TWO54;
            hx = (int) highBits( x );
            k = -54;
        }
        else {
            k = 0;
        }
        double result;
        if ( hx >= 0x7ff00000 ) {
            // Only +inf and NaN reach here, since negative inputs returned earlier; doubling
            // leaves both unchanged.
            result = x + x;
        }
        else {
            int frac = hx & 0xfffff;
            // i is either 0 or 0x100000, taken from the top fraction bits. It decides whether the
            // mantissa is built with exponent 1 or 1/2, and its bit adds the matching 1 to k.
            int i = ( frac + 0x95f64 ) & 0x100000;
            // normalize x or x/2
            double norm = highWordToDouble( ( 0x3ff00000 ^ i ) | frac, x );
            k += ( ( hx >> 20 ) - 1023 ) + ( i >> 20 );
            double f = norm - 1.0;
            if ( ( 0xfffff & ( frac + 2 ) ) < 3 ) { // |f| < 2^-20
                if ( f == 0.0 ) {
                    if ( k == 0 ) {
                        result = 0.0;
                    }
                    else {
                        double dk = k;
                        result = dk * ln2Lo[ 0 ] + ln2Hi[ 0 ] * dk;
                    }
                }
                else {
                    // r = f²/2 - f³/3, so f - r is the short series f - f²/2 + f³/3.
                    double r = f * f * ( 0.5 - 0.3333333333333333 * f );
                    if ( k == 0 ) {
                        result = f - r;
                    }
                    else {
                        double dk = k;
                        result = ln2Hi[ 0 ] * dk - ( r - dk * ln2Lo[ 0 ] - f );
                    }
                }
            }
            else {
                // With s = f/(2+f), log(1+f) = 2s + 2s³/3 + ..., and r holds the tail of that
                // series in z = s².
                double s = f / ( 2.0 + f );
                double dk = k;
                double z = s * s;
                double w = z * z;
                double r = z * ( w * ( Lp3 + ( Lp5 + Lp7 * w ) * w ) + Lp1 )
                        + ( Lp2 + ( Lp4 + Lp6 * w ) * w ) * w;
                // The OR of the two differences is positive only when frac lies between 0x6147a
                // and 0x6b851; only then is hfsq = f²/2 subtracted as a separate term.
                if ( ( 0x6b851 - frac | frac - 0x6147a ) > 0 ) {
                    double hfsq = 0.5 * f * f;
                    result = k == 0 ? f - ( hfsq - ( hfsq + r ) * s )
                            : ln2Hi[ 0 ] * dk - ( hfsq - ( s * ( r + hfsq ) + dk * ln2Lo[ 0 ] ) - f );
                }
                else {
                    result = k == 0 ? f - ( f - r ) * s
                            : ln2Hi[ 0 ] * dk - ( s * ( f - r ) - dk * ln2Lo[ 0 ] - f );
                }
            }
        }
        return result;
    }

    /**
     * For |x| < 22 it computes t = expm1(|x|) inline and forms sinh from t, avoiding the
     * cancellation in exp(x) - exp(-x). Up to the exp overflow threshold it uses exp(|x|)/2, and
     * beyond that it squares exp(|x|/2). For example, x = 1 gives t ≈ 1.718 and (t + t/(1+t))/2 ≈
     * 1.175.
     */
    public static double sinh( double x )
    {
        int hx = (int) highBits( x );
        int ix = 0x7fffffff & hx;
        if ( ix >= 0x7ff00000 ) {
            // x is INF or NaN
            x += x;
        }
        else {
            // h is plus or minus 0.5, supplying sinh's factor of one half and the sign of x, since
            // the rest works on |x|.
            double h = 0.5;
            if ( hx < 0 ) {
                h = -0.5;
            }
            if ( ix < 0x40360000 ) { // |x| < 22
                // otherwise |x| is tiny and sinh(x) = x
                if ( ix >= 0x3e300000 || !( 1.0e307 + x > 1.0 ) ) {
                    // t = expm1(|x|)
                    double t = Math.abs( x );
                    int thx = (int) highBits( t );
                    int tsign = 0x80000000 & thx;
                    int tix = thx & 0x7fffffff;
                    // Each break expm1 leaves t holding the finished expm1 value and jumps to the
                    // sinh formula below.
                    expm1: {
                        if ( tix >= 0x4043687a ) { // |t| >= 56*ln2
                            if ( tix >= 0x40862e42 ) {
                                if ( tix >= 0x7ff00000 ) {
                                    if ( ( lowBits( t ) | ( tix & 0xfffff ) ) != 0L ) {
                                        t += t; // NaN
                                        break expm1;
                                    }
                                    if ( tsign != 0 ) {
                                        t = -1.0;
                                    }
                                    break expm1;
                                }
                                if ( t > 709.782712893384 ) {
                                    t = Double.POSITIVE_INFINITY;
                                    break expm1;
                                }
                            }
                            if ( tsign != 0 && 1.0e-300 + t < 0.0 ) {
                                t = -1.0;
                                break expm1;
                            }
                        }
                        int k;
                        double c;
                        // Same reduction as exp: t = k*ln2 + r, with c keeping the rounding error
                        // of hi - lo.
                        if ( tix > 0x3fd62e42 ) { // |t| > 0.5*ln2
                            double hi;
                            double lo;
                            if ( tix < 0x3ff0a2b2 ) { // |t| < 1.5*ln2
                                if ( tsign == 0 ) {
                                    k = 1;
                                    hi = t - ln2Hi[ 0 ];
                                    lo = ln2Lo[ 0 ];
                                }
                                else {
                                    k = -1;
                                    hi = t + ln2Hi[ 0 ];
                                    lo = -ln2Lo[ 0 ];
                                }
                            }
                            else {
                                k = (int) ( LN2INV * t + ( tsign == 0 ? 0.5 : -0.5 ) );
                                double dk = k;
                                hi = t - ln2Hi[ 0 ] * dk;
                                lo = dk * ln2Lo[ 0 ];
                            }
                            t = hi - lo;
                            c = hi - t - lo;
                        }
                        else {
                            // For t below 2^-54, expm1(t) equals t; subtracting huge - huge leaves
                            // t unchanged.
                            if ( tix < 0x3c900000 ) { // |t| < 2^-54
                                double huge = 1.0e300 + t;
                                t -= huge - huge;
                                break expm1;
                            }
                            k = 0;
                            c = 0.0;
                        }
                        // hfx = t/2 and hxs = t²/2 feed the rational approximation r1.
                        double hfx = 0.5 * t;
                        double hxs = t * hfx;
                        double r1 = 1.0 + ( -0.03333333333333313 + ( 0.0015873015872548146 + ( -7.93650757867488e-05
                                + ( 4.008217827329362e-06 + -2.0109921818362437e-07 * hxs ) * hxs ) * hxs ) * hxs ) * hxs;
                        double tt = 3.0 - hfx * r1;
                        // e is the correction for which expm1(r) = r - (r*e - hxs) when k = 0, as
                        // used next.
                        double e = ( r1 - tt ) / ( 6.0 - tt * t ) * hxs;
                        if ( k == 0 ) {
                            t -= t * e - hxs;
                        }
                        else {
                            // Folds the reduction error c into the correction before scaling by
                            // 2^k.
                            double corr = ( e - c ) * t - c - hxs;
                            if ( k == -1 ) {
                                // k = -1 gives expm1 = (expm1(r) - 1)/2.
                                t = ( t - corr ) * 0.5 - 0.5;
                            }
                            else if ( k == 1 ) {
                                if ( t < -0.25 ) {
                                    t = ( corr - ( t + 0.5 ) ) * -2.0;
                                }
                                else {
                                    // k = 1 gives 2*expm1(r) + 1; the t < -0.25 form computes the
                                    // same value with the terms ordered differently.
                                    t = ( t - corr ) * 2.0 + 1.0;
                                }
                            }
                            else if ( k > -2 && k <= 56 ) {
                                if ( k < 20 ) {
                                    double y = highWordToDouble( 0x3ff00000 - ( 0x200000 >> k ) ) - ( corr - t );
                                    t = highWordToDouble( (int) highBits( y ) + ( k << 20 ), y );
                                }
                                else {
                                    double y = t - ( corr + highWordToDouble( ( 1023 - k ) << 20 ) ) + 1.0;
                                    t = highWordToDouble( (int) highBits( y ) + ( k << 20 ), y );
                                }
                            }
                            else {
                                double y = 1.0 - ( corr - t );
                                t = highWordToDouble( (int) highBits( y ) - ( k << 20 ), y ) - 1.0;
                            }
                        }
                    }
                    // Both forms equal (e^|x| - e^-|x|)/2 with e^|x| = 1 + t; 0x3ff00000 is the
                    // high word of 1.0.
                    if ( ix < 0x3ff00000 ) {
                        x = ( 2.0 * t - t * t / ( t + 1.0 ) ) * h;
                    }
                    else {
                        x = ( t + t / ( 1.0 + t ) ) * h;
                    }
                }
            }
            else if ( ix < 0x40862e42 ) { // |x| in [22, log(maxdouble)]
                // In this range e^-|x| is negligible, so sinh is exp(|x|)/2 with h's sign.
                x = exp( Math.abs( x ) ) * h;
            }
            else {
                long lx = lowBits( x );
                if ( ix >= 0x408633ce && ( ix != 0x408633ce || lx > -1883637635L ) ) {
                    x *= 1.0e307; // overflow
                }
                else {
                    // Here exp(|x|) itself would overflow, so exp(|x|/2) is multiplied by itself,
                    // with h applied between the two factors.
                    double w = exp( Math.abs( x ) * 0.5 );
                    x = w * ( h * w );
                }
            }
        }
        // NaN and infinity reach here as x + x, which leaves them unchanged.
        return x;
    }
}
