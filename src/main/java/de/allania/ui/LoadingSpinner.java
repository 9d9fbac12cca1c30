/*
 * Animates a loading indicator by cycling an Image through 25 frames of 64 by 64 pixels, five per
 * row in the skin's loading region, advancing one frame every second act call.
 */
package de.allania.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class LoadingSpinner extends Image {

	private TextureRegionDrawable drawable;
	private TextureRegion region;
	private int frame=0;
	private int tick=0;
	
	public LoadingSpinner(Skin skin) {
		drawable=(TextureRegionDrawable) skin.getDrawable("loading");
		region = new TextureRegion(drawable.getRegion().getTexture());
		updateRegion();
		super.setDrawable(new TextureRegionDrawable(region));
	}

	private void updateRegion() {
		// Frame 12 gives column 2 and row 2, so the frame starts at pixels 128,128 within the
		// region.
		int frameX=frame%5;
		
		int frameY=(frame-frameX)/5;
		region.setRegion(drawable.getRegion(), frameX*64, frameY*64, 64,64);
	}

	
	@Override
	public void act(float delta) {
		tick++;
		if (tick>=2) {
			tick=0;
			frame++;
			if (frame>24) {
				frame=0;
			}
			updateRegion();
		}
	}
}
