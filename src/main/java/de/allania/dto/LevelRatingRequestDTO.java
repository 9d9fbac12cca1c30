/*
 * Request carrying a level key and a float rating value.
 */
package de.allania.dto;

public class LevelRatingRequestDTO {
    public String levelKey;
    public float rating;
}
