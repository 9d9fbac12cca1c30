/*
 * Reply to a logout, holding only a status.
 */
package de.valdelio.dto.login;

import de.valdelio.dto.Status;

public class LogoutResponseDTO {
	public Status status;
}
