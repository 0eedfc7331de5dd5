package lorvirex;

import static lorvirex.RoboUtils.absoluteAngleInRadiansBetween;
import static lorvirex.RoboUtils.keepAwayFromWalls;
import static lorvirex.RoboUtils.limit;
import static lorvirex.RoboUtils.pointAtAngleInRadians;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import lorvirex.averager.DataAverager;
import lorvirex.segmentation.DataSegmentation;
import lorvirex.wave.BulletWave;
import lorvirex.wave.EnemyWave;
import lorvirex.wave.Wave;
import lorvirex.wave.WaveSurfingDataCollector;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Base Robot is a minimalist Robocode Robot. It has many `hook`
 * methods to provide/override event handlers.
 * 
 * It uses Wave Bullet Targeting and Data Segmentation with Guess Factors
 */
public class BaseRobot extends AdvancedRobot {
	
	// Constants
	public static double MIN_DISTANCE = 0.001;
	/**
	 * Caps realBullets, so the hit ratio covers at most the last 200 shots fired; the oldest is
	 * dropped first.
	 */
	public static int MAX_REAL_BULLETS = 200;

	// Generated waves
	protected List<Wave> waveBullets = new LinkedList<Wave>();
	protected List<Bullet> realBullets = new LinkedList<Bullet>();
	protected WaveSurfingDataCollector enemyDataCollector = new WaveSurfingDataCollector();
	protected List<Wave> enemyWaves = new LinkedList<Wave>();
	
	// Current battle state
	protected double hitRatio;
	protected int hitCount;
	protected double enemyHitRatio;
	protected int enemyHitCount;
	protected int enemyBulletCount;
	
	// Current targeting statistics for gun
	protected double[] targetingStats;
	
	// Current targeting statistics for surfing
	protected double[] surfingStats;
	
	// Used to enable/disable graphic waves on painting
	protected boolean paintWaves = true;



	/**
	 * Sets the robot movement so it reaches the specified location
	 * 
	 * @param location The destination location
	 */
	public void setMoveTo(Point2D location) {
		Point2D me = getPosition();
		// Normalized to -PI..PI, so the turn and the ahead sign below are taken relative to the
		// current heading.
		double angle = Utils.normalRelativeAngle(absoluteAngleInRadiansBetween(me, location) - getHeadingRadians());
		double distance = me.distance(location);
		
		// Below this distance the bearing from atan2 is unstable, so the robot is simply stopped.
		if(distance > MIN_DISTANCE) {
			// cos turns negative when the target is behind, so the robot backs up instead of
			// turning around.
			setAhead(Math.cos(angle) * distance);
			// tan(PI - a) equals -tan(a), so when backing up the rear is turned toward the target.
			// For example, angle 3.04 gives about -0.1. Near +-PI/2 the value grows large, but
			// Robocode caps the turn applied per tick.
			setTurnRightRadians(Math.tan(angle));
		} else {
			setAhead(0);
			setTurnRightRadians(0);
		}
	}
	
	/**
	 * Sets the robot movement in the specified direction
	 * 
	 * @param goAngle The angle to move to
	 */
	public void setMoveToOrbiting(double goAngle) {
		// Relative turn in -PI..PI to reach goAngle.
		double angle = Utils.normalRelativeAngle(goAngle - getHeadingRadians());
		
		// More than 90 degrees off: drive backwards and turn the rear toward goAngle. For example,
		// angle 2.5 turns left by about 0.64.
		if(Math.abs(angle) > Math.PI / 2) {
			if(angle < 0) setTurnRightRadians(Math.PI + angle);
			else setTurnLeftRadians(Math.PI - angle);
			// The 100 only keeps the robot moving until the next call sets a new target.
			setBack(100);
		} else {
			if(angle < 0) setTurnLeftRadians(-1 * angle);
			else setTurnRightRadians(angle);
			setAhead(100);
		}
	}
	
	
	
	/**
	 * Gets current position
	 * 
	 * @return The current position on the battle field
	 */
	public Point2D getPosition() {
		return new Point2D.Double(getX(), getY());
	}
	
	/**
	 * Gets own hit ratio (hits/bullets fired)
	 * 
	 * @return The hit ratio
	 */
	public double getHitRatio() {
		return hitRatio;
	}
	
	/**
	 * Gets own hit count (pure hits)
	 * 
	 * @return The hit count
	 */
	public int getHitCount() {
		return hitCount;
	}
	
	/**
	 * Gets own enemy hit ratio (hits/bullets fired)
	 * 
	 * @return The hit ratio
	 */
	public double getEnemyHitRatio() {
		return enemyHitRatio;
	}
	
	/**
	 * Gets own enemy hit count (pure hits)
	 * 
	 * @return The hit count
	 */
	public int getEnemyHitCount() {
		return enemyHitCount;
	}

	/**
	 * Gets own enemy bullet count
	 * 
	 * @return The bullet count
	 */
	public int getEnemyBulletCount() {
		return enemyBulletCount;
	}
	
	/**
	 * Gets list of real bullets fired
	 * 
	 * @return The list of real bullets
	 */
	public List<Bullet> getRealBullets() {
		return realBullets;
	}
	
	/**
	 * Gets list of own bullet waves
	 * 
	 * @return The list of waves
	 */
	public List<Wave> getWaveBullets() {
		return waveBullets;
	}
	
	/**
	 * Gets list of enemy bullet waves
	 * 
	 * @return The list of waves
	 */
	public List<Wave> getEnemyWaves() {
		return enemyWaves;
	}
	
	/**
	 * Gets targeting statistics
	 * 
	 * @return The statistics array (0.0..1.0 normalized)
	 */
	public double[] getTargetingStats() {
		return targetingStats;
	}

	/**
	 * Gets surfing statistics
	 * 
	 * @return The statistics array (0.0..1.0 normalized)
	 */
	public double[] getSurfingStats() {
		return surfingStats;
	}
	
	/**
	 * Gets the paint waves flag meaning
	 * 
	 * @return True if the graphic waves will be displayed, false if not
	 */
	public boolean isPaintWaves() {
		return paintWaves;
	}
	
	/**
	 * Sets the paint waves flag meaning
	 * 
	 * @param paintWaves True to display the graphic waves, false to not
	 */
	public void setPaintWaves(boolean paintWaves) {
		this.paintWaves = paintWaves;
	}
	
	
	
	/**
	 * Adjust radar so it `locks on` the scanned robot
	 * 
	 * @param event The event holding info on the scanned robot
	 */
	public void lockScannerOnScannedRobot(ScannedRobotEvent event) {
		double absBearing = event.getBearingRadians() + getHeadingRadians();
		// Doubling the offset overshoots the enemy, so the radar keeps sweeping across it and
		// rescans every tick.
		setTurnRadarRightRadians(Utils.normalRelativeAngle(absBearing - getRadarHeadingRadians()) * 2);
	}
	
	/**
	 * Adjust robot gun so it fires using `head-on` targeting
	 * 
	 * @param event The event holding info on the scanned robot
	 * @param power The fire power
	 */
	public void lockGunUsingHeadOnTargeting(ScannedRobotEvent event, double power) {
		double absBearing = event.getBearingRadians() + getHeadingRadians();
		setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing - getGunHeadingRadians()));
		// Fires only once the gun has cooled, whether or not the gun turn has finished.
		if(getGunHeat() == 0) setFire(power);
	}

	/**
	 * Adjust robot gun so it fires in order to hit the scanned robot using `Guess Factor` targeting
	 * 
	 * @param event The event holding info on the scanned robot
	 * @param dataSegment The chosen data segment
	 * @param averager The gun data averager
	 */
	public void lockGunUsingGuessFactorTargeting(ScannedRobotEvent event, DataSegmentation.DataQueryResult dataSegment, DataAverager averager) {
		// Existing waves are resolved before a new one is added, so the new wave is never checked
		// in the tick it is created.
		processWaves(event);
		fireWithWaveBullet(event, dataSegment, averager);
	}

	/**
	 * Perform wave surfing and try to move in order to avoid incoming enemy bullets
	 * 
	 * @param event The event holding info on the scanned robot
	 * @param dataSegment The chosen data segment
	 * @param averager The surfing data averager
	 */
	public void performWaveSurfing(ScannedRobotEvent event, DataSegmentation.DataQueryResult dataSegment, DataAverager averager) {
		processEnemyWaves(event);
		fireWithEnemyWave(event, dataSegment, averager);
		
		Point2D myPosition = getPosition();
		// Null when no enemy wave is tracked; movement is then left unchanged.
		Wave enemyWave = getClosestEnemyWave(myPosition);
		
		if(enemyWave != null) {
			// Check all possible paths of incoming enemy bullet
			Point2D maxMoveToRight = getMaxInterceptionPosition(enemyWave, Wave.ClockDirection.Clockwise);
			Point2D maxMoveToLeft = getMaxInterceptionPosition(enemyWave, Wave.ClockDirection.Counterclockwise);
		
			// Choose the best one using the statistical data from previous hits
			Point2D surfPosition = chooseBestSurfingPosition(maxMoveToRight, maxMoveToLeft, (BulletWave) enemyWave);
			
			// Move in that direction
			setMoveTo(surfPosition);
		}
	}

	/**
	 * Gets the closest enemy bullet wave based on the shorter distance to the given target position
	 * 
	 * @param targetPosition The target (e.g. from my position)
	 * @return The closest enemy bullet wave
	 */
	public Wave getClosestEnemyWave(Point2D targetPosition) {
		// Starts at MAX_VALUE so the first wave always wins; an empty list returns null.
		double distance = Double.MAX_VALUE;
		Wave enemyWave = null;
		for(Wave bullet : enemyWaves) {
			// Gap between the point and the wave front, on either side of the point.
			double bulletDistance = Math.abs(targetPosition.distance(bullet.getShooterPosition()) - bullet.getDistanceTraveled(getTime()));
			if(bulletDistance < distance) {
				enemyWave = bullet;
				distance = bulletDistance;
			}
		}
		return enemyWave;
	}
	
	/**
	 * Calculates the max interception position of the enemy bullet wave based on the given position on a given orbit
	 * 
	 * @param enemyWave The enemy bullet wave
	 * @param direction The moving direction related to enemy bullet wave
	 * @return The max interception position
	 */
	public Point2D getMaxInterceptionPosition(Wave enemyWave, Wave.ClockDirection direction) {
		Point2D predictedPosition = getPosition();
		double predictedVelocity = getVelocity();
		double predictedHeading = getHeadingRadians();

		// Simulate the process of calculating the max interception position on corresponding orbit
		for(int i = 1; i < 500; i++) {
			// Robocode turn rate shrinks with speed: 10 degrees per tick at rest, 4 at speed 8.
			double maxTurning = Rules.getTurnRateRadians(Math.abs(predictedVelocity));
			// Perpendicular to the line from the shooter; the direction factor selects which way
			// to orbit.
			double moveAngle = absoluteAngleInRadiansBetween(enemyWave.getShooterPosition(), predictedPosition) + direction.getFactor() * Math.PI / 2 - predictedHeading;
			double moveDir = 1;
			moveAngle = Utils.normalRelativeAngle(moveAngle);
			// A goal more than 90 degrees away is reached by driving backwards, so the angle is
			// flipped and the direction reversed.
			if(Math.cos(moveAngle) < 0) {
				moveAngle += Math.PI;
				moveAngle = Utils.normalRelativeAngle(moveAngle);
				moveDir = -1;
			}
			predictedHeading = Utils.normalAbsoluteAngle(predictedHeading + Utils.normalRelativeAngle(limit(-maxTurning, moveAngle, maxTurning)));
			// Robocode accelerates by 1 and brakes by 2 per tick. For example, velocity 8 with
			// moveDir -1 gives 6.
			predictedVelocity += predictedVelocity * moveDir < 0 ? Rules.DECELERATION * moveDir : Rules.ACCELERATION * moveDir;
			predictedVelocity = limit(-Rules.MAX_VELOCITY, predictedVelocity, Rules.MAX_VELOCITY);
			predictedPosition = pointAtAngleInRadians(predictedPosition, predictedHeading, predictedVelocity);
			// A 50-unit clamp, not a wall-collision model.
			predictedPosition = keepAwayFromWalls(predictedPosition, getBattleFieldWidth(), getBattleFieldHeight(), 50);
			// Compares with the wave radius i ticks ahead of the current time.
			if(predictedPosition.distance(enemyWave.getShooterPosition()) < enemyWave.getDistanceTraveled(getTime() + i)) {
				break;
			}
		}
				
		return predictedPosition;
	}
	
	
	
	/**
	 * Main run method
	 */
	@Override
	public void run() {
		// Gun, then radar, turn independently of body and gun. The radar lock and gun aiming rely
		// on this.
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		while(true) {
			// Keeps the radar spinning while no scan has set a lock.
			turnRadarRightRadians(Double.POSITIVE_INFINITY);
		}
	}



	/**
	 * Paints waves, hit ratios and stats bar charts
	 *
	 * @param g The graphic context
	 */
	@Override
	public void onPaint(Graphics2D g) {
		Color myWavesColor = Color.RED;
		// Alpha 170 makes the enemy waves semi-transparent.
		Color enemyWavesColor = new Color(Color.GREEN.getRed(), Color.GREEN.getGreen(), Color.GREEN.getBlue(), 170);
		if(isPaintWaves()) {
			// Own wave bullets
			onPaintWaves(g, getWaveBullets(), myWavesColor);
			// Enemy wave bullets
			onPaintWaves(g, getEnemyWaves(), enemyWavesColor);
		}
		// Hit ratio
		onPaintHitRatio(g);
		// Bar chart for stats
		onPaintStats(g, getTargetingStats(), myWavesColor);
		// Bar chart for surfing stats
		onPaintStats(g, getSurfingStats(), enemyWavesColor);
	}
	
	/**
	 * On being hit by enemy bullet do the following:
	 *
	 *	All segment values are updated with data from the hit angle
	 *	The wave bullet is then removed
	 *
	 * @param event The event holding info on the hit enemy bullet
	 */
	@Override
	public void onHitByBullet(HitByBulletEvent event) {
		// Find the corresponding enemy wave bullet
		EnemyWave wave = (EnemyWave) getClosestEnemyWave(new Point2D.Double(event.getBullet().getX(), event.getBullet().getY()));
		if(wave == null) return;
		
		// For the edge angles calculate the same guess factor as the one used for calculating the wave segmentation
		double absAngleToEnemyWhenHit = absoluteAngleInRadiansBetween(wave.getShooterPosition(), getPosition());
		double angleOffset = Utils.normalRelativeAngle(absAngleToEnemyWhenHit - wave.getFireAbsoluteAngle());
		// Multiplied by the orbit direction, so hits in either direction fall into the same bins.
		double guessFactor = Wave.GuessFactor.normalizeGuessFactor(angleOffset / wave.getMaxEscapeAngle()) * wave.getDirection().getFactor();
		double min = Wave.GuessFactor.Min.getGuessFactor();
		double max = Wave.GuessFactor.Max.getGuessFactor();
		// Sets every bin from the hit bin, not only the hit bin itself.
		int index = wave.getDataSegment().getIndexFor(guessFactor, min, max);

		// Apply stats data into current wave
		for(int i = 0; i < wave.getDataSegment().getSegments(); i++) {
			double value = wave.getDataSegment().getValueAt(i);
			double avgValue = wave.getAverager().getValue(index, i, value, 1.0);
			wave.getDataSegment().setValueAt(i, avgValue);
		}
			
		// Kill enemy bullet
		enemyWaves.remove(wave);
		
		// Refresh surfing stats and keep track of enemy hit ratio
		refreshSurfingStats(wave.getDataSegment());
		// Bullet-on-bullet collisions reach here through onBulletHitBullet; that bullet has no
		// victim and is not an enemy hit.
		if(event.getBullet().getVictim() != null) enemyHitCount++;
		// The wave came from enemyWaves, so enemyBulletCount is at least 1 and the division below
		// is non-zero.
		refreshEnemyHitStats();
	}

	/**
	 * Refreshes hit statistics from the current list of real bullets
	 *
	 * @param event The event holding info on the hit
	 */
	@Override
	public void onBulletHit(BulletHitEvent event) {
		refreshHitStats(getRealBullets());
		
		// Add hit data
		enemyDataCollector.addTargetHitData(event.getBullet().getPower());
	}
	
	/**
	 * Handles enemy bullet hit on its own bullet and updates hit statistics
	 *
	 * @param event The event holding info on the hit bullet
	 */
	@Override
	public void onBulletHitBullet(BulletHitBulletEvent event) {
		refreshHitStats(getRealBullets());
		// Synthetic event with bearing 0; onHitByBullet reads only its bullet's position and victim.
		onHitByBullet(new HitByBulletEvent(0, event.getHitBullet()));
	}

	/**
	 * Refreshes hit statistics from the current list of real bullets
	 *
	 * @param event The event holding info on the hit
	 */
	@Override
	public void onBulletMissed(BulletMissedEvent event) {
		refreshHitStats(getRealBullets());
	}
	
	
	
	/**
	 * Refreshes hit statistics
	 *
	 * @param bullets The current list of real bullets
	 */
	protected void refreshHitStats(List<Bullet> bullets) {
		// Recounted from scratch each time, so dropped bullets leave the count too.
		hitCount = 0;
		for(Bullet bullet : bullets) {
			if(bullet.getVictim() != null) hitCount++;
		}
		// The numerator counts the argument but the divisor is realBullets; the two match only
		// because callers pass realBullets.
		hitRatio = hitCount / (double) realBullets.size();
	}

	/**
	 * Refreshes enemy hit statistics i.e. the hit ratio
	 */
	protected void refreshEnemyHitStats() {
		enemyHitRatio = enemyHitCount / (double) enemyBulletCount;
	}

	/**
	 * Refreshes targeting statistics
	 *
	 * @param dataSegment The current data segment
	 */
	protected void refreshTargetingStats(DataSegmentation.DataQueryResult dataSegment) {
		// Reallocated when the bin count changes. Values are copied, so painting shows the state
		// at the time of the call.
		if(targetingStats == null || targetingStats.length != dataSegment.getSegments()) targetingStats = new double[dataSegment.getSegments()];
		for(int i = 0; i < dataSegment.getSegments(); i++) {
			targetingStats[i] = dataSegment.getValueAt(i);
		}
	}

	/**
	 * Refreshes surfing statistics
	 *
	 * @param dataSegment The current data segment
	 */
	protected void refreshSurfingStats(DataSegmentation.DataQueryResult dataSegment) {
		if(surfingStats == null || surfingStats.length != dataSegment.getSegments()) surfingStats = new double[dataSegment.getSegments()];
		for(int i = 0; i < dataSegment.getSegments(); i++) {
			surfingStats[i] = dataSegment.getValueAt(i);
		}
	}
	
	
	
	/**
	 * Processes existing own bullet waves and resolves the hit if appropriate
	 * 
	 * @param event The current robot scan event
	 */
	protected void processWaves(ScannedRobotEvent event) {
		double absBearing = getHeadingRadians() + event.getBearingRadians();
		// Enemy position rebuilt from bearing and distance relative to this robot.
		Point2D enemyLocation = pointAtAngleInRadians(getPosition(), absBearing, event.getDistance());

		ListIterator<Wave> bulletIt = waveBullets.listIterator();
		while(bulletIt.hasNext()) {
			Wave bullet = bulletIt.next();
			// Waves for which isTargetHit returns true are dropped from the list.
			if(bullet.isTargetHit(enemyLocation, event.getTime())) {
				bulletIt.remove();
			}
		}
	}
	
	/**
	 * Fires with wave bullet using guess factor targeting
	 * 
	 * @param event The current robot scan event
	 * @param dataSegment The current data segment
	 * @param averager The current gun targeting data averager
	 */
	protected void fireWithWaveBullet(ScannedRobotEvent event, DataSegmentation.DataQueryResult dataSegment, DataAverager averager) {
		double absBearing = getHeadingRadians() + event.getBearingRadians();
		double power = chooseFirePower();
		
		// Where do we shoot the target
		Wave.ClockDirection targetDirection = Math.sin(event.getHeadingRadians() - absBearing) * event.getVelocity() >= 0 ? Wave.ClockDirection.Clockwise : Wave.ClockDirection.Counterclockwise;

		// Create wave bullet
		refreshTargetingStats(dataSegment);
		// A wave is built every scan but kept only if a real bullet is fired.
		BulletWave waveBullet = new BulletWave(getPosition(), pointAtAngleInRadians(getPosition(), absBearing, event.getDistance()), absBearing, power, event.getTime(), targetDirection, dataSegment, averager);

		// Find the best segment data to choose from for gun angle
		int bestSegmentIndex = dataSegment.getSegments() / 2;
		for(int i = 0; i < dataSegment.getSegments(); i++) {
			if(dataSegment.getValueAt(bestSegmentIndex) < dataSegment.getValueAt(i)) {
				bestSegmentIndex = i;
			}
		}
		double guessFactor = Wave.calculateGuessFactor(dataSegment.getSegments(), bestSegmentIndex);
		setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing - getGunHeadingRadians() + Wave.calculateFireAngleOffset(targetDirection, guessFactor, power)));

		// Fire and add the wave bullet
		if(getGunHeat() == 0) {
			Bullet realBullet = setFireBullet(power);
			// Robocode returns null when no bullet was fired. Wave and bullet are then both
			// skipped, so the two lists stay aligned.
			if(realBullet != null) {
				waveBullets.add(waveBullet);
				realBullets.add(realBullet);
				// Drops the oldest shot once more than 200 are held.
				if(realBullets.size() > MAX_REAL_BULLETS) realBullets.remove(0);
			}
		}
	}
	
	/**
	 * Chooses the optimal fire power based on the energy and hit ratio
	 * 
	 * @return The fire power to use in next shoot
	 */
	protected double chooseFirePower() {
        if (getEnergy() < 3) {
            return .1;
        }
        if (getEnergy() < 5) {
            return .3;
        }
        // With three hits or fewer the ratio is too noisy, so a fixed low power is used.
        if (getHitCount() <= 3) {
            return .7;
        }
		// Power grows with accuracy. A 15% ratio gives 1.5, 5% is raised to 0.7, and 30% is capped
		// at 2.5.
		return limit(.7, getHitRatio() * 10, 2.5);
	}
	
	
	
	/**
	 * Processes existing enemy bullet waves and resolves the hit if appropriate
	 * 
	 * @param event The current robot scan event
	 */
	protected void processEnemyWaves(ScannedRobotEvent event) {
		ListIterator<Wave> enemyWaveIt = enemyWaves.listIterator();
		while(enemyWaveIt.hasNext()) {
			Wave enemyWave = enemyWaveIt.next();
			if(enemyWave.isTargetHit(getPosition(), event.getTime())) {
				enemyWaveIt.remove();
			}
		}
	}
	
	/**
	 * Fires with enemy wave using guess factor targeting
	 * 
	 * @param event The current robot scan event
	 * @param dataSegment The current data segment
	 * @param averager The current surfing data averager
	 */
	protected void fireWithEnemyWave(ScannedRobotEvent event, DataSegmentation.DataQueryResult dataSegment, DataAverager averager) {
		// Add energy diff
		enemyDataCollector.addScanData(this, event);

		// Create enemy bullet
		refreshSurfingStats(dataSegment);
		// Null means no enemy shot was inferred from this scan.
		EnemyWave enemyBullet = enemyDataCollector.fireEnemyBullet(dataSegment, averager);
		
		// Add the enemy bullet
		if(enemyBullet != null) {
			enemyWaves.add(enemyBullet);
			enemyBulletCount++;
			refreshEnemyHitStats();
		}
	}
	
	/**
	 * Chooses the optimal surfing position based on the statistical data of the enemy wave
	 * 
	 * @param maxMoveClockwise Max interception clockwise position
	 * @param maxMoveCounterclockwise Max interception counterclockwise position
	 * @param enemyWave Current enemy wave bullet
	 * @return The optimal wave surfing position to move to
	 */
	protected Point2D chooseBestSurfingPosition(Point2D maxMoveClockwise, Point2D maxMoveCounterclockwise, BulletWave enemyWave) {
		// Calculate my angle values for data segment
		double minAngle = Utils.normalRelativeAngle(-enemyWave.getMaxEscapeAngle());
		double maxAngle = Utils.normalRelativeAngle(enemyWave.getMaxEscapeAngle());
		// Angle reachable clockwise, clamped to 0..maxAngle.
		double maxForwardAngle = limit(0, Utils.normalRelativeAngle(absoluteAngleInRadiansBetween(enemyWave.getShooterPosition(), maxMoveClockwise) - enemyWave.getFireAbsoluteAngle()), maxAngle);
		double maxBackwardAngle = limit(0, Utils.normalRelativeAngle(enemyWave.getFireAbsoluteAngle() - absoluteAngleInRadiansBetween(enemyWave.getShooterPosition(), maxMoveCounterclockwise)), maxAngle);
		
		// Get indexes on data segment related to max angles
		int forwardIndex = enemyWave.getDataSegment().getIndexFor(Utils.normalRelativeAngle(enemyWave.getDirection().getFactor() * maxForwardAngle), minAngle, maxAngle);
		int backwardIndex = enemyWave.getDataSegment().getIndexFor(Utils.normalRelativeAngle(-enemyWave.getDirection().getFactor() * maxBackwardAngle), minAngle, maxAngle);
		// Forward and backward can fall on either side, so the range is ordered before scanning.
		int minIndex = Math.min(forwardIndex, backwardIndex);
		int maxIndex = Math.max(forwardIndex, backwardIndex);

		// Find the best segment within this range
		int bestSegmentIndex = minIndex;
		for(int i = minIndex; i <= maxIndex; i++) {
			// Picks the least-hit reachable bin; ties keep the lowest index.
			if(enemyWave.getDataSegment().getValueAt(i) < enemyWave.getDataSegment().getValueAt(bestSegmentIndex)) {
				bestSegmentIndex = i;
			}
		}
		double guessFactor = Wave.calculateGuessFactor(enemyWave.getDataSegment().getSegments(), bestSegmentIndex);
		double absMoveAngle = Utils.normalAbsoluteAngle(enemyWave.getFireAbsoluteAngle() + Wave.calculateFireAngleOffset(enemyWave.getDirection(), guessFactor, enemyWave.getFirePower()));
		
		// Destination on the ray at that angle, as far from the shooter as the target was when the
		// wave was fired.
		return pointAtAngleInRadians(enemyWave.getShooterPosition(), absMoveAngle, enemyWave.getShooterPosition().distance(enemyWave.getTargetPosition()));
	}
	
	/**
	 * Keeps robot distance to center of rotation
	 * 
	 * @param distance The distance
	 * @param moveTo The movement position
	 * @param target The center of rotation
	 */
	protected Point2D keepDistance(double distance, Point2D moveTo, Point2D target) {
		double currentDistance = moveTo.distance(target);
		// Within 50 of the wanted distance the position is returned unchanged.
		if(currentDistance >= distance - 50 && currentDistance <= distance + 50) return moveTo;

		// Moves at most 30 toward the wanted distance. Wanted 300 at 200 gives 230.
		double offset = limit(-30, distance - currentDistance, 30);
		double absBearing = absoluteAngleInRadiansBetween(target, moveTo);
		return pointAtAngleInRadians(target, absBearing, currentDistance + offset);
	}

	
	
	/**
	 * Paints the given waves as circles
	 *
	 * @param g The graph context
	 * @param waves The waves to paint
	 * @param color The waves color
	 */
	protected void onPaintWaves(Graphics2D g, List<Wave> waves, Color color) {
		g.setColor(color);
		g.setStroke(new BasicStroke(2));
		for(Wave bullet : waves) {
			Point2D p = bullet.getShooterPosition();
			// Wave radius is the bullet speed times the ticks since firing.
			double radius = bullet.getBulletSpeed() * (getTime() - bullet.getFireTime());
			g.drawArc((int) (p.getX() - radius), (int) (p.getY() - radius), (int) (2 * radius), (int) (2 * radius), 0, 360);
		}
	}

	/**
	 * Paints current hit ratio
	 *
	 * @param g The graph context
	 */
	protected void onPaintHitRatio(Graphics2D g) {
		g.setColor(Color.WHITE);
		g.setStroke(new BasicStroke(1));
		// Truncates to two decimals as a percentage: 0.123456 shows 12.34.
		double hitRatio = (int) (getHitRatio() * 10000) / 100.0;
		double enemyHitRatio = (int) (getEnemyHitRatio() * 10000) / 100.0;
		StringBuilder builder = new StringBuilder();
		builder.append("My hit ratio: ").append(getHitCount()).append("/").append(getRealBullets().size()).append(" (").append(hitRatio).append("%)");
		g.drawString(builder.toString(), 20, 20);
		builder = new StringBuilder();
		builder.append("Enemy hit ratio: ").append(getEnemyHitCount()).append("/").append(getEnemyBulletCount()).append(" (").append(enemyHitRatio).append("%)");
		// Robocode paints with y growing upward, so this line is drawn below the first.
		g.drawString(builder.toString(), 20, 4);
	}

	/**
	 * Paints stats bar chart
	 *
	 * @param g The graph context
	 * @param stats The stats data to paint (0.0..1.0 normalized)
	 * @param color The chart color
	 */
	protected void onPaintStats(Graphics2D g, double[] stats, Color color) {
		if(stats == null) return;
		
		g.setColor(color);
		g.setStroke(new BasicStroke(1));

		// Draw bar graph
		double maxWidth = 200;
		double maxHeight = 100;
		double maxValue = 1.0;
		int xOffset = 20;
		int yOffset = 40;
		// Integer bar width: 91 bins give 2 pixels each, so the chart spans 182 pixels.
		int width = (int) (maxWidth / stats.length);
		for(int i = 0; i < stats.length; i++) {
			// Bar height assumes values in 0..1; larger values draw taller than 100.
			g.fillRect(xOffset + width * i, yOffset, width, (int) (maxHeight * stats[i] / maxValue));
		}
	}
}
