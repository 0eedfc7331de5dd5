/*
 * Detects enemy shots from drops in enemy energy between scans and turns each into an EnemyWave.
 * addScanData keeps a window of the three latest scans, addTargetHitData records the power of a
 * bullet that hit the enemy so its damage is not taken for a shot, and fireEnemyBullet reads the
 * window and then clears that power. The wave is built from the scans one and two before the one
 * showing the drop.
 */
package lorvirex.wave;

import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import lorvirex.BaseRobot;
import lorvirex.RoboUtils;
import lorvirex.averager.DataAverager;
import lorvirex.segmentation.DataSegmentation;

import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class WaveSurfingDataCollector {
    
    protected class ScanData {
        
        protected Point2D surferPosition;
        
        protected Wave.ClockDirection surferDirection;
        
        protected double surferBearing;
        
        protected Point2D enemyPosition;
        
        protected double enemyEnergy;
        
        protected long time;

        public ScanData(Point2D surferPosition, Wave.ClockDirection surferDirection, double surferBearing, Point2D enemyPosition, double enemyEnergy, long time) {
            this.surferPosition = surferPosition;
            this.surferDirection = surferDirection;
            this.surferBearing = surferBearing;
            this.enemyPosition = enemyPosition;
            this.enemyEnergy = enemyEnergy;
            this.time = time;
        }

        public Point2D getSurferPosition() {
            return surferPosition;
        }

        public Wave.ClockDirection getSurferDirection() {
            return surferDirection;
        }

        public double getSurferBearing() {
            return surferBearing;
        }

        public Point2D getEnemyPosition() {
            return enemyPosition;
        }

        public double getEnemyEnergy() {
            return enemyEnergy;
        }

        public long getTime() {
            return time;
        }
        
    }
    
    protected List<ScanData> datas = new LinkedList<ScanData>();
    
    protected double lastTargetHitPower;
    
    public void addTargetHitData(double firePower) {
        lastTargetHitPower = firePower;
    }
    
    public void addScanData(BaseRobot surfer, ScannedRobotEvent event) {
        double absBearing = surfer.getHeadingRadians() + event.getBearingRadians();
        Point2D surferPosition = surfer.getPosition();
        // Lateral direction is velocity times the sine of the bearing; zero velocity counts as
        // clockwise.
        Wave.ClockDirection surferDirection = (surfer.getVelocity() * Math.sin(event.getBearingRadians()) >= 0 ? Wave.ClockDirection.Clockwise : Wave.ClockDirection.Counterclockwise);
        Point2D enemyPosition = RoboUtils.pointAtAngleInRadians(surferPosition, absBearing, event.getDistance());
        double enemyEnergy = event.getEnergy();
        // Reversed bearing, pointing from the enemy back to the surfer, kept in [0, 2π).
        double absSurferToEnemyBearing = Utils.normalAbsoluteAngle(absBearing + Math.PI);
        datas.add(new ScanData(surferPosition, surferDirection, absSurferToEnemyBearing, enemyPosition, enemyEnergy, event.getTime()));
        // only the last three scans are kept
        if (datas.size() > 3) {
            // Drops the oldest, so the list runs oldest to newest with at most three entries.
            datas.remove(0);
        }
    }
    
    public EnemyWave fireEnemyBullet(DataSegmentation.DataQueryResult dataSegment, DataAverager averager) {
        // With fewer than three scans there is no wave, and the recorded hit power is kept.
        if (datas.size() < 3) return null;
        ListIterator<ScanData> dataIt = datas.listIterator();
        ScanData beforeBefore = dataIt.next();
        ScanData before = dataIt.next();
        ScanData now = dataIt.next();
        EnemyWave bullet = null;
        if (isShotFireDetected(now, before)) {
            // Origin is the enemy one scan back, fired at that scan's time; aim and direction come
            // from the surfer two scans back. Power is the energy drop between the two latest
            // scans less a recorded hit's damage: 100 to 97.5 with no hit gives 2.5.
            bullet =  new EnemyWave(
                before.getEnemyPosition(),
                beforeBefore.getSurferPosition(),
                beforeBefore.getSurferBearing(),
                before.getEnemyEnergy() - (now.getEnemyEnergy() + Rules.getBulletDamage(lastTargetHitPower)),
                before.getTime(),
                beforeBefore.getSurferDirection(),
                dataSegment,
                averager
            );
        }
        // Cleared after each check so a hit's damage is subtracted only once; it must follow
        // detection, which reads it.
        if (lastTargetHitPower != 0.0d) {
            lastTargetHitPower = 0.0d;
        }
        return bullet;
    }

    protected boolean isShotFireDetected(ScanData now, ScanData before) {
        // Rules.getBulletDamage(0) is 0, so with no recorded hit this is the plain energy drop.
        double bulletPower = before.getEnemyEnergy() - (now.getEnemyEnergy() + Rules.getBulletDamage(lastTargetHitPower));
        // Drops below Robocode's minimum bullet power are not taken as shots.
        if (bulletPower >= Rules.MIN_BULLET_POWER) {
            return true;
        }
        return false;
    }
    
}
