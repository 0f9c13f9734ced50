/*
 * Float square root through double-precision Math.sqrt.
 */
package android.util;

/**
 * Stand-in for Android's FloatMath, which the platform dropped after API 22 and which the SDK's
 * pinch gesture still calls: float versions of the java.lang.Math functions it uses.
 */
public final class FloatMath {

    private FloatMath() {
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }
}
