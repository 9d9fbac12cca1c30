/*
 * Lists the files of one directory whose names end with the extension, as list items. loadFiles
 * walks the directory, fills one item per match with its file and base name, marks it selected and
 * adds it. It then stores the match count in itemCount, which feeds getNumRecords and the active
 * key that listeners read as a row count. fetchItems returns 0 and sorting does nothing, so
 * loadFiles is the only way to fill this list.
 */
package de.fentavel.ui.list;

import com.badlogic.gdx.files.FileHandle;

import de.valdelio.dto.list.Order;

import java.util.HashMap;
import java.util.LinkedList;

public abstract class FileListModel<T extends ListItem> extends ItemList<T> {

	protected long itemCount;

	private FileHandle directory;
	private String extension;

	public FileListModel(FileHandle dir, String ext, boolean createDir) {
		this.directory = dir;
		this.extension = ext;

		// A missing directory is created only when the caller asks for it.
		if (createDir && !dir.exists()) {
			dir.mkdirs();
		}
	}

	@Override
	public Long getNumRecords() {
		return itemCount;
	}

	@Override
	public long fetchItems(LinkedList<T> target) {
		return 0;
	}

	@Override
	public void clearItems(boolean complete) {
		// A complete clear resets the count before it is published, so listeners see 0 rows. A
		// partial clear republishes the count unchanged.
		if (complete) {
			itemCount = 0;
		}

		setActiveKey(itemCount);
		super.clearItems(complete);
	}

	@Override
	public void applySort(HashMap<String, Order> newOrders) {
	}

	public void loadFiles() {
		if (!directory.isDirectory()) {
			System.out.println("WARN " + directory.path() + " is no directory.");
		}

		FileHandle[] files = directory.list();

		long index = 0;
		for (FileHandle file : files) {
			// The suffix match is case-sensitive. index counts only matching files, so the ids run
			// 0 to n-1 with no gaps.
			if (file.name().endsWith(extension)) {
				T item = getItem(index);
				fillItem(item, file);
				item.setSelected(true);
				addItem(item);
				index++;
			}
		}

		itemCount = index;
		setActiveKey(index);
	}

	/**
	 * title and levelId both hold the name without its extension, so "forest.lvl" gives "forest"
	 * for both.
	 */
	protected void fillItem(ListItem item, FileHandle file) {
		item.setValue("file", file);
		item.setValue("title", file.nameWithoutExtension());
		item.setValue("levelId", file.nameWithoutExtension());
	}
}
