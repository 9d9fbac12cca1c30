package de.allania.records;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import de.fentavel.ui.list.ItemList;
import de.fentavel.ui.list.ListItem;
import de.valdelio.dto.list.Order;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Loads a JSON file of records into this list through RecordListSerializer; the record count is
 * stored and returned as the number of records.
 */
public abstract class RecordListLoader<T extends ListItem> extends ItemList<T> {

	private long numRecords;
	private LinkedList<String> fieldNames=new LinkedList<String>();
	private FileHandle file;
	
	public RecordListLoader(FileHandle file) {
		this.file=file;
	}
	
	@Override
	public Long getNumRecords() {
		return numRecords;
	}

	@Override
	public long fetchItems(LinkedList<T> loadedItems) {
		return 0;
	}

	@Override
	public void applySort(HashMap<String, Order> sortFields) {
		// TODO do we support sorting here?
	}

	/**
	 * Field names must be added before load, since the serializer reads this same list.
	 */
	public void addFieldNames(String...strings) {
		for (String string : strings) {
			fieldNames.add(string);
		}
	}
	
	/**
	 * The serializer fills this instance in place, so items come from getItem and only the listed
	 * field names are copied.
	 */
	public void load() {
		Json json=new Json();
		json.setSerializer(RecordListLoader.class, new RecordListSerializer(this,fieldNames));
		json.fromJson(RecordListLoader.class, file);
	}
	public void setNumRecords(long numRecords) {
		this.numRecords=numRecords;
	}
	
	
}
