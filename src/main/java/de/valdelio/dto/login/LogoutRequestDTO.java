/*
 * Logout request with no fields, so the type alone carries the request.
 */
package de.valdelio.dto.login;

public class LogoutRequestDTO {
	
}
