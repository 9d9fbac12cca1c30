package de.valdelio.dto.roles;

/**
 * userID is boxed and may be null; assign chooses add or remove.
 */
public class AssignRoleRequestDTO {

	public Long userID;
	public Role role;
	public boolean assign; //If true add role, else remove
	
}
