package de.fentavel.ui.list;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import de.valdelio.dto.list.Order;

/**
 * Contract between ListView and one column. ListView creates and configures a header actor and
 * cell for each column, and one row actor and cell per row. It then calls updateActor each time a
 * row is bound to an item. The field name is the key used both for ListItem values and for the
 * sort map. The order and the listener carry sort changes.
 */
public interface ListColumn {

	public Actor createActor(Skin skin);

	public void configureCell(Cell cell);

	public void configureHeaderCell(Cell cell);

	public Actor createHeaderActor(Skin skin);

	public String getFieldName();

	public void updateActor(Actor actor, ListItem item, boolean selected);

	public void setOrderListener(OrderListener listener);

	public Order getOrder();

	public void setOrder(Order order);
}
