package de.allania.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import de.allania.GameUtils;

/**
 * A table that pads its content by the screen's safe area insets.
 */
public class SafeAreaTable extends Table {

	/**
	 * Wraps the content, which gets inset by the size of the notch if required.
	 */
	public SafeAreaTable(Table content) {
		add(content).fill().expand();
	}
	
	/**
	 * Insets are recomputed on every layout so rotation changes apply; the larger side inset pads
	 * both sides to stay centered.
	 */
	@Override
	public void layout () {
		// Insets are in screen pixels, so dividing by the UI scale converts them to stage units.
		float scale = GameUtils.getUiScale();
		float padHorizontal=(float)Math.max(Gdx.graphics.getSafeInsetLeft(), Gdx.graphics.getSafeInsetRight())/scale;
		padLeft(padHorizontal);
		padRight(padHorizontal);
		padTop((float)Gdx.graphics.getSafeInsetTop()/scale);
		padBottom((float)Gdx.graphics.getSafeInsetBottom()/scale);
		super.layout();
	}
}
