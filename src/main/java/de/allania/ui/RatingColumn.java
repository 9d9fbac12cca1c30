/*
 * Renders a list column as RatingBar actors. updateActor expects an actor made by createActor and
 * sets its fill from the item's float under the column key, defaulting to 0.
 */
package de.allania.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import de.fentavel.ui.list.AbstractListColumn;
import de.fentavel.ui.list.ListItem;

public class RatingColumn extends AbstractListColumn {


	private String key;

	public RatingColumn(String key, String displayName, float width) {
		super(key, displayName, width);
		this.key=key;
	}

	@Override
	public void updateActor(Actor actor, ListItem item, boolean selected) {
		RatingBar bar = (RatingBar) actor;
		bar.setProgress(item.getFloat(key, 0));
	}

	@Override
	public Actor createActor(Skin skin) {
		return new RatingBar(skin);
	}
	

}
