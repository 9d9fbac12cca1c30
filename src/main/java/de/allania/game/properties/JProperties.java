/*
 * Plain settings record that libGDX Json fills from "Properties.json". Any key absent from the
 * file keeps the initializer value here, so these values are what a fresh install starts with.
 */
package de.allania.game.properties;

public class JProperties {
    public String uniqueDeviceID;
    public String username;
    public String password;
    public float uiScale = 1;
    /**
     * effectVolume is the multiplier SoundPlayer applies to every sound it plays.
     */
    public float effectVolume = 0.9f;
    public int controlMode = 0;
    public boolean showFPS = false;
    public boolean levelShading = true;
    public boolean particleEffects = true;
    public boolean glowEffects = true;
    public boolean backgroundEffects = true;
    public boolean doubleTabJump = true;
    public float sensitivity = 1;
    public boolean adaptiveGameplay = true;
    public float adaptiveGameplayAngleV = 0;
    public float adaptiveGameplayAngleH = 0;
    public float musicVolume = 0.7f;
    public boolean shadowMapping = true;
    public boolean highPolyModels = true;
    public boolean lensFlares = true;
    public boolean specularMapping = true;
    public boolean lightmapping = true;

    public boolean confirmendTerms = false;
    public boolean askedForAnalytics = false;
    public boolean allowAnalytics = false;

    // default language is system language
    public String language = "";
}
