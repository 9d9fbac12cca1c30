/*
 * Checks how EventBus delivers events: handlers registered for GameEvent get each game event in
 * the order they were registered, and a handler that returns true stops delivery to the ones after
 * it. An object of another class reaches none of them.
 */
package app.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.allania.game.PlayerEventController;
import de.allania.world.event.GameEvent;
import de.allania.world.event.GameEvent.EventType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Events reach the handlers registered for their class, in order, until one consumes them. */
class EventBusTest {

    @Test
    void deliversGameEventsToTypedHandlers() {
        EventBus bus = new EventBus();
        List<String> seen = new ArrayList<>();
        bus.register(new PlayerEventController());
        bus.register(new EventHandler<GameEvent>() {
            @Override
            public boolean handle(GameEvent event) {
                seen.add("first " + event.getType());
                return event.getType() == EventType.FINISH;
            }
        });
        bus.register(new EventHandler<GameEvent>() {
            @Override
            public boolean handle(GameEvent event) {
                seen.add("second " + event.getType());
                return false;
            }
        });
        bus.dispatch(new GameEvent(EventType.START));
        bus.dispatch(new GameEvent(EventType.FINISH));
        bus.dispatch("not a game event");
        // START reaches both handlers because the first returns false for it. FINISH stops at the
        // first handler, which returns true. The String adds nothing.
        assertEquals(List.of("first START", "second START", "first FINISH"), seen);
    }
}
