/*
 * Plays sounds by name from a map filled by loadSound and scales each one by the effect volume
 * from the user settings. The volume is read only inside loadSound, so it stays zero until the
 * first sound is registered.
 */
package de.allania.game.sound;

import com.badlogic.gdx.audio.Sound;

import de.allania.GameAssets;
import de.allania.game.properties.GameProperties;

import java.util.HashMap;

public abstract class SoundPlayer{
	private float volume;
	public HashMap<String, Sound> loadedSounds = new HashMap<String, Sound>();
	
    public Sound playSound(String name, float vol){
        Sound sound = loadedSounds.get(name);
        if(sound == null){
            return null;
        }
        sound.play(this.volume * vol);
        return sound;
    }

    public void loadSound(String name){
    	this.volume = GameProperties.getInstance().getProperties().effectVolume;
    	GameAssets.getInstance().load("data/sounds/" + name, Sound.class);
    	loadedSounds.put(name, null);
    }
    
    public Sound playLoaded(final Sound sound, float vol){
    	if(sound == null){
            return null;
        }
        sound.play(this.volume * vol);
        return sound;
    }
}
