/*
 * Shows an ItemList as pages of slot grids inside a PageScroller, with a loading spinner and an
 * error label driven by the list's load events. Only two SlotList objects exist: getPageActor
 * hands them out in turn and moves each to the requested page, so consecutive calls get different
 * lists. The page count is recomputed whenever the list's active key changes and is passed on to
 * the pager.
 */
package de.fentavel.ui.page;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import app.lang.LocalizedException;

import de.fentavel.ui.list.ItemList;
import de.fentavel.ui.list.ItemListListener;
import de.fentavel.ui.list.ListItem;
import de.fentavel.ui.slotlist.SlotFactory;
import de.fentavel.ui.slotlist.SlotItem;
import de.fentavel.ui.slotlist.SlotList;
import de.fentavel.ui.slotlist.SlotListener;

import java.util.LinkedList;

public class SlotListPagePanel<T extends ListItem> extends Table implements PageHost, ItemListListener {
	private Image loadingSpinner;
	private float spinAngle = 0;
	private Label messageLabel;
	private PageScroller pager;
	private int pageCount;
	private ItemList<T> items;
	private int rowCount;
	private int columnCount;
	private boolean vertical;
	private Skin skin;
	private SlotFactory<T> slotSource;
	private LinkedList<SlotListener<T>> slotEntries = new LinkedList<SlotListener<T>>();
	private SlotList<T> primarySlots;
	private SlotList<T> secondarySlots;
	/**
	 * The list handed out last; null until the first page is built and again after the list is
	 * cleared.
	 */
	private SlotList<T> activeSlots;
	private SlotListStyle style;

	public SlotListPagePanel(Skin skin,
			ItemList<T> items,
			int rowCount,
			int columnCount,
			boolean vertical,
			SlotFactory<T> slotSource) {
		style = skin.get(SlotListStyle.class);
		this.skin = skin;
		this.items = items;
		this.rowCount = rowCount;
		this.columnCount = columnCount;
		this.vertical = vertical;
		this.slotSource = slotSource;
		loadingSpinner = new Image(style.loadingImage);
		loadingSpinner.setOrigin(Align.center);
		loadingSpinner.setVisible(false);
		// The label stays hidden until a load error replaces its text.
		messageLabel = new Label("huhu", skin);
		messageLabel.setAlignment(Align.center);
		messageLabel.setWrap(true);
		messageLabel.setVisible(false);
		// A plain child outside the table layout, placed by validate; the spinner, added after the
		// pager, is drawn over it.
		addActor(messageLabel);
		// Registered before the pager is built so count changes reach updatePageCount.
		items.addListener(this);
		pager = new PageScroller(skin, this, true);
		add(pager).fill().expand();
		// The pager must exist here, since updatePageCount sets its page count.
		updatePageCount();
		addActor(loadingSpinner);
	}

	private void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		// The page count is also given to the pager.
		pager.setPageCount(pageCount);
	}

	/**
	 * Both values read the record count, so the formula gives ceil(n / perPage) pages, e.g. 25
	 * records at 3x3 give 3 pages and 9 give 1; no records give one empty page. A list that shows
	 * all slots gets floor(n / perPage) + 1, so an empty slot to tap always follows its records.
	 * Zero columns or rows divide by zero.
	 */
	private void updatePageCount() {
		long numRecords = items.getNumRecords();
		long firstRecordNumber = items.getNumRecords();
		int itemsPerPage = rowCount * columnCount;
		int numPages = (int) ((numRecords - (firstRecordNumber % itemsPerPage))) / itemsPerPage;
		setPageCount(numPages + (vertical || numPages == 0 || firstRecordNumber % itemsPerPage != 0 ? 1 : 0));
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// spinAngle counts seconds, so the spinner turns one full circle per second.
		spinAngle += delta;
		loadingSpinner.setRotation(-360 * spinAngle);
	}

	@Override
	public void onActiveKeyChanged(Long firstRecordNumber) {
		// The key itself is not used; the count is read back from the list.
		updatePageCount();
	}

	@Override
	public void onLoadEnd() {
		loadingSpinner.setVisible(false);
	}

	public void dispose() {
		if (primarySlots != null) {
			primarySlots.dispose();
		}
		if (secondarySlots != null) {
			secondarySlots.dispose();
		}
	}

	@Override
	public void onItemUpdated(Object listItem) {}

	@Override
	public void onSelectionChanged() {}

	@Override
	public void onItemAdded(Object listItem) {}

	@Override
	public void onLoadError(LocalizedException e) {
		loadingSpinner.setVisible(false);
		messageLabel.setVisible(true);
		messageLabel.setText(e.getTranslatedMessage());
	}

	@Override
	public void onLoadStart() {
		loadingSpinner.setVisible(true);
		messageLabel.setVisible(false);
	}

	@Override
	public void onClear(boolean cached) {
		// With no list marked active, the next getPageActor call starts again with the primary
		// list.
		activeSlots = null;
	}

	public void addSlotEntry(SlotListener<T> entry) {
		// Kept so a list created later receives it through setListeners; lists that already exist
		// get it directly.
		slotEntries.add(entry);
		if (primarySlots != null) {
			primarySlots.addTapListener(entry);
		}
		if (secondarySlots != null) {
			secondarySlots.addTapListener(entry);
		}
	}

	public int getPageCount() {
		return pageCount;
	}

	public Actor getPageActor(int pageIndex) {
		// Trace: the first call builds the primary list, the second builds the secondary one, the
		// third returns the primary list again, each moved to the requested page.
		if (primarySlots == null) {
			primarySlots = new SlotList<T>(skin, items, rowCount, columnCount, vertical, slotSource);
			primarySlots.setListeners(slotEntries);
			primarySlots.setOffset(pageIndex);
			return activeSlots = primarySlots;
		} else {
			if (primarySlots == activeSlots) {
				if (secondarySlots == null) {
					secondarySlots = new SlotList<T>(skin, items, rowCount, columnCount, vertical, slotSource);
					secondarySlots.setListeners(slotEntries);
				}
				activeSlots = secondarySlots;
				activeSlots.setOffset(pageIndex);
				return secondarySlots;
			} else {
				activeSlots = primarySlots;
				activeSlots.setOffset(pageIndex);
				return primarySlots;
			}
		}
	}

	public LinkedList<SlotItem<T>> getAllSlots() {
		// Slots of the primary list come first; the result is empty until a page has been built.
		LinkedList<SlotItem<T>> allSlots = new LinkedList<SlotItem<T>>();
		if (primarySlots != null) {
			for (SlotItem<T> slotItem : primarySlots.getSlots()) {
				allSlots.add(slotItem);
			}
		}
		if (secondarySlots != null) {
			for (SlotItem<T> slotItem : secondarySlots.getSlots()) {
				allSlots.add(slotItem);
			}
		}
		return allSlots;
	}

	public void scrollToPage(int index) {
		// Moves the pager without animation; its pages are rebuilt on its next validate if the
		// whole page changed.
		pager.setPosition(index);
	}

	public void refreshSlots() {
		if (primarySlots != null) {
			primarySlots.updateSlots();
		}
		if (secondarySlots != null) {
			secondarySlots.updateSlots();
		}
	}

	@Override
	public void validate() {
		super.validate();
		// Centers the spinner and spans the message across the top edge, since these children are
		// not table cells.
		loadingSpinner.setPosition(
				getWidth() / 2 - loadingSpinner.getWidth() / 2,
				getHeight() / 2 - loadingSpinner.getHeight() / 2);
		messageLabel.setWidth(getWidth());
		messageLabel.setPosition(0, getHeight() - messageLabel.getHeight());
	}

	/**
	 * Read from the skin by class in the constructor; loadingImage is the spinner's drawable.
	 */
	public static class SlotListStyle {
		Drawable loadingImage;
	}
}
