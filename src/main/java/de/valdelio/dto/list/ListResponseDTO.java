package de.valdelio.dto.list;

import java.util.HashMap;
import java.util.LinkedList;

public class ListResponseDTO {

	//Requested data, each item is a unique key
	public LinkedList<String> items = new LinkedList<String>();

	//Map which binds actual data to a key
	public HashMap<String, LinkedList<Object>> data = new HashMap<String, LinkedList<Object>>();

	//Number of total stored items
	public long numRecords = 0;

}
