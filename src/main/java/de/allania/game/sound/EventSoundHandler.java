/*
 * Maps game event types to sound names and plays the mapped sound when an event arrives. Events
 * come either through direct calls to handleEvent or through a handler that subscribe registers on
 * an event bus. Each sound is queued for loading when it is registered.
 */
package de.allania.game.sound;

import de.allania.world.event.GameEvent;
import de.allania.world.event.GameEvent.EventType;

import app.event.EventBus;
import app.event.EventHandler;

import java.util.HashMap;

public abstract class EventSoundHandler extends SoundPlayer{
    private HashMap<EventType, String> soundsByEvent = new HashMap<EventType, String>();

    public void registerSound(EventType type, String soundName){
        soundsByEvent.put(type, soundName);
        loadSound(soundName);
    }

    public boolean handleEvent(final GameEvent event){
        if(event == null) return false;
        if(soundsByEvent.containsKey(event.getType())){
            playSound(soundsByEvent.get(event.getType()), 1);
        } 
        return false;
    }
    
    public void subscribe(EventBus eventBus) {
    	eventBus.register(new EventHandler<GameEvent>() {
    		
			@Override
			public boolean handle(GameEvent event) {
				handleEvent(event);
				return false;
			}
		});
    }
}
