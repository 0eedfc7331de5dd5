/*
 * Feeds WaveSurfingDataCollector with scans against a BaseRobot whose position, heading and
 * velocity are fixed. Each scan adds one event and then asks for an enemy wave, and null means no
 * shot was detected. The tests cover how an energy drop becomes a wave's power, time, origin,
 * angle and direction, and which drops yield no wave.
 */
package lorvirex.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.geom.Point2D;

import org.junit.Test;

import lorvirex.BaseRobot;

import robocode.ScannedRobotEvent;

public class WaveSurfingDataCollectorTest {

    // The surfer stands at (400, 300) facing north, the enemy due east of it
    private final BaseRobot surfer = new BaseRobot() {
        @Override
        public double getX() {
            return 400;
        }

        @Override
        public double getY() {
            return 300;
        }

        @Override
        public double getHeadingRadians() {
            return 0;
        }

        @Override
        public double getVelocity() {
            return 8;
        }
    };

    private final WaveSurfingDataCollector collector = new WaveSurfingDataCollector();

    private EnemyWave scan(double enemyEnergy, double distance, long time) {
        // The arguments are name, energy, bearing PI/2, distance, enemy heading 0 and enemy
        // velocity 0, so the enemy stands at (400 + distance, 300).
        ScannedRobotEvent event = new ScannedRobotEvent("enemy", enemyEnergy, Math.PI / 2, distance, 0, 0);
        event.setTime(time);
        collector.addScanData(surfer, event);
        return collector.fireEnemyBullet(null, null);
    }

    @Test
    public void energyDropIsAShotFromTheEarlierPosition() {
        assertNull(scan(100, 300, 1));
        assertNull(scan(100, 250, 2));
        // The 2-point drop seen at scan 3 is dated to time 2, and the shot comes from scan 2's
        // position, 400 + 250 = 650. That angle points west at the surfer, which moves north, so
        // its bearing from the shooter grows clockwise.
        EnemyWave wave = scan(98, 200, 3);
        assertEquals(2, wave.getFirePower(), 1e-9);
        assertEquals(2, wave.getFireTime());
        assertEquals(0, new Point2D.Double(650, 300).distance(wave.getShooterPosition()), 1e-9);
        assertEquals(3 * Math.PI / 2, wave.getFireAbsoluteAngle(), 1e-9);
        assertEquals(Wave.ClockDirection.Clockwise, wave.getDirection());
    }

    @Test
    public void noShotBeforeThreeScansOrBelowMinimumPower() {
        assertNull(scan(100, 300, 1));
        // The 3-point drop comes with only two scans, and the 0.05 drop is below the smallest
        // bullet power.
        assertNull(scan(97, 300, 2));
        assertNull(scan(96.95, 300, 3));
    }

    @Test
    public void dropThatOurHitExplainsIsNoShot() {
        scan(100, 300, 1);
        scan(100, 300, 2);
        // A power 1 bullet deals 4 damage
        collector.addTargetHitData(1);
        // The 100 to 96 drop equals that damage, so no shot is inferred.
        assertNull(scan(96, 300, 3));
    }
}
