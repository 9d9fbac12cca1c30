/*
 * Registration request with the login, display name, e-mail and password.
 */
package de.valdelio.dto.login;

public class RegisterRequestDTO {
	public String login;
	public String username;
	public String eMail;
	public String password;
	
}
