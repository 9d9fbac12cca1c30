/*
 * Runnable queued for playable items. It shows the game screen, records the item and its key, and
 * starts the download; the download's listener later supplies the level data.
 */
package de.allania.game;

import de.allania.KulaGame;
import de.allania.menu.UserEpisodeItem;
import de.fentavel.ui.list.ItemList;

class OnlineLevelLoadTask implements Runnable {
	final GameScreen owner;
	final UserEpisodeItem onlineLevel;
	final ItemList list;

	OnlineLevelLoadTask(GameScreen gameScreen, UserEpisodeItem oLevel, ItemList list) {
		this.owner = gameScreen;
		this.onlineLevel = oLevel;
		this.list = list;
	}

	@Override
	public void run() {
		KulaGame.getInstance().showScreen(owner);
		// With a null item only the screen switch happens.
		if (onlineLevel == null)
			return;
		GameScreen.assignLevel(owner, onlineLevel, list);
		// The level key becomes levelKey, which onSetup passes to the saver.
		owner.levelKey = onlineLevel.getKey();
		GameScreen.downloadLevel(owner, onlineLevel);

	}
}
