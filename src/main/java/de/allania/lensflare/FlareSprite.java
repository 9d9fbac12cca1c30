/*
 * An image actor that carries a base scale, a depth and an offset, which LensFlareStage reads
 * every frame to size and place it.
 */
package de.allania.lensflare;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class FlareSprite extends Image {

	public float baseScale;
	
	public float depth;

	public FlareSprite(Drawable drawable) {
		super(drawable);
	}

	public float offset;
	
}
