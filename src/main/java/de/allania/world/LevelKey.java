/*
 * Pairs a level identifier with a short version number.
 */
package de.allania.world;

public class LevelKey {
    public String id;
    public short version;
}
