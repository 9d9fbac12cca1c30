/*
 * Base event tagged with an EventType; subclasses add payloads such as text, strength or a
 * trampoline.
 */
package de.allania.world.event;

public class GameEvent {

	private EventType type;

	public enum EventType {FELL_DOWN, TRAMPOLINE_JUMP, COLLECT_KEY, COLLECT_COIN, SPIKE,
		FINISH, BOUNCE, JUMP, RESPAWN, TIME_OVER, COLLECT_TIMEPILL, GRILLED, SHOW_INFOTEXT, 
		ENTER_GRILL, LEAVE_GRILL, FINISH_COMPLETE, COLLECT_DIAMOND, FINISH_OPENED, 
		STAR_LANDING, STAR_LANDING_FINAL, EDITOR_ADD, BALL_SPAWNED, START};

	public GameEvent(EventType type) {
		this.type = type;
	}

	/**
	 * Falling down, spikes, running out of time and being grilled count as fatal, and every other
	 * type does not.
	 */
	public static boolean isFatal(EventType type) {
		return type == EventType.FELL_DOWN || type == EventType.SPIKE || type == EventType.TIME_OVER || type == EventType.GRILLED;
	}

	public EventType getType() {
		return type;
	}
}
