/*
 * Builds a graphics option set from the saved settings by copying six effect flags from
 * JProperties. physicsTick is not among them and keeps its default of true.
 */
package de.allania.game.properties;

public class GraphicsOptions {
    public boolean levelShading = true;
    public boolean particleEffects = true;
    public boolean glowEffects = true;
    public boolean shadowMapping = false;
    public boolean lensFlares = false;
    public boolean lightmapping = false;
    public boolean physicsTick = true;
    
    public static GraphicsOptions fromSettings() {
    	GraphicsOptions gs = new GraphicsOptions();
    	JProperties p = GameProperties.getInstance().getProperties();
    	gs.levelShading = p.levelShading;
    	gs.particleEffects = p.particleEffects;
    	gs.glowEffects = p.glowEffects;
    	gs.shadowMapping = p.shadowMapping;
    	gs.lensFlares = p.lensFlares;
    	gs.lightmapping = p.lightmapping;
    	return gs;
    }
}
