/*
 * Login request carrying the user's credentials and the client's version.
 */
package de.valdelio.dto.login;

import de.valdelio.dto.Version;

public class LoginRequestDTO {
	public String login;
	public String password;
	
	public Version version;
	
}
