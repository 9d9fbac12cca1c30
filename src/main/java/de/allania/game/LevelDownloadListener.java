/*
 * Handles the response of the download started by GameScreen.downloadLevel. On status 200 it takes
 * the map.json entry from the zip body and hands it to the screen on the render thread. A 404
 * shows a not-found dialog; any other status, an extraction exception, a failure or a cancellation
 * shows the load error. Every path clears the screen's loading flag.
 */
package de.allania.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;

import app.lang.Localization;
import de.allania.GameUtils;
import de.allania.KulaGame;

import java.io.InputStream;

class LevelDownloadListener implements Net.HttpResponseListener {
	final GameScreen owner;

	LevelDownloadListener(GameScreen gameScreen) {
		this.owner = gameScreen;
	}

	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse) {
		int code = httpResponse.getStatus().getStatusCode();
		if (code == HttpStatus.SC_OK) {
			try {
				InputStream fileData = GameUtils.extractZipEntry(httpResponse.getResultAsStream(), "map.json");
				// Extraction runs in the response callback; clearing loading and setting the
				// pending level are posted to the render thread.
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						owner.loading = false;
						owner.setPendingLevel(fileData);

					}
				});

			} catch (Exception e) {
				owner.loading = false;
				GameScreen.showLevelError(owner);
				return;
			}
		} else if (code == HttpStatus.SC_NOT_FOUND) {
			owner.loading = false;
			KulaGame.getInstance().showDialog(Localization.translate("msg.error.title"),
					Localization.translate("msg.error.levelNotFound"), 5f);

		} else {
			owner.loading = false;
			GameScreen.showLevelError(owner);
		}
	}

	@Override
	public void failed(Throwable t) {
		owner.loading = false;
		GameScreen.showLevelError(owner);
	}

	@Override
	public void cancelled() {
		owner.loading = false;
		GameScreen.showLevelError(owner);
	}
}
