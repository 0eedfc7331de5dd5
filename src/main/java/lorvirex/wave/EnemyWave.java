/*
 * Same hit learning as BulletWave, for waves made from detected enemy fire, but each bin is
 * blended with a new-value argument of 0.5 instead of 1, so one hit shifts the stored values less.
 */
package lorvirex.wave;

import java.awt.geom.Point2D;

import lorvirex.RoboUtils;
import lorvirex.averager.DataAverager;
import lorvirex.segmentation.DataSegmentation;

import robocode.Bullet;
import robocode.util.Utils;

public class EnemyWave extends BulletWave {
    
    public EnemyWave(Point2D shooterPosition, Point2D targetPosition, double fireAbsoluteAngle, double firePower, long fireTime, ClockDirection direction, DataSegmentation.DataQueryResult dataSegment, DataAverager averager) {
        super(shooterPosition, targetPosition, fireAbsoluteAngle, firePower, fireTime, direction, dataSegment, averager);
    }

    /**
     * Delegates to the two-argument check, which on a hit also runs the update below.
     */
    public boolean isTargetHit(Point2D currentTargetLocation, long currentTime, Bullet bullet) {
        return super.isTargetHit(currentTargetLocation, currentTime);
    }

    @Override
    protected void onTargetHit(Point2D currentTargetLocation, long currentTime) {
        double absAngleToEnemyWhenHit = RoboUtils.absoluteAngleInRadiansBetween(getShooterPosition(), currentTargetLocation);
        double angleOffset = Utils.normalRelativeAngle(absAngleToEnemyWhenHit - getFireAbsoluteAngle());
        double guessFactor = GuessFactor.normalizeGuessFactor(angleOffset / getMaxEscapeAngle()) * getDirection().getFactor();
        double min = GuessFactor.Min.getGuessFactor();
        double max = GuessFactor.Max.getGuessFactor();
        int index = dataSegment.getIndexFor(guessFactor, min, max);
        for (int i = 0; i < dataSegment.getSegments(); ++i) {
            double value = dataSegment.getValueAt(i);
            // With SquareRootAverager, 0.5 makes each result half the old value plus half the
            // weighted average of the old value and half the bin weight.
            double avgValue = averager.getValue(index, i, value, 0.5);
            dataSegment.setValueAt(i, avgValue);
        }
    }
    
}
