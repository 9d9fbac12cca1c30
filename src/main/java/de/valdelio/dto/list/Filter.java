/*
 * One filter condition, a string value paired with an operation that starts out null.
 */
package de.valdelio.dto.list;

public class Filter {

	public static enum Operation {
		LIKE, EQUALS, LOWER, GREATER
	};

	public String value;
	public Operation operation = null;

}
