/*
 * Response type holding nothing but a Status value.
 */
package de.allania.dto;

import de.valdelio.dto.Status;

public class LevelStatsResponseDTO {
    public Status status;
}
