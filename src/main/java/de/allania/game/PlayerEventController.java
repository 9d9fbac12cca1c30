/*
 * Applies trampoline events to one ball. On a trampoline jump event the target ball lands on the
 * trampoline's anchor. Every event, handled or not, returns false, and nothing happens while no
 * target is set.
 */
package de.allania.game;

import app.event.EventHandler;
import de.allania.world.event.GameEvent;
import de.allania.world.event.GameEvent.EventType;
import de.allania.world.event.TrampolineEvent;
import de.allania.world.ball.Ball;

public class PlayerEventController extends EventHandler<GameEvent> {

	private Ball target;

	@Override
	public boolean handle(GameEvent event) {
		if (target != null && event.getType() == EventType.TRAMPOLINE_JUMP) {
			TrampolineEvent trampolineEvent = (TrampolineEvent) event;
			target.landOn(true, trampolineEvent.getTrampoline().getAnchor());
		}
		return false;
	}

	public void setTarget(Ball target) {
		this.target = target;
	}

}
