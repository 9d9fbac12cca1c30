/*
 * Reply to posting a comment, holding only a status.
 */
package de.valdelio.dto.message;

import de.valdelio.dto.Status;

public class PostCommentResponseDTO {
	public Status status;
}
