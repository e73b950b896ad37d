package com.branonia.eioboard.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolygonUtilsTest {

	/** Screen points x1, y1, x2, y2, ... */
	private static List<Point> pts(int... xy) {
		List<Point> points = new ArrayList<Point>();
		for (int i = 0; i < xy.length; i += 2)
			points.add(new Point(xy[i], xy[i + 1]));
		return points;
	}

	@Test
	public void crossingOutlinesAreFound() {
		// A square, also as the map reads it back (closed with its first point); fewer than 3 points.
		assertFalse(PolygonUtils.hasIntersectingLines(pts(100, 100, 200, 100, 200, 200, 100, 200)));
		assertFalse(PolygonUtils.hasIntersectingLines(pts(100, 100, 200, 100, 200, 200, 100, 200, 100, 100)));
		assertFalse(PolygonUtils.hasIntersectingLines(pts(100, 100, 200, 200)));
		// Bow ties: on a small screen and across a 1080 by 1920 one.
		assertTrue(PolygonUtils.hasIntersectingLines(pts(100, 100, 200, 100, 100, 200, 200, 200, 100, 100)));
		assertTrue(PolygonUtils.hasIntersectingLines(pts(100, 100, 1000, 100, 100, 1800, 1000, 1800)));
		// A vertical edge across a horizontal one, at (200, 100), which is no vertex.
		assertTrue(PolygonUtils.hasIntersectingLines(pts(100, 100, 300, 100, 300, 200, 200, 200, 200, 50)));

		// Edges of two zones crossing, far apart, or one wholly inside the other (no crossing).
		assertTrue(PolygonUtils.intersectsPolygon(pts(100, 100, 200, 100, 200, 200, 100, 200),
				pts(150, 150, 250, 150, 250, 250, 150, 250)));
		assertTrue(PolygonUtils.intersectsPolygon(pts(50, 50, 1000, 50, 1000, 900), pts(500, 800, 1030, 800, 1030, 1870, 500, 1870)));
		assertFalse(PolygonUtils.intersectsPolygon(pts(100, 100, 200, 100, 200, 200), pts(300, 300, 400, 300, 400, 400)));
		assertFalse(PolygonUtils.intersectsPolygon(pts(120, 120, 180, 120, 150, 180), pts(100, 100, 200, 100, 200, 200, 100, 200)));
	}

	@Test
	public void insideMeansAVertexOfTheFirstInTheSecond() {
		List<Point> square = pts(100, 100, 200, 100, 200, 200, 100, 200);
		assertTrue(PolygonUtils.insidePolygon(pts(120, 120, 180, 120, 150, 180), square));
		assertFalse(PolygonUtils.insidePolygon(square, pts(120, 120, 180, 120, 150, 180)));
		// One vertex in is enough; a polygon beside or around the concave notch of a U is not in.
		assertTrue(PolygonUtils.insidePolygon(pts(150, 150, 300, 150, 300, 300), square));
		List<Point> u = pts(100, 100, 130, 100, 130, 170, 170, 170, 170, 100, 200, 100, 200, 200, 100, 200);
		assertFalse(PolygonUtils.insidePolygon(pts(140, 110, 160, 110, 150, 150), u));
		assertFalse(PolygonUtils.insidePolygon(pts(300, 300, 400, 300, 350, 400), square));
	}
}
