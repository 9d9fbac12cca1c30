package de.allania.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Row of exactly three star images; unearned stars use the slot drawable.
 */
public class StarBar extends Table {

	public static class StarBarStyle {
		Drawable star;
		Drawable starSlot;
	}
	
	private Image[] stars;
	private StarBarStyle style;
	private int starSize;

	public StarBar(Skin skin, int iconSize) {
		this.starSize=iconSize;
		this.style=skin.get(StarBarStyle.class);
		stars=new Image[3];
		for (int i = 0; i < 3; i++) {
			stars[i]=(new Image(style.starSlot));
		}
	}

	/**
	 * Update the star images to the appropriate display state.
	 * @param stars How many stars you get for this level
	 * @param progressStars How many stars you have achieved
	 */
	public void setStars(int stars, int progressStars) {
		// Rebuilt on each call so only the first "stars" images are added; e.g. stars 2 and
		// progress 1 shows one filled and one empty star.
		clearChildren();
		for (int i = 0; i < 3; i++) {
			Drawable drawable = style.starSlot;
			// Progress beyond the shown count still fills the image but leaves it hidden.
			if (progressStars>i) {
				drawable = style.star;
			}
			this.stars[i].setDrawable(drawable);
			if (stars>i) {
				add(this.stars[i]).size(starSize).left();
			}
		}
	}
}
