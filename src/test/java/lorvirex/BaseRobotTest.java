package lorvirex;

import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.util.List;

import org.junit.Test;

import robocode.util.Utils;

/**
 * BaseRobot as the base of another robot, HeadOnOrbiter, against sample.SittingDuck.
 */
public class BaseRobotTest {

	@Test
	public void helpersAimMoveAndKeepDistance() {
		Battle battle = new Battle().run(1, "lorvirex.HeadOnOrbiter*,sample.SittingDuck");
		assertTrue(battle.result("lorvirex.HeadOnOrbiter").getBulletDamage() > 0);
		List<Point2D> me = battle.track("lorvirex.HeadOnOrbiter");
		List<Point2D> duck = battle.track("sample.SittingDuck");
		// It steps to 200 +- 50 from the duck, then orbits there
		int turn = 0;
		while(Math.abs(me.get(turn).distance(duck.get(turn)) - 200) > 50) turn++;
		double orbited = 0;
		for(int i = turn + 1; i < me.size(); i++) {
			double distance = me.get(i).distance(duck.get(i));
			assertTrue("distance " + distance + " at turn " + i, distance > 140 && distance < 260);
			orbited += Utils.normalRelativeAngle(RoboUtils.absoluteAngleInRadiansBetween(duck.get(i), me.get(i)) - RoboUtils.absoluteAngleInRadiansBetween(duck.get(i - 1), me.get(i - 1)));
		}
		// At least once around the duck
		assertTrue(Math.abs(orbited) > 2 * Math.PI);
	}
}
