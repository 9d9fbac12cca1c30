/*
 * Holds a level's data, with requiredStars defaulting to zero and forceItems to false.
 */
package de.allania.data;

public class LevelData {
    public Long id;
    public String file;
    public int requiredStars;
    public String title;
    public boolean forceItems = false;
}
