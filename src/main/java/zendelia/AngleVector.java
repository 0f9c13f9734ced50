/*
 * Tracks a point that moves along a fixed heading away from the origin. Each setLength call moves
 * the point to a new distance, and getDeltaX and getDeltaY report the rounded step from the
 * previous position to the current one.
 */
package zendelia;

public final class AngleVector {


    private double angle;
    private double length;
    private double lastX;
    private double lastY;

    public AngleVector(double angle) {
        this.angle = angle;
        length = 0.0D;
        lastX = 0.0D;
        lastY = 0.0D;
    }

    private double getX() {
        // 0.0174532925 converts degrees to radians, and cos(90° − angle) treats angle as a heading
        // measured clockwise from up. For example, angle 90 with length 10 gives x 10 and y 0,
        // while angle 0 gives y −10.
        return Math.cos(0.0174532925D * ((-1D * angle) + 90D)) * length;
    }

    private double getY() {
        return -Math.sin(0.0174532925D * ((-1D * angle) + 90D)) * length;
    }

    /**
     * The current position is saved before the length changes, so the deltas span exactly the last
     * setLength step. Two calls with the same length give deltas of 0.
     */
    public final void setLength(double newLength) {
        lastX = getX();
        lastY = getY();
        length = newLength;
    }

    public final int getDeltaX() {
        return (int)Math.round(getX() - lastX);
    }

    public final int getDeltaY() {
        return (int)Math.round(getY() - lastY);
    }

    @Override
    public final String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Angle: ").append(angle).append(", length: ").append(length);
        stringBuffer.append(", x: ").append(Math.round(getX())).append(", y: ").append(Math.round(getY()));
        stringBuffer.append(", dx: ").append(getDeltaX()).append(", dy: ").append(getDeltaY()).append("\n");
        return stringBuffer.toString();
    }
}
