package de.allania.world.event;

import de.allania.world.bounce.TrampolineBehavior;

/**
 * Carries the trampoline that triggered the jump.
 */
public class TrampolineEvent extends GameEvent {

	private TrampolineBehavior solid;

	public TrampolineEvent(TrampolineBehavior solid) {
		super(EventType.TRAMPOLINE_JUMP);
		this.solid = solid;
	}

	public TrampolineBehavior getSolid() {
		return solid;
	}

}
