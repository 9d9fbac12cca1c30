/*
 * Runnable queued by openLocalLevel and posted from renderFrame. It shows the game screen, records
 * the item and its level id as levelKey, then reads the item's level file from the episode zip in
 * the internal files into levelData. levelData becomes the pending level.
 */
package de.allania.game;

import com.badlogic.gdx.Gdx;

import de.allania.GameUtils;
import de.allania.KulaGame;
import de.allania.menu.LocalLevelItem;
import de.fentavel.ui.list.ItemList;

import java.io.FileNotFoundException;
import java.io.IOException;

class LevelLoadTask implements Runnable {

	final GameScreen owner;
	final LocalLevelItem level;
	final ItemList list;

	LevelLoadTask(GameScreen gameScreen, LocalLevelItem item, ItemList list) {
		this.owner = gameScreen;
		this.level = item;
		this.list = list;
	}

	@Override
	public void run() {
		KulaGame.getInstance().showScreen(owner);
		LocalLevelItem localItem = this.level;
		// With a null item only the screen switch happens.
		if (localItem == null)
			return;
		GameScreen.assignLevel(owner, localItem, list);
		// Set before loading so that onSetup can save under this key.
		owner.levelKey = this.level.getLevelId();
		try {
			// On an IOException, or when the zip has no such entry, only the error is shown; no
			// pending level is set.
			owner.levelData = GameUtils.extractZipEntry(Gdx.files.internal(this.level.getEpisodePath()), this.level.getLevelFile());
			if (owner.levelData == null)
				throw new FileNotFoundException(this.level.getLevelFile());
			owner.setPendingLevel(owner.levelData);
		} catch (IOException e) {
			GameScreen.showLevelError(owner);
		}
	}
}
