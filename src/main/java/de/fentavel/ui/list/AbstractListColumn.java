/*
 * Describes one list column: it sizes the column's body and header cells and builds a tappable
 * header of a title label and a sort icon. A tap cycles the order from none to ascending to
 * descending and back to none, updates the icon and then tells each registered order listener.
 * Icon and title changes show only after createHeaderActor has run, since refreshTitle does
 * nothing until the label exists.
 */
package de.fentavel.ui.list;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.input.TapListener;

import de.valdelio.dto.list.Order;

import java.util.LinkedList;

public abstract class AbstractListColumn implements ListColumn {
	private String title;
	private float width;
	private String key;
	private ListViewStyle style;
	private Order order;
	/**
	 * Created with the header, so it stays null until createHeaderActor runs and order changes
	 * before that only change the stored value.
	 */
	private Image sortIcon;
	private Label titleLabel;
	private boolean sortable = true;
	private boolean clickable = true;
	private LinkedList<OrderListener> sortListeners = new LinkedList<OrderListener>();
	private boolean expanding = false;

	public AbstractListColumn(String key, String title, float width) {
		this.key = key;
		this.title = title;
		this.width = width;
		order = Order.NONE;
	}

	public AbstractListColumn(String key, String title, float width, boolean expanding) {
		this(key, title, width);
		this.expanding = expanding;
	}

	@Override
	public void configureCell(Cell cell) {
		// An expanding column takes the row's leftover width and ignores the fixed width; the
		// others get exactly width.
		if (expanding) {
			cell.expandX().fillX().left();
		} else {
			cell.width(width).left();
		}
	}

	@Override
	public void configureHeaderCell(Cell cell) {
		if (expanding) {
			cell.expandX().fillX().left();
		} else {
			cell.width(width).left();
		}
	}

	private void refreshTitle() {
		if (titleLabel == null) {
			return;
		}
		if (sortable) {
			if (sortIcon != null) {
				if (Order.ASC.equals(order)) {
					sortIcon.setDrawable(style.sortAsc);
					sortIcon.setVisible(true);
				} else if (Order.DESC.equals(order)) {
					sortIcon.setDrawable(style.sortDesc);
					sortIcon.setVisible(true);
				} else {
					sortIcon.setVisible(false);
				}
			}
		}
		titleLabel.setText(title);
	}

	@Override
	public Actor createHeaderActor(Skin skin) {
		style = skin.get(ListViewStyle.class);
		titleLabel = new Label(title, style.titleStyle);
		// On this first call sortIcon is still null, because the image is made below, so only the
		// label text is set.
		refreshTitle();

		Table table = new Table();
		table.setTouchable(Touchable.enabled);
		table.addListener(new TapListener() {
			@Override
			public void onTap() {
				toggleOrder();
			}
		});
		table.setBackground(style.titleBackground);
		table.add(titleLabel).expandX().fillX();
		table.add(sortIcon = new Image());
		return table;
	}

	protected void toggleOrder() {
		if (!sortable || !clickable) {
			return;
		}
		if (Order.ASC.equals(order)) {
			setOrder(Order.DESC);
		} else if (Order.DESC.equals(order)) {
			setOrder(Order.NONE);
		} else if (Order.NONE.equals(order)) {
			setOrder(Order.ASC);
		}
		// The order is set first, so listeners read the new value and the icon already shows it;
		// calling setOrder directly notifies nobody.
		for (OrderListener listener : sortListeners) {
			listener.onOrderChanged(order);
		}
	}

	@Override
	public void setOrderListener(OrderListener sortListener) {
		// Adds rather than replaces, so every listener passed in is notified, and one added twice
		// is notified twice.
		sortListeners.add(sortListener);
	}

	@Override
	public void setOrder(Order order) {
		// A null order throws a NullPointerException here; an unchanged order skips the icon
		// refresh.
		if (order.equals(this.order)) {
			return;
		}
		this.order = order;
		refreshTitle();
	}

	@Override
	public Order getOrder() {
		return order;
	}

	@Override
	public String getFieldName() {
		return key;
	}
}
