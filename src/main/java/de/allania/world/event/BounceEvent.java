/*
 * Bounce event carrying a strength value supplied by whoever raises it.
 */
package de.allania.world.event;

public class BounceEvent extends GameEvent {

	private float strength;

	public BounceEvent(float strength) {
		super(EventType.BOUNCE);
		this.strength = strength;
	}

	public float getStrength() {
		return strength;
	}

}
