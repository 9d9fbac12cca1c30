/*
 * Play statistics for one level key: kills, play time, finish flag and finish time.
 */
package de.allania.dto;

public class LevelStatsRequestDTO {
    public String key;
    public int kills;
    public float playTime;
    public boolean finished;
    public float finishTime;
}
