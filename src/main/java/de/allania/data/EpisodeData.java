/*
 * Holds an episode's id, title, thumbnail, star requirement and its levels.
 */
package de.allania.data;

import com.badlogic.gdx.utils.Array;

public class EpisodeData {
    public String id;
    public String title;
    public String thumbnail;
    public Integer requiredStars;
    public Array<LevelData> levels;
}
