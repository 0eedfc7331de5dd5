/*
 * Checks Wave's guess-factor and escape-angle arithmetic, when a wave counts as reaching its
 * target, and how BulletWave and EnemyWave write into a 5-bin segment through SquareRootAverager.
 * The shooter stands 200 straight south of the target, so the line of fire is angle 0. at() places
 * the target on that circle at a given guess factor of a power 3 wave.
 */
package lorvirex.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

import lorvirex.RoboUtils;
import lorvirex.averager.SquareRootAverager;
import lorvirex.segmentation.DataIndex;
import lorvirex.segmentation.DataSegmentation;

public class WaveTest {

    private static final Point2D SHOOTER = new Point2D.Double(400, 100);
    private static final Point2D TARGET = new Point2D.Double(400, 300);

    private final SquareRootAverager averager = new SquareRootAverager(5, 0.5, 1, 1);

    /**
     * Each call builds a fresh one-level index, so every wave writes into its own zeroed 5 bins.
     */
    private DataSegmentation.DataQueryResult segment() {
        DataIndex index = new DataIndex();
        index.addIndex("Angle", 5);
        return new DataSegmentation(index).queryData(index.createQuery());
    }

    // Where the target stands, 200 from the shooter, at the given guess factor of a power 3 wave
    private Point2D at(double guessFactor) {
        return RoboUtils.pointAtAngleInRadians(SHOOTER, guessFactor * Wave.calculateMaxEscapeAngle(3), 200);
    }

    @Test
    public void guessFactorEscapeAngleAndFireOffset() {
        // Bins 0..4 map linearly onto -1..1, with bin 2 as guess factor 0.
        assertEquals(-1, Wave.calculateGuessFactor(5, 0), 0);
        assertEquals(0, Wave.calculateGuessFactor(5, 2), 0);
        assertEquals(1, Wave.calculateGuessFactor(5, 4), 0);
        // A power 3 bullet moves 20 - 3 * 3 = 11 per tick against a top robot speed of 8. The fire
        // offset is the guess factor times this angle, with its sign set by the direction.
        double maxEscapeAngle = Math.asin(8 / 11.0);
        assertEquals(maxEscapeAngle, Wave.calculateMaxEscapeAngle(3), 1e-12);
        assertEquals(maxEscapeAngle / 2, Wave.calculateFireAngleOffset(Wave.ClockDirection.Clockwise, 0.5, 3), 1e-12);
        assertEquals(-maxEscapeAngle / 2, Wave.calculateFireAngleOffset(Wave.ClockDirection.Counterclockwise, 0.5, 3), 1e-12);
    }

    @Test
    public void targetIsHitOnceTheWaveReachesIt() {
        final int[] hits = {0};
        // The wave is fired at time 10, so times 28 and 29 are ticks 18 and 19. onTargetHit runs
        // only on the tick that reports the hit.
        Wave wave = new Wave(SHOOTER, TARGET, 0, 3, 10, Wave.ClockDirection.Clockwise) {
            @Override
            protected void onTargetHit(Point2D currentTargetLocation, long currentTime) {
                hits[0]++;
            }
        };
        // Speed 11: 198 after 18 ticks, 209 after 19
        assertFalse(wave.isTargetHit(TARGET, 28));
        assertEquals(0, hits[0]);
        assertTrue(wave.isTargetHit(TARGET, 29));
        assertEquals(1, hits[0]);
    }

    @Test
    public void bulletWavePeaksAtTheHitGuessFactorInItsDirection() {
        DataSegmentation.DataQueryResult clockwise = segment();
        // 1.2 lies beyond the escape angle. The expected peak at bin 4 for the clockwise wave,
        // mirrored to bin 0 for the counterclockwise one, shows that the factor is signed by
        // direction and ends at the last bin.
        new BulletWave(SHOOTER, TARGET, 0, 3, 0, Wave.ClockDirection.Clockwise, clockwise, averager).isTargetHit(at(1.2), 100);
        DataSegmentation.DataQueryResult counterclockwise = segment();
        new BulletWave(SHOOTER, TARGET, 0, 3, 0, Wave.ClockDirection.Counterclockwise, counterclockwise, averager).isTargetHit(at(1.2), 100);
        for (int i = 0; i < 4; i++) {
            assertTrue(clockwise.getValueAt(i) < clockwise.getValueAt(4));
            assertEquals(clockwise.getValueAt(i), counterclockwise.getValueAt(4 - i), 1e-12);
        }
    }

    @Test
    public void enemyWaveTakesTheHalfStrengthStep() {
        DataSegmentation.DataQueryResult data = segment();
        data.setValueAt(1, 0.4);
        // at(0) lies on the line of fire, so bin 2 is selected. Each bin must equal the averager's
        // output for new value 0.5 from its old value, with bin 1 starting at 0.4 and the others
        // at 0.
        new EnemyWave(SHOOTER, TARGET, 0, 3, 0, Wave.ClockDirection.Clockwise, data, averager).isTargetHit(at(0), 100);
        for (int i = 0; i < 5; i++) {
            assertEquals(averager.getValue(2, i, i == 1 ? 0.4 : 0, 0.5), data.getValueAt(i), 1e-12);
        }
    }
}
