package lorvirex.wave;

import java.awt.geom.Point2D;

import robocode.Rules;

/**
 * This is a class that represents a huge utility set for operations on
 * geometrical properties of waves that travel around the robots. These
 * waves are mainly bullets but any other object like mines for instance
 * follows the same principals when traveling around.
 * 
 * All waves in this space have following common properties:
 * 
 *  * originate in one place at some point of time; shooterPosition and
 *    fireTime respectively,
 *  * originate in specific direction relative to line that connects
 *    shooterPosition and targetPosition (-1 means counterclockwise and
 *    +1 means clockwise); represented by [ClockDirection] object,
 *  * must escape a specific area within a very well known time limit;
 *    this is called the escape angle and is calculated based on power
 *    of the wave at which it was created,
 *  * travel at specific speed and cannot escape specific area faster;
 *    this speed decreases with the power of the wave and
 *    since the wave stays within its boundaries waves speed can also
 *    be modelled directly based on wave's power,
 *  * ... and obviously travel along initial hit line. This is the
 *    line that connects shooterPosition and targetPosition.
 * 
 * Wave operations are performed in guess factor angle
 * format which is an angle in interval [-maxEscapeAngle ... maxEscapeAngle] -
 * radians.
 */
public class Wave {
    
    /**
     * The factor is +1 for clockwise and -1 for counterclockwise; it multiplies guess factors and
     * angle offsets.
     */
    public enum ClockDirection {
        Clockwise(1),
        Counterclockwise(-1);
        
        private final double factor;
        
        ClockDirection(double factor) {
            this.factor = factor;
        }

        public double getFactor() {
            return factor;
        }
    }
    
    /**
     * Guess factors range from Min (-1) to Max (1), the two ends of the full escape angle.
     */
    public enum GuessFactor {
        Min(-1),
        Max(1);
        
        private double guessFactor;

        public static double normalizeGuessFactor(double factor) {
            // Clamps into [-1, 1], so offsets beyond the max escape angle count as the edge value.
            return Math.max(GuessFactor.Min.getGuessFactor(), Math.min(GuessFactor.Max.getGuessFactor(), factor));
        }
        
        GuessFactor(double guessFactor) {
            this.guessFactor = guessFactor;
        }

        public double getGuessFactor() {
            return guessFactor;
        }
    }
    
    /**
     * Calculates bullet speed for specified power.
     * 
     * @param firePower power of the bullet.
     * @return speed of bullet for specified power.
     */
    public static double calculateWaveSpeed(double firePower) {
        // Robocode's rule is 20 - 3 * power, e.g. 11 for power 3 and 19.7 for power 0.1.
        return Rules.getBulletSpeed(firePower);
    }
    
    /**
     * Calculates bullet's max escape angle for specified power.
     * 
     * @param firePower power of the bullet.
     * @return max bullet's escape angle for specified power.
     */
    public static double calculateMaxEscapeAngle(double firePower) {
        // asin of Rules.MAX_VELOCITY (8) over the bullet speed is the widest angle a full-speed
        // target can gain while the bullet travels. Power 3 gives asin(8/11), about 0.81 radians.
        // The argument stays at most 1 only while the speed is at least 8.
        return Math.asin(Rules.MAX_VELOCITY / calculateWaveSpeed(firePower));
    }
    
    /**
     * Calculates offset of the initial angle at which robot should be
     * fired for given clock direction, power and guess factor.
     * 
     * For random direction you want to choose this randomly between -1 and +1,
     * for preferred one you can specify the other value.
     * 
     * 
     * @param direction either [ClockDirection] object.
     * @param guessFactor guess factor at which to fire.
     * @param firePower power of the fire.
     * @return offset of the initial angle realtive to straight angle (line that connects shooterPosition and targetPosition).
     */
    public static double calculateFireAngleOffset(ClockDirection direction, double guessFactor, double firePower) {
        // Example: Counterclockwise, guess factor 0.5 and power 3 give -1 * 0.5 * 0.81, about
        // -0.41 radians.
        return direction.getFactor() * guessFactor * calculateMaxEscapeAngle(firePower);
    }
    
    /**
     * Calculates guess factor for specified segments number and segment index
     * that represents a segment of collection that satisfies:
     * 
     * gf:x -> n where x is segment index in range between 0 and segments - 1;
     *     gf - guess factor function of x
     *     gf(0) = min range value
     *     gf(segments - 1) = max range value
     * 
     * @param segments total number of segments in the range.
     * @param segmentIndex index of the segment being queried for guess factor.
     * @return guess factor for specified segment index and number.
     */
    public static double calculateGuessFactor(int segments, int segmentIndex) {
        // Reduces to 2 * segmentIndex / (segments - 1) - 1. Example with 5 segments: index 0 gives
        // -1, 2 gives 0 and 4 gives 1. A single segment gives NaN for index 0.
        return (GuessFactor.Min.getGuessFactor() * -2d) / (segments - 1) * segmentIndex + GuessFactor.Min.getGuessFactor();
    }
    
    /**
     * Location of source of the wave.
     * This is not necessarily a position of the shooter robot
     * but can be just source of some sort.
     */
    protected Point2D shooterPosition;
    
    /**
     * Locateion of the intended/predicted target.
     * Intended because it can be target of any kind
     * and may or may not be hit.
     */
    protected Point2D targetPosition;
    
    /**
     * Firing absolute angle from source to the target.
     * This angle is given at initialisation and
     * can be later used as reference.
     */
    protected double fireAbsoluteAngle;
    
    /**
     * The power with which wave was created.
     */
    protected double firePower;
    
    /**
     * Time at which wave was created. Again just
     * like any other time object this is a number
     * of ticks at which creation event occurred.
     */
    protected long fireTime;
    
    /**
     * The direction of the wave. Base its value, it
     * can be used to describe the wave that travels
     * clockwise or counterclockwise.
     */
    protected ClockDirection direction;
    
    public Wave(Point2D shooterPosition, Point2D targetPosition, double fireAbsoluteAngle, double firePower, long fireTime, ClockDirection direction) {
        this.shooterPosition = shooterPosition;
        this.targetPosition = targetPosition;
        this.fireAbsoluteAngle = fireAbsoluteAngle;
        this.firePower = firePower;
        this.fireTime = fireTime;
        this.direction = direction;
    }
    
    /**
     * Bullet speed for this wave. This can be used to calculate where
     * wave is at some timeT after creation or other things like that.
     * 
     * @return speed of this bullet.
     */
    public double getBulletSpeed() {
        return calculateWaveSpeed(firePower);
    }
    
    /**
     * Max escape angle from source to the target. Together with a
     * direction given by direction field and fireAbsoluteAngle
     * any angle that intersects the target can be calculated.
     * This is represented by guess factor angle (gfAngle).
     * 
     * @return maximum escape angle for this wave from shooter to the target.
     */
    public double getMaxEscapeAngle() {
        return calculateMaxEscapeAngle(firePower);
    }
    
    /**
     * Tests if at specific currentTargetLocation at currentTime the wave is intersecting the target.
     * 
     * The distance traveled by the wave since fireTime is compared with the
     * distance from the source to the target. If the target is farther away
     * we indicate 'not hit', otherwise we indicate 'hit' and call onTargetHit.
     * 
     * @param currentTargetLocation current location of the target.
     * @param currentTime time of occurence of current location.
     * @return true if the target is hit by this wave, false otherwise.
     */
    public boolean isTargetHit(Point2D currentTargetLocation, long currentTime) {
        // The wave radius is speed times ticks since fireTime, measured from shooterPosition, and
        // the target counts as hit once that radius reaches its distance. Every later call also
        // returns true and runs onTargetHit again, so the caller has to stop testing a wave after
        // its first hit. A currentTime before fireTime gives a negative radius and no hit.
        if (currentTargetLocation.distance(shooterPosition) > getBulletSpeed() * (currentTime - fireTime)) {
            return false;
        }
        onTargetHit(currentTargetLocation, currentTime);
        return true;
    }
    
    /**
     * Returns shooterPosition.
     * 
     * @return shooterPosition.
     */
    public Point2D getShooterPosition() {
        return shooterPosition;
    }
    
    /**
     * Returns targetPosition.
     * 
     * @return targetPosition.
     */
    public Point2D getTargetPosition() {
        return targetPosition;
    }
    
    /**
     * Returns fireAbsoluteAngle.
     * 
     * @return fireAbsoluteAngle.
     */
    public double getFireAbsoluteAngle() {
        return fireAbsoluteAngle;
    }

    /**
     * Returns firePower.
     * 
     * @return firePower.
     */
    public double getFirePower() {
        return firePower;
    }

    /**
     * Returns fireTime.
     * 
     * @return fireTime.
     */
    public long getFireTime() {
        return fireTime;
    }

    /**
     * Returns direction of the wave.
     * 
     * @return direction.
     */
    public ClockDirection getDirection() {
        return direction;
    }

    /**
     * Distance traveled by this wave from the shooter position.
     * 
     * @param currentTime current time being queried.
     * @return distance traveled by wave from the origin.
     */
    public double getDistanceTraveled(long currentTime) {
        // Same radius as in the hit test; it is negative for times before fireTime.
        return getBulletSpeed() * (currentTime - getFireTime());
    }
    
    /**
     * Event handler that is executed when target is hit by wave.
     * 
     * You can override this method in a subclass to get useful information
     * out of a wave object.
     * 
     * 
     * @param currentTargetLocation collision location of the target with wave.
     * @param currentTime time of the collision.
     */
    protected void onTargetHit(Point2D currentTargetLocation, long currentTime) { }
    
}
