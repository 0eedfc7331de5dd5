package lorvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import lorvirex.wave.Wave;
import robocode.Bullet;
import robocode.control.events.TurnEndedEvent;

/**
 * PinkerStinker against sample.Fire in the real engine: its gun, its surfing and its painting.
 */
public class PinkerStinkerBattleTest {

	private static Battle battle;
	// Painted during the battle, once both kinds of waves are in flight
	private static BufferedImage painted, paintedWithWaves, expectedText;
	private static double[] targetingStats, surfingStats;
	// With two enemy waves in flight, the newest and the wave taken as closest to a point on its front
	private static Wave newestEnemyWave, closestToItsFront;

	@BeforeClass
	public static void fight() {
		battle = new Battle() {
			@Override
			public void onTurnEnded(TurnEndedEvent event) {
				super.onTurnEnded(event);
				PinkerStinker robot = robot(PinkerStinker.class);
				List<Wave> enemyWaves = robot.getEnemyWaves();
				if(newestEnemyWave == null && enemyWaves.size() > 1) {
					newestEnemyWave = enemyWaves.get(enemyWaves.size() - 1);
					closestToItsFront = robot.getClosestEnemyWave(RoboUtils.pointAtAngleInRadians(newestEnemyWave.getShooterPosition(), newestEnemyWave.getFireAbsoluteAngle(), newestEnemyWave.getDistanceTraveled(robot.getTime())));
				}
				if(painted != null || robot.getHitCount() == 0 || robot.getEnemyHitCount() == 0 || robot.getWaveBullets().isEmpty() || robot.getEnemyWaves().isEmpty()) return;
				painted = paint(robot);
				robot.setPaintWaves(true);
				paintedWithWaves = paint(robot);
				robot.setPaintWaves(false);
				targetingStats = robot.getTargetingStats().clone();
				surfingStats = robot.getSurfingStats().clone();
				expectedText = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = expectedText.createGraphics();
				g.setColor(Color.WHITE);
				g.drawString("My hit ratio: " + robot.getHitCount() + "/" + robot.getRealBullets().size() + " (" + percent(robot.getHitRatio()) + "%)", 20, 20);
				g.drawString("Enemy hit ratio: " + robot.getEnemyHitCount() + "/" + robot.getEnemyBulletCount() + " (" + percent(robot.getEnemyHitRatio()) + "%)", 20, 4);
			}
		}.run(3, "lorvirex.PinkerStinker 1.0*,sample.Fire");
	}

	@Test
	public void firesHitsSurfsAndLearns() {
		PinkerStinker robot = battle.robot(PinkerStinker.class);
		assertTrue(robot.getHitCount() > 0);
		assertTrue(battle.result("lorvirex.PinkerStinker").getBulletDamage() > 0);
		// Refreshed as on a missed bullet, the ratio counts the bullets that the engine marked with a victim
		robot.onBulletMissed(null);
		int victims = 0;
		for(Bullet bullet : robot.getRealBullets()) {
			if(bullet.getVictim() != null) victims++;
		}
		assertEquals(victims, robot.getHitCount());
		assertEquals(victims / (double) robot.getRealBullets().size(), robot.getHitRatio(), 1e-12);
		// The enemy's shots are seen and both statistics learn
		assertTrue(robot.getEnemyBulletCount() > 0);
		assertTrue(max(robot.getTargetingStats()) > 0);
		assertTrue(max(robot.getSurfingStats()) > 0);
		// Fire's gun is hot for its first 30 turns: the robot waits, then surfs away
		List<Point2D> track = battle.track("lorvirex.PinkerStinker");
		assertEquals(track.get(0), track.get(25));
		double moved = 0;
		for(Point2D position : track) moved = Math.max(moved, position.distance(track.get(0)));
		assertTrue(moved > 50);
	}

	@Test
	public void theWaveClosestToAPointIsTheOneAtItNotOneThatPassedIt() {
		assertNotNull("never two enemy waves in flight", newestEnemyWave);
		assertEquals(newestEnemyWave, closestToItsFront);
	}

	@Test
	public void paintsHitRatiosStatsAndWaves() {
		assertNotNull("no turn had hits and waves on both sides", painted);
		// The two hit-ratio lines, above the bars
		for(int y = 0; y < 40; y++) {
			for(int x = 0; x < 800; x++) {
				assertEquals(expectedText.getRGB(x, y), painted.getRGB(x, y));
			}
		}
		// One bar a statistics bin: gun in red, surfing in translucent green over it
		for(int i = 0; i < targetingStats.length; i++) {
			assertEquals((int) (100 * targetingStats[i]), barHeight(painted, 20 + 2 * i, 16));
			assertEquals((int) (100 * surfingStats[i]), barHeight(painted, 20 + 2 * i, 8));
		}
		assertFalse(Arrays.equals(pixels(painted), pixels(paintedWithWaves)));
	}

	private static BufferedImage paint(PinkerStinker robot) {
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		robot.onPaint(image.createGraphics());
		return image;
	}

	// Two decimals, truncated
	private static double percent(double ratio) {
		return (int) (ratio * 10000) / 100.0;
	}

	private static int barHeight(BufferedImage image, int x, int colorShift) {
		int height = 0;
		while(((image.getRGB(x, 40 + height) >> colorShift) & 0xff) > 0) height++;
		return height;
	}

	private static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, 800, 600, null, 0, 800);
	}

	private static double max(double[] values) {
		double max = 0;
		for(double value : values) max = Math.max(max, value);
		return max;
	}
}
