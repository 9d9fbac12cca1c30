/*
 * A lazily created singleton that lists the environment names and builds a new SceneEnvironment
 * for a given name.
 */
package de.allania.scene;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import java.util.LinkedList;

public class EnvironmentRegistry {

	private static EnvironmentRegistry instance;
	private LinkedList<String> names;

	private EnvironmentRegistry() {
		names = new LinkedList<String>();
		names.add("saturn");
		names.add("earth");
		names.add("wormhole");
	}

	public static EnvironmentRegistry getInstance() {
		if(instance == null) {
			instance = new EnvironmentRegistry();
		}
		return instance;
	}

	/**
	 * Every call constructs a fresh environment. Matching is case-sensitive, and any name outside
	 * the three returns null.
	 */
	public SceneEnvironment create(String name, ModelBuilder mb) {
		if("saturn".equals(name)) {
			return new SaturnEnvironment(mb);
		}
		if("earth".equals(name)) {
			return new EarthEnvironment(mb);
		}
		if("wormhole".equals(name)) {
			return new Wormhole(mb);
		}
		
		return null;
	}

	/**
	 * Returns the list itself, so changes a caller makes show up in later calls.
	 */
	public LinkedList<String> getNames() {
		return names;
	}

}
