/*
 * Callback for level statistics requests; on success the result is cast to LevelStatsResponseDTO.
 */
package de.allania.game;

import app.net.client.HttpRequestException;
import app.net.client.ResponseCallback;
import de.allania.dto.LevelStatsResponseDTO;

class LevelStatsHandler extends ResponseCallback {
	LevelStatsHandler(LevelStatsTracker tracker) {}

	@Override
	public void onCancelled() {

	}

	@Override
	public void onFailure(HttpRequestException e) {
	}

	@Override
	public void onSuccess(Object o) {
		LevelStatsResponseDTO response = (LevelStatsResponseDTO)o;
	}
}
