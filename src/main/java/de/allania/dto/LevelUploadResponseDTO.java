/*
 * Upload reply with a key, a Status, a nullable Short level version and a message.
 */
package de.allania.dto;

import de.valdelio.dto.Status;

public class LevelUploadResponseDTO {
    public String key;
    public Status status;
    public Short levelVersion;
    public String message;
}
