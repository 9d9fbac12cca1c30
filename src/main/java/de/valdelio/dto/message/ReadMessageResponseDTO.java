/*
 * One message as returned: status, parent object reference, author and recipient by id and name,
 * text, date and two type codes.
 */
package de.valdelio.dto.message;

import de.valdelio.dto.Status;

import java.util.Date;

public class ReadMessageResponseDTO {
	public Status status;
	
	public long parentId;
	public short parentType;
	
	public long authorUserId;
	public String authorName;
	public String recipientName;
	
	public long recipientUserId;
	
	public String text;
	public Date date;
	public short type;
	public short contentType;
	
}
