package lorvirex;

import java.awt.geom.Point2D;

import robocode.ScannedRobotEvent;

/**
 * Test robot built on BaseRobot: radar lock, head-on gun, and an orbit kept at 200 from the enemy.
 */
public class HeadOnOrbiter extends BaseRobot {

	@Override
	public void onScannedRobot(ScannedRobotEvent event) {
		lockScannerOnScannedRobot(event);
		lockGunUsingHeadOnTargeting(event, 1);
		double absBearing = getHeadingRadians() + event.getBearingRadians();
		Point2D enemy = RoboUtils.pointAtAngleInRadians(getPosition(), absBearing, event.getDistance());
		Point2D moveTo = keepDistance(200, getPosition(), enemy);
		// Within 50 of the distance it orbits, else it steps toward the distance
		if(moveTo.equals(getPosition())) setMoveToOrbiting(absBearing + Math.PI / 2);
		else setMoveTo(moveTo);
	}
}
