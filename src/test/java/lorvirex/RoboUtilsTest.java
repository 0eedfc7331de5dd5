/*
 * Checks RoboUtils' angle convention, that an angle and a distance lead back to the same point,
 * the clamping of points away from walls, and limit.
 */
package lorvirex;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;

import org.junit.Test;

public class RoboUtilsTest {

	@Test
	public void angleAndPointAreInverseNorthZeroClockwise() {
		Point2D source = new Point2D.Double(100, 100);
		// +50 in y gives 0 and +50 in x gives PI/2, so 0 is north and angles grow clockwise.
		assertEquals(0, RoboUtils.absoluteAngleInRadiansBetween(source, new Point2D.Double(100, 150)), 1e-12);
		assertEquals(Math.PI / 2, RoboUtils.absoluteAngleInRadiansBetween(source, new Point2D.Double(150, 100)), 1e-12);
		Point2D target = new Point2D.Double(40, 180);
		double angle = RoboUtils.absoluteAngleInRadiansBetween(source, target);
		assertEquals(0, target.distance(RoboUtils.pointAtAngleInRadians(source, angle, source.distance(target))), 1e-9);
	}

	@Test
	public void wallClampAndLimit() {
		// (10, 590) is moved to 50 from each near wall of the 800x600 field. limit clamps 5 into
		// 0..3 as 3 and -1 as 0.
		assertEquals(new Point2D.Double(50, 550), RoboUtils.keepAwayFromWalls(new Point2D.Double(10, 590), 800, 600, 50));
		assertEquals(new Point2D.Double(300, 200), RoboUtils.keepAwayFromWalls(new Point2D.Double(300, 200), 800, 600, 50));
		assertEquals(3, RoboUtils.limit(0, 5, 3), 0);
		assertEquals(0, RoboUtils.limit(0, -1, 3), 0);
	}
}
