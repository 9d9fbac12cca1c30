package de.allania.records;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import de.fentavel.ui.list.ListItem;

import java.util.LinkedList;

/**
 * Reads the "records" array, copies each configured field into the owner's item at the same index
 * and marks every item selected.
 */
public class RecordListSerializer implements Json.Serializer{

	private RecordListLoader owner;
	private LinkedList<String> fieldNames;

	@Override
	public void write(Json json, Object object, Class knownType) {
	}

	@Override
	public Object read(Json json, JsonValue data, Class type) {
		LinkedList records=json.readValue("records", LinkedList.class, data);
		// The owner keeps the record count, which getNumRecords reports.
		owner.setNumRecords(records.size());
		long i=0;
		// Each entry is read by getString per field, so a missing field reaches setValue as null.
		for (JsonValue entry : (LinkedList<JsonValue>) records) {
			ListItem item=owner.getItem(i);
			for (String field : fieldNames) {
				item.setValue(field,entry.getString(field, null));
			}
			item.setSelected(true);
			i++;
		}
		return owner;
	}

	public RecordListSerializer(RecordListLoader owner, LinkedList<String> fieldNames) {
		super();
		this.owner = owner;
		this.fieldNames = fieldNames;
	}

}
