/*
 * Runs a battle in the Robocode engine and, as its own battle listener, records the robot objects
 * and per-turn positions of each round and the sorted results. run registers this listener, runs
 * the battle until it is over, and then removes the listener, so every field is filled by the
 * callbacks before run returns. onRoundStarted replaces robots and tracks, so only the last round
 * is kept. The robot, track and result lookups match by type or by name prefix, and throw an
 * AssertionError when nothing matches.
 */
package lorvirex;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.RoundStartedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.robotinterfaces.IBasicRobot;

/**
 * Runs a battle in the real Robocode engine and keeps what the tests read of it: the live robot
 * objects and each robot's track of the last round, and the results.
 */
public class Battle extends BattleAdaptor {

	/**
	 * Created on the first run and then shared by every Battle in the JVM, with the working
	 * directory as the engine's home.
	 */
	private static RobocodeEngine engine;

	public List<IBasicRobot> robots;
	public Map<String, List<Point2D>> tracks;
	public BattleResults[] results;

	/**
	 * Runs the named robots (as the robots folder lists them) on an 800x600 field
	 */
	public Battle run(int rounds, String robotNames) {
		if(engine == null) engine = new RobocodeEngine(new File(System.getProperty("user.dir")));
		engine.addBattleListener(this);
		// The true argument makes runBattle block until the battle ends, so the listener is
		// removed only after the last event has arrived.
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600), engine.getLocalRepository(robotNames)), true);
		engine.removeBattleListener(this);
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T> T robot(Class<T> type) {
		for(IBasicRobot robot : robots) {
			if(type.isInstance(robot)) return (T) robot;
		}
		throw new AssertionError("No " + type.getName() + " in the battle");
	}

	public List<Point2D> track(String name) {
		// A prefix match lets a short name find an engine name that carries a version or a star.
		// If several keys share the prefix, HashMap order decides which one is returned.
		for(String key : tracks.keySet()) {
			if(key.startsWith(name)) return tracks.get(key);
		}
		throw new AssertionError("No " + name + " in the battle");
	}

	public BattleResults result(String name) {
		for(BattleResults result : results) {
			// The results are sorted by rank, so the best-placed robot whose leader name has this
			// prefix is the one returned.
			if(result.getTeamLeaderName().startsWith(name)) return result;
		}
		throw new AssertionError("No " + name + " in the results");
	}

	@Override
	public void onRoundStarted(RoundStartedEvent event) {
		robots = event.getRobotObjects();
		tracks = new HashMap<String, List<Point2D>>();
	}

	@Override
	public void onTurnEnded(TurnEndedEvent event) {
		for(IRobotSnapshot robot : event.getTurnSnapshot().getRobots()) {
			// A robot's list is created the first time its name is seen in a round, and then it
			// gains one point at the end of each turn.
			if(!tracks.containsKey(robot.getName())) tracks.put(robot.getName(), new ArrayList<Point2D>());
			tracks.get(robot.getName()).add(new Point2D.Double(robot.getX(), robot.getY()));
		}
	}

	@Override
	public void onBattleCompleted(BattleCompletedEvent event) {
		results = event.getSortedResults();
	}
}
