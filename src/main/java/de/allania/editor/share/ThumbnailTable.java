/*
 * Lists one tappable 64-unit thumbnail per registered environment, one per row. Tapping a
 * thumbnail sends that environment's name as an action to the editor toolbar. Earth and wormhole
 * are listed only if the matching editor item is owned.
 */
package de.allania.editor.share;

import app.input.TapListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import de.allania.GameAssets;
import de.allania.economy.GameDatabase;
import de.allania.scene.EnvironmentRegistry;

public abstract class ThumbnailTable extends Table {
	public ThumbnailTable(Skin skin) {
		EnvironmentRegistry environmentRegistry = EnvironmentRegistry.getInstance();
		GameAssets.getInstance().finishLoading();

		for (String name : environmentRegistry.getNames()) {
			// nur überspringen, wenn nicht editierbar, sonst anzeigen
			boolean earth = "earth".equals(name);
			boolean wormhole = "wormhole".equals(name);
			// Every other environment name is always listed; only these two depend on ownership.
			if ((wormhole && !GameDatabase.getInstance().getData().isSingleItemOwned("editorWormhole"))
					|| (earth && !GameDatabase.getInstance().getData().isSingleItemOwned("editorEarth"))) {
				continue;
			}
			Actor picture = new Image(skin.getDrawable("thumb-" + name));
			// The handler casts this table to EnvironmentPicker, so any other subclass would fail
			// at tap time.
			picture.addListener(new TapListener() {
				public void onTap() {
					((EnvironmentPicker) ThumbnailTable.this).toolbar.dispatchAction(name);
				}
			});
			add(picture).size(64f).pad(4);
			row();
		}
	}
}
