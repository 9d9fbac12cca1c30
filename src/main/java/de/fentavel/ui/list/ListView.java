/*
 * Shows a virtualized table. It creates only as many ListRow objects as the height holds plus one,
 * then moves and rebinds them as the scroll changes instead of making one row per item. The
 * ItemList drives it through listener callbacks: the active key sets rowCount, item add or update
 * rebinds the matching row, and selection changes rebind the visible rows. validate watches
 * height, scroll and width, and runs the row rebuild, the reposition or the width pass. Row cell
 * widths are copied from the header cells. Sorting flows from a column's listener through
 * clearOtherSorts to applySort.
 */
package de.fentavel.ui.list;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import app.lang.LocalizedException;
import de.valdelio.dto.list.Order;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ListView<T extends ListItem> extends Table implements ItemListListener {

	private float previousHeight;
	private float contentHeight;
	private LinkedList<ListRow<T>> rows = new LinkedList<>();
	private LinkedList<ListColumn> columns = new LinkedList<>();
	private float previousWidth = 0;
	private float previousScrollY = 0;
	private float rowHeight = 32f;
	/**
	 * Item index bound to the first row. -1 means no valid window, so the next pass rebinds every
	 * row.
	 */
	private Long firstRow = -1L;
	/**
	 * Number of items, taken from the data source's active key.
	 */
	private long rowCount = 0L;
	private boolean singleSelect = true;
	private LinkedList<VoidCallback> updatables = new LinkedList<>();
	/**
	 * Seconds accumulated since creation, used to spin the loading icon.
	 */
	private float rotation = 0f;

	private ListViewStyle style;
	private Image loadingIcon;
	private ItemList<T> dataSource;
	private Group rowGroup;
	private Table headerTable;
	private ScrollPane scrollPane;
	private Skin skin;
	/**
	 * Rows are narrowed by this width because the vertical scrollbar never fades.
	 */
	private float scrollbarWidth;
	private Label messageLabel;

	public ListView(Skin skin, ItemList<T> dataSource, ListColumn... columns) {

		this.skin = skin;
		this.dataSource = dataSource;

		style = skin.get(ListViewStyle.class);

		loadingIcon = new Image(style.loadingImage);
		loadingIcon.setOrigin(Align.center);
		loadingIcon.setVisible(false);

		rowHeight = style.rowHeight;
		dataSource.addListener(this);
		setSize(getPrefWidth(), getPrefHeight());

		headerTable = new Table(skin);
		Cell titleCell = add(headerTable).left().expandX().fillX();
		if (style.showColumTitle == false) {
			titleCell.height(0);
			headerTable.setVisible(false);
		}
		row();

		rowGroup = new Group();
		scrollPane = new ScrollPane(rowGroup, style.scrollStyle);

		scrollbarWidth = style.scrollStyle.vScrollKnob.getMinWidth() + 1;
		scrollPane.setFadeScrollBars(false);
		scrollPane.setScrollingDisabled(true, false);
		add(scrollPane).expand().fill();
		layout();
		addActor(loadingIcon);

		// The initial text is replaced in onLoadError before the label is shown.
		messageLabel = new Label("huhu", skin);
		messageLabel.setAlignment(Align.center);
		messageLabel.setWrap(true);
		messageLabel.setVisible(false);
		addActor(messageLabel);

		for (ListColumn column : columns) {
			// Header cells are added in column order. layoutRowCells later reads their widths by
			// the same index.
			Cell cell = headerTable.add().fill();
			cell.setActor(column.createHeaderActor(this.skin));
			column.configureHeaderCell(cell);
			this.columns.add(column);
			column.setOrderListener(new ColumnOrderListener(this, column));
		}

		// Takes the initial record count once the columns exist, so rows created now get their
		// cells.
		onActiveKeyChanged(dataSource.getNumRecords());
		refreshVisibleRows();
		scrollPane.layout();

		this.dataSource.applySort(getOrders());
	}

	static void clearOtherSorts(ListView list, ListColumn sortCol, Order order) {
		for (ListColumn column : (LinkedList<ListColumn>) list.columns) {
			if (column != sortCol) {
				column.setOrder(Order.NONE);
			}
		}

		list.dataSource.applySort(list.getOrders());
	}

	private void updateRows(float height) {
		contentHeight = height - headerTable.getHeight();

		// Example: a height of 200 with rowHeight 32 gives 6 full rows plus 1, so 7 rows minus
		// those that already exist. Rows are only added, never removed.
		int needed = (int) ((height - height % rowHeight) / rowHeight) + 1 - rows.size();

		// The group is at least as tall as the content area. Otherwise it is rowCount times
		// rowHeight, for example 100 items at 32 gives 3200.
		if (rowCount * rowHeight < contentHeight) {
			rowGroup.setHeight(contentHeight);
		} else {
			rowGroup.setHeight(rowCount * rowHeight);
		}

		if (needed > 0) {
			for (int i = 0; i < needed; i++) {
				ListRow<T> row = new ListRow<T>();
				row.addListener(new ActorGestureListener() {
					@Override
					public void tap(InputEvent ev, float tx, float ty, int tc, int b) {
						ListView.this.onRowTapped(row);
					}
				});

				for (ListColumn column : columns) {
					Cell cell = row.addCell(column.createActor(skin));
					column.configureCell(cell);
				}
				row.layout();

				rows.add(row);
				rowGroup.addActor(row);

				row.setHeight(rowHeight);
				row.setWidth(previousWidth);
				row.layout();
				layoutRowCells(row);
			}
		}

		scrollPane.layout();

		firstRow = -1L;

		refreshVisibleRows();
	}

	@Override
	public void onItemAdded(Object item) {
		onItemUpdated(item);
	}

	@Override
	public void onItemUpdated(Object item) {
		ListItem listItem = (ListItem) item;
		ListRow<T> viewRow = null;

		// The id maps to a row slot by subtracting firstRow. For example, with firstRow 10 and 7
		// rows, id 12 goes to row 2 and id 17 is ignored.
		if ((listItem.getId() >= firstRow) && (listItem.getId() < (firstRow + rows.size()))) {
			viewRow = rows.get((int) (listItem.getId() - firstRow));
		}

		if (viewRow != null) {
			bindRow(viewRow, (T) listItem);
		}
	}

	@Override
	public void onSelectionChanged() {
		// Rebinding refreshes each visible row's background and actors from the new highlight
		// state. The registered callbacks run afterwards.
		for (ListRow<T> row : rows) {
			if (row.isVisible() && row.getItem() != null) {
				bindRow(row, row.getItem());
			}
		}

		for (VoidCallback cb : updatables) {
			cb.onComplete();
		}
	}

	@Override
	public void onClear(boolean complete) {
		if (complete) {
			scrollPane.setScrollY(0);
		}

		dataSource.clearSelection();

		for (ListRow<T> row : rows) {
			row.setVisible(false);
		}

		// -1 makes the next visible-row pass rebind every row to the new items, also when the
		// scroll and the count stay the same.
		firstRow = -1L;
	}

	@Override
	public void validate() {
		super.validate();

		if (previousHeight != getHeight()) {
			previousHeight = getHeight();
			updateRows(getHeight());
		}

		float currentScrollY = scrollPane.getVisualScrollY();

		if (previousScrollY != currentScrollY) {
			previousScrollY = currentScrollY;
			updateVisibleRows(currentScrollY, false);
		}

		// A width change resizes every row and re-copies the header widths into its cells.
		if (previousWidth != getWidth()) {
			previousWidth = getWidth();
			float scrolledWidth = getWidth() - scrollbarWidth;

			for (ListRow<T> row : rows) {
				row.setWidth(scrolledWidth);
				layoutRowCells(row);
			}

			rowGroup.setWidth(scrolledWidth);
		}

		// Keeps the loading icon in the bottom-right corner and makes the message cover the scroll
		// pane.
		loadingIcon.setPosition(previousWidth - loadingIcon.getWidth(), 0f);
		messageLabel.setSize(scrollPane.getWidth(), scrollPane.getHeight());
	}

	private void updateVisibleRows(float currentScrollY, boolean force) {

		// A negative scroll value from overscroll is clamped to 0.
		if (currentScrollY < 0f) {
			currentScrollY = 0;
		}

		// Example: scrollY 75 with rowHeight 32 gives start 64 and a first visible item of 2.
		float start = currentScrollY - currentScrollY % rowHeight;

		long firstVisibleRow = (int) (start / rowHeight);
		boolean firstChanged = (firstRow != firstVisibleRow);
		firstRow = firstVisibleRow;

		dataSource.clearRecent();

		// rows are aligned to the top when there are fewer rows than fit into the view
		float offset = 0f;

		// Example: contentHeight 200 with 3 items of 32 gives an offset of 104. The first row then
		// sits at y 168, so its top is at 200. Scene2d's y axis points up.
		if (rowCount * rowHeight < contentHeight) {
			offset += contentHeight - rowCount * rowHeight;
		}

		for (ListRow<T> row : rows) {
			// Item k lands at (rowCount - k - 1) * rowHeight plus the offset, so item 0 is at the
			// top.
			row.setPosition(0, (rowCount * rowHeight) - start - rowHeight + offset);

			if (firstVisibleRow < rowCount) {
				row.setVisible(true);

				// A row is rebound only when the window moved, a rebind is forced, or the row has
				// no item yet.
				if (firstChanged || force || row.hasItem() == false) {
					bindRow(row, dataSource.getItem(firstVisibleRow));
				}
			} else {
				row.setVisible(false);
			}

			start += rowHeight;
			firstVisibleRow++;
		}

		dataSource.applyRecentKey();
	}

	private void refreshVisibleRows() {
		updateVisibleRows(scrollPane.getVisualScrollY(), false);
	}

	/**
	 * Walks row cells and columns in parallel. Each row cell takes the width of its header cell's
	 * actor, and the last column also loses cellRightPadding.
	 */
	private void layoutRowCells(ListRow<T> row) {
		Iterator<ListColumn> colIter = columns.iterator();
		Iterator<Cell> cellIter = row.getCells().iterator();
		int cellIndex = 0;

		while (cellIter.hasNext()) {
			Cell rowCell = cellIter.next();
			ListColumn column = colIter.next();
			column.configureCell(rowCell);

			Cell headerCell = headerTable.getCells().get(cellIndex);
			float w = headerCell.getActorWidth();

			if (!colIter.hasNext()) {
				w -= style.cellRightPadding;
			}

			rowCell.width(w);
			rowCell.left();
			cellIndex++;
		}

		row.layout();
	}

	private void bindRow(ListRow<T> row, T item) {
		row.setItem(item);
		// The highlight flag, not the selected flag, picks the _selected drawables and is passed
		// to the columns as selected. Items with odd ids use the second background.
		boolean selected = item.isHighlighted();
		boolean alternateColor = item.getId() % 2 == 1;
		Drawable bg;

		if (selected) {
			bg = alternateColor ? style.rowBackground2_selected : style.rowBackground1_selected;
		} else {
			bg = alternateColor ? style.rowBackground2 : style.rowBackground1;
		}

		row.setBackground(bg);

		int cellIndex = 0;
		for (ListColumn column : columns) {
			column.updateActor(row.getCell(cellIndex), item, selected);
			cellIndex++;
		}

		row.setVisible(true);
	}

	@Override
	public void act(float dt) {
		super.act(dt);

		rotation += dt;
		// Negative rotation, so the icon turns clockwise once per second.
		loadingIcon.setRotation(-360f * rotation);
	}

	@Override
	public void onActiveKeyChanged(Long keyChanged) {

		// An unchanged count returns early, which skips rebuilding and rebinding the rows.
		if (rowCount == keyChanged) {
			return;
		}

		rowCount = keyChanged;

		updateRows(getHeight());
		scrollPane.layout();
		refreshVisibleRows();
	}

	@Override
	public void onLoadEnd() {
		refreshVisibleRows();
		loadingIcon.setVisible(false);
		scrollPane.setVisible(true);
	}

	public void showEmpty(Object msgId) {
	}

	@Override
	public void onLoadError(LocalizedException ex) {
		messageLabel.setVisible(true);
		messageLabel.setText(ex.getTranslatedMessage());
		scrollPane.setVisible(false);
		dataSource.clearSelection();
	}

	@Override
	public void onLoadStart() {
		messageLabel.setVisible(false);
		loadingIcon.setVisible(true);
	}

	public void addUpdatable(VoidCallback updatable) {
		updatables.add(updatable);
	}

	public T getFirstItem() {
		List<T> items = dataSource.getSelectedItems();

		// Returns the first selected item in the data source's order, or null when none is
		// selected.
		return items.isEmpty() ? null : items.iterator().next();
	}

	public HashMap<String, Order> getOrders() {
		HashMap<String, Order> orders = new HashMap<>();

		for (ListColumn col : columns) {
			// Columns with NONE are left out, so the map is empty when nothing is sorted.
			if (!Order.NONE.equals(col.getOrder())) {
				orders.put(col.getFieldName(), col.getOrder());
			}
		}

		return orders;
	}

	protected void onRowTapped(ListRow<T> row) {
		T item = row.getItem();

		// In single-select mode the tapped item replaces the selection. Otherwise a tap toggles
		// the item by its highlight state.
		if (singleSelect) {
			dataSource.clearSelection();
			dataSource.selectItem(item);
		} else if (item.isHighlighted()) {
			dataSource.deselectItem(item);
		} else {
			dataSource.selectItem(item);
		}
	}
}
