package lorvirex;

import java.awt.Color;

import lorvirex.averager.DataAverager;
import lorvirex.averager.SquareRootAverager;
import lorvirex.segmentation.DataIndex;
import lorvirex.segmentation.DataSegmentation;

import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Robot using guess factor targeting and wave surfing
 */
public class PinkerStinker extends BaseRobot {
	
	// Gun targeting data collector
	protected DataIndex targetingDataIndex = new DataIndex();
	protected DataSegmentation targetingDataSegments;
	protected DataAverager targetingAverager;

	// Wave surfing data collector
	protected DataIndex waveSurfingDataIndex;
	protected DataSegmentation waveSurfingDataSegments;
	protected DataAverager waveSurfingAverager;
	


	/**
	 * Pinker Stinker constructor
	 */
	public PinkerStinker() {
		// Create gun data segmentation
		targetingDataIndex.addIndex("Heading", 5);
		// Five heading bins combined with 91 guess-factor bins for the gun.
		targetingDataIndex.addIndex("Angle", 91);
		targetingDataSegments = new DataSegmentation(targetingDataIndex);
		// Gun and surfing use separate averagers with their own parameters, each sized to the
		// Angle bin count.
		targetingAverager = new SquareRootAverager(targetingDataIndex.getSegmentsByName("Angle"), 0.25, 2.7, 2.3);

		// Create wave surfing data segmentation
		waveSurfingDataIndex = new DataIndex();
		// The surfing index has only the Angle dimension, so every wave shares one set of bins.
		waveSurfingDataIndex.addIndex("Angle", 91);
		waveSurfingDataSegments = new DataSegmentation(waveSurfingDataIndex);
		waveSurfingAverager = new SquareRootAverager(waveSurfingDataIndex.getSegmentsByName("Angle"), 0.10, 2.0, 3.0);
		
		// Only hit ratios and stat bars are painted by default.
		setPaintWaves(false);
	}
	
	
	
	/**
	 * Main run method
	 */
	@Override
	public void run() {
		// Body, gun, radar, bullet and scan arc colours, set before the radar loop starts.
		setColors(Color.PINK.brighter(), Color.GRAY.brighter().brighter().brighter(), Color.GRAY.darker(), Color.WHITE, Color.PINK);
		super.run();
	}



	/**
	 * On scanned robot do the following:
	 * 	Scans the focused opponent using default scan event handler
	 * 	Locks scanner on scanned robot @see #lockScannerOnScannedRobot(ScannedRobotEvent)
	 * 	Locks gun on scanned robot and fires @see #lockGunUsingGuessFactorTargeting(ScannedRobotEvent, DataSegmentation.DataQueryResult, DataAverager)
	 * 	Performs wave surfing @see #performWaveSurfing(ScannedRobotEvent, DataSegmentation.DataQueryResult, DataAverager)
	 *
	 * @param event The event holding info on the scanned robot
	 */
	@Override
	public void onScannedRobot(ScannedRobotEvent event) {
		// Process scan data
		super.onScannedRobot(event);
		// Radar lock first, so the scan continues while gun and movement are processed.
		this.lockScannerOnScannedRobot(event);
		
		// Gun targeting
		double absHeading = Utils.normalAbsoluteAngle(getHeadingRadians() + event.getBearingRadians());
		// 0 means the enemy drives straight away, PI straight toward this robot.
		double relativeHeading = Utils.normalRelativeAngle(event.getHeadingRadians() - absHeading);
		// The absolute value folds both sides into 0..PI, which is split across the five heading
		// bins.
		DataIndex.DataQuery targetingQuery = targetingDataIndex.createQuery().addSegment("Heading", Math.abs(relativeHeading), 0, Math.PI);
		DataSegmentation.DataQueryResult targetingDataSegment = targetingDataSegments.queryData(targetingQuery);
		this.lockGunUsingGuessFactorTargeting(event, targetingDataSegment, targetingAverager);
		
		// Wave surfing
		DataIndex.DataQuery waveSurfingQuery = waveSurfingDataIndex.createQuery();
		DataSegmentation.DataQueryResult waveSurfingDataSegment = waveSurfingDataSegments.queryData(waveSurfingQuery);
		// Runs after the gun, so both use the same scan and tick.
		this.performWaveSurfing(event, waveSurfingDataSegment, waveSurfingAverager);
	}
}
