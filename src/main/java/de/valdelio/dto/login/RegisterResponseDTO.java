/*
 * Registration reply with an outcome, the username and a failure message.
 */
package de.valdelio.dto.login;

public class RegisterResponseDTO {
	
	public RegisterStatus status;
	
	public String username;
	
	public String failMessage;
	
}
