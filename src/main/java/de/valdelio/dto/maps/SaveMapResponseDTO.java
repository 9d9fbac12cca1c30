/*
 * Result of saving a map: its id, a short version number, a status and a message.
 */
package de.valdelio.dto.maps;

import de.valdelio.dto.Status;

public class SaveMapResponseDTO {
	public long mapID;
	public short mapVersion;
	
	public Status status;
	public String message;
	
}
