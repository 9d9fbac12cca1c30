/*
 * Reply to a password change, pairing a status with a readable message.
 */
package de.valdelio.dto.login;

import de.valdelio.dto.Status;

public class ChangePasswordResponseDTO {
	public Status status;
	
	public String statusMessage;
	
}
