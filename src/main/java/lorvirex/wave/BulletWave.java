/*
 * Turns a wave hit into learning: the hit's guess factor picks a bin, and every bin of the data
 * segment is then reblended by the averager around that bin. The segment and averager are passed
 * in and written in place, so waves built on one segment share its statistics.
 */
package lorvirex.wave;

import java.awt.geom.Point2D;

import lorvirex.RoboUtils;
import lorvirex.averager.DataAverager;
import lorvirex.segmentation.DataSegmentation;

import robocode.util.Utils;

public class BulletWave extends Wave {
    
    protected DataSegmentation.DataQueryResult dataSegment;
    protected DataAverager averager;
    
    public BulletWave(Point2D shooterPosition, Point2D targetPosition, double fireAbsoluteAngle, double firePower, long fireTime, ClockDirection direction, DataSegmentation.DataQueryResult dataSegment, DataAverager averager) {
        super(shooterPosition, targetPosition, fireAbsoluteAngle, firePower, fireTime, direction);
        this.dataSegment = dataSegment;
        this.averager = averager;
    }

    public DataSegmentation.DataQueryResult getDataSegment() {
        return dataSegment;
    }

    public DataAverager getAverager() {
        return averager;
    }

    @Override
    protected void onTargetHit(Point2D currentTargetLocation, long currentTime) {
        double absAngleToEnemyWhenHit = RoboUtils.absoluteAngleInRadiansBetween(getShooterPosition(), currentTargetLocation);
        double angleOffset = Utils.normalRelativeAngle(absAngleToEnemyWhenHit - getFireAbsoluteAngle());
        // Angle off the fire line, scaled by the max escape angle, clamped to [-1, 1] and flipped
        // for counterclockwise waves.
        double guessFactor = GuessFactor.normalizeGuessFactor(angleOffset / getMaxEscapeAngle()) * getDirection().getFactor();
        double min = GuessFactor.Min.getGuessFactor();
        double max = GuessFactor.Max.getGuessFactor();
        // Truncates (gf + 1) * (bins - 1) / 2; with 31 bins a factor of 0.5 gives 22.5, so bin 22.
        int index = dataSegment.getIndexFor(guessFactor, min, max);
        for (int i = 0; i < dataSegment.getSegments(); ++i) {
            double value = dataSegment.getValueAt(i);
            // Each bin i is reweighted against the hit bin, with a new-value argument of 1.
            double avgValue = averager.getValue(index, i, value, 1);
            dataSegment.setValueAt(i, avgValue);
        }
    }
        
}
