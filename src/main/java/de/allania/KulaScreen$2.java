package de.allania;

import app.event.EventHandler;
import de.allania.world.event.GameEvent;

/**
 * Forwards every event to the screen as a GameEvent; a non-GameEvent object fails the cast.
 */
class KulaScreen$2 extends EventHandler {
    final KulaScreen screen;

    KulaScreen$2(KulaScreen kulaScreen) {
        this.screen = kulaScreen;
    }

    @Override
    public boolean handle(Object obj) {
        KulaScreen$2.this.screen.handleEvent((GameEvent) obj);
        // Always returns false.
        return false;
    }
}
