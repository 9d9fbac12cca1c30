/*
 * Message to send, giving the recipient's user id and the text.
 */
package de.valdelio.dto.message;

public class SendMessageRequestDTO {
	public long recipient;
	public String text;
	
}
