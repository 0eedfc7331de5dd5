package lorvirex;

import java.awt.geom.Point2D;

/**
 * Geometry and math helpers for robots
 */
public class RoboUtils {

	/**
	 * Returns angle in radians between given points
	 * 
	 * @param source The source point
	 * @param target The target point
	 * @return Angle in radians
	 */
	public static double absoluteAngleInRadiansBetween(Point2D source, Point2D target) {
		// atan2(dx, dy) uses the Robocode convention of 0 to the north, growing clockwise. A
		// target due east gives PI/2.
		return Math.atan2(target.getX() - source.getX(), target.getY() - source.getY());
	}

	/**
	 * Calculates point at distance in specified radian angle from start point
	 * 
	 * @param source The source point
	 * @param absoluteBearing The angle from start point
	 * @param distance The distance to travel
	 * @return The location after distance traveled in given angle from start point
	 */
	public static Point2D pointAtAngleInRadians(Point2D source, double absoluteBearing, double distance) {
		// Inverse of absoluteAngleInRadiansBetween: sin for x and cos for y under the same
		// convention.
		return new Point2D.Double(source.getX() + Math.sin(absoluteBearing) * distance, source.getY() + Math.cos(absoluteBearing) * distance);
	}
	
	/**
	 * Keeps the given point on the battle field and prevents from escaping beyond the battle field border
	 * 
	 * @param source The original point
	 * @param fieldWidh The width of the battle field
	 * @param fieldHeight The height of the battle field
	 * @param margin How far from walls to keep original point
	 * @return The new contained point
	 */
	public static Point2D keepAwayFromWalls(Point2D source, double fieldWidh, double fieldHeight, double margin) {
		// Clamps each axis to margin..size-margin. If the margin exceeds half the size, the result
		// is the margin itself.
		double x = limit(margin, source.getX(), fieldWidh - margin);
		double y = limit(margin, source.getY(), fieldHeight - margin);
		return new Point2D.Double(x, y);
	}

	/**
	 * Combines old and new value by calculating the weighted average
	 * 
	 * @param oldValue The old value
	 * @param newValue The new value
	 * @param oldWeight The old value weight
	 * @param newWeight The new value weight
	 * @return The weighted average
	 */
	public static double weightedAverage(double oldValue, double newValue, double oldWeight, double newWeight) {
		// Weights summing to zero divide by zero. Old 1 and new 3 with weights 3 and 1 give 1.5.
		return ((oldValue * oldWeight) + (newValue * newWeight)) / (oldWeight + newWeight);
	}

	/**
	 * Limits given value within specified min-max range
	 * 
	 * @param min The range min value
	 * @param value The given value
	 * @param max The range max value
	 * @return The limited value
	 */
	public static double limit(double min, double value, double max) {
		// When min exceeds max, min is returned.
		return Math.max(min, Math.min(value, max));
	}

}
