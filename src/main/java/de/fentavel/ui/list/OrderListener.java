/*
 * Callback that receives a column's new sort order. ListView installs one for each column.
 */
package de.fentavel.ui.list;

import de.valdelio.dto.list.Order;

public interface OrderListener {

	public void onOrderChanged(Order order);
}
