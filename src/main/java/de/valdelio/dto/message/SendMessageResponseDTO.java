/*
 * Reply to sending a message, holding only a status.
 */
package de.valdelio.dto.message;

import de.valdelio.dto.Status;

public class SendMessageResponseDTO {
	public Status status;
}
