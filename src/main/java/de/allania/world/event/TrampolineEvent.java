/*
 * Event of type TRAMPOLINE_JUMP that keeps the TrampolineBehavior passed in, so listeners can
 * query it.
 */
package de.allania.world.event;

import de.allania.world.bounce.TrampolineBehavior;

public class TrampolineEvent extends GameEvent {

	private TrampolineBehavior trampoline;

	public TrampolineEvent(TrampolineBehavior trampoline) {
		super(EventType.TRAMPOLINE_JUMP);
		this.trampoline = trampoline;
	}

	public TrampolineBehavior getTrampoline() {
		return trampoline;
	}

}
