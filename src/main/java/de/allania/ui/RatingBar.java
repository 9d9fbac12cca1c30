/*
 * Displays a percentage through a clipping table around the ratingBar image; setProgress rebuilds
 * the cells and reads the current width.
 */
package de.allania.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;

/**
 * Shows a progress bar with a certain background image clipped as necessary.
 *
 */
public class RatingBar extends Table {

	private Table clip;

	public RatingBar(Skin skin) {
		clip = new Table();
		Image image = new Image(skin.getDrawable("ratingBar"));
		image.setScaling(Scaling.none);
		clip.add(image);
		clip.setClip(true);
		
	}
	
	/**
	 * For a width of 112, a progress of 50 gives the clip 50 of the 100 pixels left after the 4
	 * and 8 pixel margins.
	 */
	public void setProgress(float percentage) {
		float width = getWidth()-4f-8f;
		reset();
		add().width(4f);
		add(clip).width(percentage/100*width);
		add().expand();
	}

}
