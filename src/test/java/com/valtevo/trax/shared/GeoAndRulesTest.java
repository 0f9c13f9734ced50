/*
 * Checks WGS84 distances, grid cell ids and their neighbours, UTM conversion and shape
 * containment, then the rule objects that decide whether a position fix is reported. fix builds a
 * fix at the current time with reference system id 1; SerialisationTest reuses it. Each rule
 * object keeps state between calls, so the order of triggersUpdate calls matters. A null result
 * means the fix is not reported; otherwise getCause tells which rule fired.
 */
package com.valtevo.trax.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtevo.trax.shared.coordref.CoordinateTransformer;
import com.valtevo.trax.shared.coordref.GridCellCalculator;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.trax.shared.positiontrack.DistanceChecker;
import com.valtevo.trax.shared.positiontrack.GenericZoneTrigger;
import com.valtevo.trax.shared.positiontrack.GridCellJob;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.positiontrack.TimeChecker;
import com.valtevo.trax.shared.positiontrack.ZoneJob;
import com.valtevo.trax.shared.shape.Circle;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.shape.GenericShape;
import com.valtevo.trax.shared.shape.Polygon;
import com.valtevo.trax.shared.shape.Rectangle;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * Geo maths and the server's reporting rules.
 */
public class GeoAndRulesTest {

	private static final WGS84 wgs = WGS84.getInstance();

	/**
	 * Stamped with new Date(), so the time rules below see the real clock.
	 */
	static PositionUpdate fix(double lat, double lon) {
		PositionUpdate pu = new PositionUpdate();
		pu.setPosition(new Coord(lat, lon, 0));
		pu.setTime(new Date());
		pu.setCoordinateReferenceSystemId((byte) 1);
		return pu;
	}

	@Test
	public void distancesAndGridCells() {
		// Munich to Berlin, about 504 km; the fast form agrees within a percent
		Coord munich = new Coord(48.137, 11.575), berlin = new Coord(52.520, 13.405);
		assertEquals(504000, wgs.getDistance(munich, berlin), 2000);
		assertEquals(wgs.getDistance(munich, berlin), wgs.getDistanceFast(munich, berlin), 5000);
		// On the equator across the date line, the short way is one degree of longitude, about
		// 111.2 km, not 359 degrees eastward.
		assertEquals(111200, wgs.getDistanceFast(0, 179.5, 0, -179.5), 300);

		GridCellCalculator calc = new GridCellCalculator();
		int[] ids = calc.getGridCellIds(48.137, 11.575, (byte) 12);
		// Nine ids: the cell itself comes first, followed by its neighbours.
		assertEquals(9, ids.length);
		assertEquals(calc.getGridCellId(48.137, 11.575, (byte) 12), ids[0]);
		// a step of one cell east is a neighbour
		assertTrue(Arrays.toString(ids), contains(ids, calc.getGridCellId(48.137, 11.575 + 180.0 / 4096, (byte) 12)));
		// at the date line the neighbours wrap, at the pole there is no row beyond
		assertTrue(contains(calc.getGridCellIds(0.01, 179.99, (byte) 4), calc.getGridCellId(0.01, -179.99, (byte) 4)));
		// Near the pole the row beyond is missing, so three of the nine ids drop out, leaving 6.
		assertEquals(6, calc.getGridCellIds(89.99, 0, (byte) 4).length);
	}

	private static boolean contains(int[] a, int v) {
		for (int x : a)
			if (x == v)
				return true;
		return false;
	}

	@Test
	public void utmRoundTripAndShapes() {
		CoordinateTransformer t = new CoordinateTransformer();
		t.geo2utm(11.575, 48.137);
		// UTM zones are 6 degrees wide from 180° W: (11.575 + 180) / 6 = 31.9, which falls in zone
		// 32.
		assertEquals(32, t.getUTMZone());
		assertTrue(t.isUTMNorth());
		assertEquals(691600, t.getUTMEW(), 300);
		// Converting back with the same zone and hemisphere must restore the input to within 1e-6
		// degrees.
		t.utm2geo(32, true, t.getUTMEW(), t.getUTMNW());
		assertEquals(48.137, t.getWGS84Lat(), 1e-6);
		assertEquals(11.575, t.getWGS84Long(), 1e-6);

		// a 1 km circle: its box is about 0.018 degrees of latitude high and wider in longitude
		Circle c = new Circle(new Coord(48.137, 11.575), 1000);
		Rectangle box = c.getBoundingBox(wgs);
		// The X range spans latitude here: 2 × 1000 m at about 111 km per degree gives 0.018. The
		// longitude span grows by 1 / cos 48° to about 0.027.
		assertEquals(0.018, box.getXmax() - box.getXmin(), 0.001);
		assertEquals(0.027, box.getYmax() - box.getYmin(), 0.002);
		assertTrue(c.contains(wgs, new Coord(48.140, 11.580)));
		assertFalse(c.contains(wgs, new Coord(48.150, 11.575)));
		// 48.150 lies about 0.013 × 111.2 km ≈ 1446 m north of the centre, so 446 m remain to the
		// 1000 m edge.
		assertEquals(446, c.getMinDistanceToEnter(wgs, new Coord(48.150, 11.575)), 5);

		Polygon square = new Polygon(new Coord[] { new Coord(0, 0), new Coord(0, 1), new Coord(1, 1), new Coord(1, 0) });
		// Coords are latitude, longitude pairs, so the four corners form a one-degree square, and
		// 1.5 lies past its edge.
		assertTrue(square.contains(wgs, new Coord(0.5, 0.5)));
		assertFalse(square.contains(wgs, new Coord(1.5, 0.5)));
	}

	@Test
	public void timeAndDistanceRules() throws Exception {
		TimeChecker time = new TimeChecker(200);
		// The first fix reports with cause 1, another within 200 ms does not, and one after the
		// 250 ms sleep does.
		assertEquals(1, time.triggersUpdate(fix(48, 11)).getCause());
		assertNull(time.triggersUpdate(fix(48, 11)));
		Thread.sleep(250);
		assertNotNull(time.triggersUpdate(fix(48, 11)));

		DistanceChecker distance = new DistanceChecker(100);
		PositionUpdate first = distance.triggersUpdate(fix(48, 11));
		assertEquals(2, first.getCause());
		assertNull(distance.triggersUpdate(fix(48.0005, 11)));
		// 0.0005 degrees of latitude is about 55 m, so 45 m remain before the 100 m threshold;
		// 0.001 degrees (about 111 m) then triggers.
		assertEquals(45, distance.getMinDistanceToNextUpdate(wgs, new Coord(48.0005, 11)));
		assertNotNull(distance.triggersUpdate(fix(48.001, 11)));
	}

	@Test
	public void zoneAndGridCellJobs() {
		GenericShape zone = GenericShape.createByCircle(new Circle(new Coord(48, 11), 500));
		ZoneJob job = new ZoneJob();
		job.setZoneTrigger(new GenericZoneTrigger(zone, zone));
		job.setTriggerPolicy((byte) 0);
		// The first fix, about 1.1 km north and outside the 500 m circle, reports with cause 4;
		// the next fix outside does not.
		assertEquals(4, job.triggersUpdate(fix(48.01, 11)).getCause());
		assertNull(job.triggersUpdate(fix(48.011, 11)));
		// policy 0 allows a single report: entering later is not reported
		assertNull(job.triggersUpdate(fix(48, 11)));
		// Once policy 0 has used its one report, no distance brings another, which shows as
		// Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, job.getMinDistanceToNextUpdate(wgs, new Coord(48, 11)));

		ZoneJob enterOnly = new ZoneJob();
		enterOnly.setZoneTrigger(new GenericZoneTrigger(zone, zone));
		enterOnly.setMode(ZoneJob.MODE_ENTER);
		// In enter mode, a start outside the circle is silent, and moving into it reports cause 3.
		assertNull(enterOnly.triggersUpdate(fix(48.01, 11)));
		assertEquals(3, enterOnly.triggersUpdate(fix(48, 11)).getCause());

		GridCellJob grid = new GridCellJob();
		grid.setScale((byte) 12);
		// At scale 12 the first fix reports. A move of about 11 m does not, while a move of 0.1
		// degrees (about 11 km) does.
		assertNotNull(grid.triggersUpdate(fix(48, 11)));
		assertNull(grid.triggersUpdate(fix(48.0001, 11)));
		assertNotNull(grid.triggersUpdate(fix(48.1, 11)));
	}
}
