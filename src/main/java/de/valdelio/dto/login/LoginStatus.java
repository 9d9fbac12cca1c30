/*
 * The five possible outcomes of a login attempt.
 */
package de.valdelio.dto.login;

public enum LoginStatus {
	WRONG_PASS_OR_USER, SUCCESSFULL, FAILED, VERSION_NOT_SUPPORTED, ACCESS_DENIED;
}
