/*
 * Holds the online star and level totals, both starting at zero.
 */
package de.allania.dto;

public class Info {
    public int sumOnlineStars = 0;
    public int sumOnlineLevels = 0;
}
