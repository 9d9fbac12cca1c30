/*
 * Loads list items from a server by posting list requests to /json/ plus the list path. While a
 * request runs the loading flag is set and fetchItems parks further items in changedItems; a
 * successful response fills the items, stores the record count and sends one follow-up request for
 * whatever is still parked. After a failure or cancellation the flag stays set until a ReloadTask
 * clears it three seconds later.
 */
package de.fentavel.ui.list;

import com.badlogic.gdx.utils.Timer;

import app.net.client.HttpRequestException;
import app.net.client.ResponseCallback;
import app.net.client.SessionHttpClient;
import app.util.ValueUtil;

import de.valdelio.dto.list.ListRequestDTO;
import de.valdelio.dto.list.ListResponseDTO;
import de.valdelio.dto.list.Order;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class RemoteItemList<T extends ListItem> extends ItemList<T> {
	private SessionHttpClient requestService;
	private String listPath;
	private Long numRecords = 0L;
	boolean loading;
	private HashMap<Long, T> changedItems = new HashMap<Long, T>();
	private String loadingText = "loading ...";
	private HashMap<String, Order> sortMap;
	private int pageSize = 10;
	private HashMap<String, String> extraParams;
	private int minSpan = 1;
	private ResponseCallback<ListResponseDTO> activeRequest;

	public RemoteItemList(SessionHttpClient request, String path) {
		requestService = request;
		listPath = path;
	}

	@Override
	public long fetchItems(LinkedList<T> items) {
		Long ret;
		for (T item : items) {
			updateItem(item);
		}
		if (!loading) {
			ret = requestRange(items);
		} else {
			for (T item : items) {
				changedItems.put(item.getId(), item);
			}
			// Parked items go out with the follow-up request after the running response.
			ret = numRecords;
		}
		return ret;
	}

	/**
	 * Takes the local minimum and maximum of the given items and sends a request to the server to load all items
	 * in that range, spanning at least minSpan items.
	 */
	private Long requestRange(Collection<T> items) {
		Long min = 100000000L;
		Long max = -1L;
		Long itemKey;
		for (T listItem : items) {
			itemKey = listItem.getId();
			if (min > itemKey) {
				min = itemKey;
			}
			if (max < itemKey) {
				max = itemKey;
			}
		}
		// Example: ids 4, 5 and 7 with minSpan 5 give min 4 and max 7; the span of 3 is below 4,
		// so max becomes 8 and ids 4 to 8 are requested. A minSpan of 1 never widens the range.
		if (max - min < (minSpan - 1)) {
			max = min + (minSpan - 1);
		}
		final ListRequestDTO listRequest = new ListRequestDTO();
		listRequest.from = min;
		listRequest.to = max;
		listRequest.sortMap = sortMap;
		listRequest.filterMap = null;
		listRequest.params = extraParams;
		sendRequest(listRequest);
		return numRecords;
	}

	private void sendRequest(ListRequestDTO listRequest) {
		// Set before posting so fetchItems parks items instead of sending overlapping requests;
		// the callback is kept so applySort can cancel it.
		loading = true;
		fireLoadStart();
		activeRequest = new ResponseCallback<ListResponseDTO>() {
			@Override
			public void onSuccess(ListResponseDTO responseDto) {
				applyResponse(RemoteItemList.this, responseDto);
				loading = false;
				activeRequest = null;
				// Items parked during the request start a follow-up request, which becomes the active
				// one; the load ends when no follow-up is needed.
				if (!changedItems.isEmpty()) {
					// new data while loading
					requestRange(changedItems.values());
					changedItems.clear();
				} else {
					fireLoadEnd();
				}
			}

			@Override
			public void onFailure(HttpRequestException e) {
				fireLoadEnd();
				// Loading stays true here, so items fetched during the next three seconds are
				// parked until ReloadTask clears the flag.
				Timer.instance().scheduleTask(new ReloadTask(RemoteItemList.this), 3);
				activeRequest = null;
				fireLoadError(e);
			}

			@Override
			public void onCancelled() {
				fireLoadEnd();
				Timer.instance().scheduleTask(new ReloadTask(RemoteItemList.this), 3);
				activeRequest = null;
			}
		};
		requestService.post(
				listRequest,
				ValueUtil.newBuilder("/json/").append(listPath).toString(),
				activeRequest,
				ListResponseDTO.class);
	}

	public void reload() {
		final ListRequestDTO listRequest = new ListRequestDTO();
		listRequest.from = 0L;
		listRequest.to = pageSize;
		listRequest.sortMap = sortMap;
		listRequest.filterMap = null;
		listRequest.params = extraParams;
		sendRequest(listRequest);
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setMinSpan(int minSpan) {
		this.minSpan = minSpan;
	}

	/**
	 * Stores the record count and fills the rows of the response into the list items.
	 */
	static void applyResponse(RemoteItemList list, ListResponseDTO response) {
		if (response == null) {
			return;
		}
		list.numRecords = response.numRecords;
		// The record count doubles as the active key, which is how a SlotListPagePanel learns to
		// recount its pages.
		list.setActiveKey(response.numRecords);
		for (Map.Entry<String, LinkedList<Object>> entry : response.data.entrySet()) {
			Long index = Long.parseLong(entry.getKey());
			// Ids answered by this response leave the parked set, so the follow-up request does
			// not ask for them again.
			if (!list.changedItems.isEmpty() && list.changedItems.containsKey(index)) {
				list.changedItems.remove(index);
			}
			ListItem element = list.getItem(index);
			int i = 0;
			for (Object item : entry.getValue()) {
				if (item instanceof Float) {
					Float f = (Float) item;
					// Whole floats become longs, e.g. 3.0f turns into 3 while 2.5f stays a Float;
					// each value is paired with the field name at the same position in
					// response.items.
					if (f % 1 == 0) {
						item = f.longValue();
					}
				}
				element.setValue(response.items.get(i), item);
				i++;
			}
			element.setSelected(true);
			list.updateItem(element);
		}
	}

	public void setParams(HashMap<String, String> params) {
		extraParams = params;
	}

	@Override
	public void applySort(HashMap<String, Order> map) {
		sortMap = map;
		// With no cached items only the sort is stored, to be sent with the next request.
		if (!hasItems()) {
			return;
		}
		if (activeRequest != null) {
			activeRequest.cancel();
		}
		// Cleared so the reload below is sent at once, and stale parked items are dropped.
		loading = false;
		changedItems.clear();
		super.clearItems(false);
		reload();
	}

	@Override
	public Long getNumRecords() {
		return numRecords;
	}
}
