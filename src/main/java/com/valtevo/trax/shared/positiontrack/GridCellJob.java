/*
 * Reports a position update the first time a WGS84 position is seen, and then each time the
 * position falls in a different grid cell at the configured scale. Cell ids come from a
 * GridCellCalculator owned by the job, and the last cell id is kept between calls. Updates in any
 * other coordinate reference system are ignored.
 */
package com.valtevo.trax.shared.positiontrack;

import com.valtevo.trax.shared.coordref.CoordinateReferenceSystem;
import com.valtevo.trax.shared.coordref.GridCellCalculator;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.trax.shared.io.Serialisor;
import com.valtevo.trax.shared.shape.Coord;

import java.io.IOException;

/**
 * <p> A job which sends position updates when the grid-cell is changing.
 * <p> GridCellJob also only works for WGS84 based coordinates.
 *
 * @see com.valtevo.trax.shared.coordref.GridCellCalculator
 * @see PositionUpdateJob
 */
public class GridCellJob implements PositionUpdateJob {
    private int lastCell;
    /**
     * False until a cell has been recorded. setScale resets it, so the next update reports and
     * re-seeds lastCell at the new scale.
     */
    private boolean first = false;
    private byte scale;
    private GridCellCalculator calc = new GridCellCalculator();

    public String toString() {
        return new StringBuffer().append("GridCellJob (type=").append(getType()).append(
                "), scale=").append(scale).toString();
    }

    public byte getType() {
        return 5;
    }

    public void setScale(byte scale) {
        this.scale = scale;
        first = false;
    }

    public byte getScale() {
        return scale;
    }

    public PositionUpdate triggersUpdate(PositionUpdate update) {
        PositionUpdate toReport = null;
        if (update.getCoordinateReferenceSystemId() != WGS84.getInstance().getId()) {
            return null;
        }
        Coord c = update.getPosition();
        // Example: if consecutive updates map to cells 17, 17, 18, only the first and third are
        // returned.
        int cellId = calc.getGridCellId(c.getX(), c.getY(), scale);
        if (!first) {
            first = true;
            lastCell = cellId;
            // The incoming update itself is returned, not a clone, and no cause is set on it.
            toReport = update;
        } else if (cellId != lastCell) {
		lastCell = cellId;
		toReport = update;
	}
        return toReport;
    }

    public void serialize(Serialisor s) throws IOException {
        s.writeGridCellJob(this);
        s.writeZeroShortLenBytesForNewerVersion();
    }

    public void deserialize(Serialisor s) throws IOException {
        s.readGridCellJob(this);
        s.skipShortLenBytesOfNewerVersion();
    }

    public void v1SkipAware() {
    }

    public GridCellCalculator getCalc() {
        return calc;
    }

    public int getMinDistanceToNextUpdate(CoordinateReferenceSystem refs, Coord c) {
        // 0 means no minimum distance can be promised before the next possible update.
        return 0;
    }

    public long getMinMillisToNextUpdate() {
        // There is no time-based limit; only cell changes trigger.
        return Integer.MAX_VALUE;
    }
}
