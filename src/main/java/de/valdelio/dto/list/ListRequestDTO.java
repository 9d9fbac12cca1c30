/*
 * Plain data holder for a list request: filters and sort orders keyed by String, extra params, a
 * from and to range, and a lengthOnly flag.
 */
package de.valdelio.dto.list;

import java.util.HashMap;

public class ListRequestDTO {

	public HashMap<String, Filter> filterMap;
	public HashMap<String, Order> sortMap;
	public HashMap<String, String> params;
	public boolean lengthOnly;
	public long from;
	public long to;

}
