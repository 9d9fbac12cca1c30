/*
 * Asks for a single message by its id.
 */
package de.valdelio.dto.message;

public class ReadMessageRequestDTO {
	public long msgId;

}
