/*
 * Comment posted on an object identified by a type code and an id.
 */
package de.valdelio.dto.message;

public class PostCommentRequestDTO {
	public short objectType;
	public long objectID;
	
	public String message;
	
}
