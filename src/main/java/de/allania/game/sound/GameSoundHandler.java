/*
 * Adds sounds chosen from event details on top of the mapped ones. Bounce strength picks a hit
 * sound, and the grill sound started on entry is kept so that leaving can stop it.
 */
package de.allania.game.sound;

import com.badlogic.gdx.audio.Sound;

import de.allania.world.event.BounceEvent;
import de.allania.world.event.GameEvent;
import de.allania.world.event.GameEvent.EventType;

public class GameSoundHandler extends EventSoundHandler{

    private Sound grillSound;
    
    @Override
    public boolean handleEvent(final GameEvent event){
        super.handleEvent(event);
        if(EventType.BOUNCE == event.getType()){
            float strength = ((BounceEvent) event).getStrength();
            // Strength above zero plays nothing; above -5 uses ball_hit_2, from -5 down to above
            // -10 ball_hit_1, and -10 or lower ball_hit_0, so -7 plays ball_hit_1.
            if(strength > 0)
                return false;
            else if(strength > -5)
                playLoaded(loadedSounds.get("ball_hit_2.mp3"), 1);
            else
                playSound(strength > -10 ? "ball_hit_1.mp3" : "ball_hit_0.mp3", 1);
        }else if(EventType.ENTER_GRILL == event.getType()) {
        	grillSound = playSound("grill.mp3", 1);
        }else if(EventType.LEAVE_GRILL == event.getType()) {
        	if(grillSound != null)
        		grillSound.stop();
        }
        return false;
    }
}
