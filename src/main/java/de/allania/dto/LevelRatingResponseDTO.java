/*
 * Response type whose single field is a Status value.
 */
package de.allania.dto;

import de.valdelio.dto.Status;

public class LevelRatingResponseDTO {
    public Status status;
}
