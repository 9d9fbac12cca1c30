/*
 * Two-valued outcome: SUCCESS or FAIL.
 */
package de.valdelio.dto;

public enum Status {

    SUCCESS, FAIL

}
