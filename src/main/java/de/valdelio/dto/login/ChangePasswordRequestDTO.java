/*
 * Password change request carrying the old password and the new one entered twice.
 */
package de.valdelio.dto.login;

public class ChangePasswordRequestDTO {
	public String oldPassword; 
	public String newPassword;
	public String repeatedPassword;
	
}
