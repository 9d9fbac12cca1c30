/*
 * Clears a remote list's loading flag when run, letting later fetches request again.
 */
package de.fentavel.ui.list;

import com.badlogic.gdx.utils.Timer;

class ReloadTask extends Timer.Task {
	final RemoteItemList list;

	ReloadTask(RemoteItemList list) {
		this.list = list;
	}

	@Override
	public void run() {
		list.loading = false;
	}
}
