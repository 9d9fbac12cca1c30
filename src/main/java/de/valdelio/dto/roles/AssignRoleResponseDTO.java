/*
 * Reply to a role change, holding only a status.
 */
package de.valdelio.dto.roles;

import de.valdelio.dto.Status;

public class AssignRoleResponseDTO {
	public Status status;
	
}
