/*
 * Sort direction for a list request: ascending, descending or none.
 */
package de.valdelio.dto.list;

public enum Order {

	ASC, DESC, NONE

}
