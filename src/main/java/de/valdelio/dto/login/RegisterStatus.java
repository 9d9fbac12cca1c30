/*
 * Registration outcome, either failed or successful.
 */
package de.valdelio.dto.login;

public enum RegisterStatus {
	FAILED, SUCCESSFULL;
}
