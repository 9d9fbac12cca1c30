/*
 * Links one column to its ListView, so that a change in that column's order resets every other
 * column to NONE and re-sorts the data source.
 */
package de.fentavel.ui.list;

import de.valdelio.dto.list.Order;

class ColumnOrderListener implements OrderListener {

	final ListView list;
	final ListColumn column;

	ColumnOrderListener(ListView list, ListColumn column) {
		this.list = list;
		this.column = column;
	}

	@Override
	public void onOrderChanged(Order order) {
		ListView.clearOtherSorts(list, column, order);
	}
}
