/*
 * Forms one table row of a ListView. It keeps its cell actors in the order they were added, so
 * index i matches column i, and it holds the item it is currently bound to.
 */
package de.fentavel.ui.list;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.LinkedList;

public class ListRow<T extends ListItem> extends Table {

	private T item;
	private LinkedList<Actor> cells = new LinkedList<>();

	public ListRow() {
		// The row must be touchable for ListView's tap listener to receive input.
		setTouchable(Touchable.enabled);
	}

	public Cell<Actor> addCell(Actor actor) {
		cells.add(actor);
		return add(actor);
	}

	/**
	 * index is a column position. An index past the number of added cells throws.
	 */
	public Actor getCell(int index) {
		return cells.get(index);
	}

	public T getItem() {
		return item;
	}

	public boolean hasItem() {
		return item != null;
	}

	public void setItem(T item) {
		this.item = item;
	}
}
