/*
 * Draws a 2D lens flare as a scene2d stage. Tinted flare sprites sit along the line from the
 * projected sun through the world centre, and glint images fade in near the sun. SceneEnvironment
 * passes the sun's position in through updateSunPosition and switches drawing with setEnabled. act
 * then recomputes each sprite's scale and position from that point, and draw renders nothing while
 * the stage is disabled.
 */
package de.allania.lensflare;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FillViewport;

import java.util.LinkedList;

public class LensFlareStage extends Stage {

	private Skin skin;
	private LinkedList<FlareSprite> flares = new LinkedList<FlareSprite>();

	private Vector2 sunPosition = new Vector2(100, 100);
	private Vector2 flareOffset = new Vector2();

	private float worldWidth;

	private float worldHeight;

	private LinkedList<Image> glints;

	private boolean enabled = false;

	private FillViewport viewport;

	private Vector3 tmpPosition = new Vector3();

	private float alphaScale = 0.7f;

	private float sizeScale = 0.8f;

	private Color[] palette = new Color[] {
			Color.BLUE,
			Color.GREEN,
			Color.YELLOW,
			Color.YELLOW,
			Color.ORANGE,
			Color.RED,
	};

	private float worldSize = 1024;

	private float maxDistance = 300;

	private float maxAlpha = 0.22f;

	public LensFlareStage(Skin skin) {
		this.skin = skin;
		// Additive blending adds each sprite's alpha-weighted colour to the pixels below it, so
		// overlapping flares brighten instead of covering one another.
		getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

		// fill sprites
		addFlare(4, -0.8f, Color.RED, 0.2f, 8, 0.5f);//red
		addFlare(4, -0.3f, Color.BLUE, 0.2f, 6, 0.5f);

		addFlare(3,  0.3f, Color.WHITE, .1f,  2, .2f);//dim whitish
		addFlare(5,  0.6f, Color.WHITE, .4f,  .4f, .3f);
		addFlare(2,  1.2f, Color.WHITE, .1f,  1.1f, .8f);
		addFlare(3,  1.3f, Color.BLUE,  .1f,  3, .5f);
		addFlare(3,  0.9f, Color.BLUE,  .12f, 3.5f, .8f);
		
		addFlare(5,  1.35f,Color.ORANGE, .3f, 1f, .6f);

		// Each row adds one sprite per palette colour, six here, and steps the offset by diff.
		// This first row lands at offsets 1.98 through 2.38.
		addFlareRow(3, 1.9f, 0.08f, 0.7f, 4.1f, 0.6f);
		addFlareRow(6, 4.4f, 0.08f, 0.5f, 28f,  0.8f);

		// init viewport.
		worldWidth = worldHeight = worldSize;
		viewport = new FillViewport(worldWidth, worldHeight);
		setViewport(viewport);

		// glints
		glints = new LinkedList<Image>();
		
		// The glints stay at the origin until setAspectRatio scatters them across the world.
		for(int i=0; i<15; i++) {
			float scale = MathUtils.random(40, 180);
			Image glint = new Image(skin.getDrawable("lenseflare-3"));
			glint.setSize(scale, scale);
			glint.setOrigin(Align.center);
			addActor(glint);
			glints.add(glint);
		}
	}

	@Override
	public void act() {
		// flareOffset runs from the sun to the world centre, so offset 1 puts a sprite on the
		// centre and offset 2 on the mirrored point. With the sun at (100, 100) in a 1024 world,
		// flareOffset is (412, 412), and offset 0.5 places the sprite at (306, 306).
		flareOffset.set(worldWidth * 0.5f - sunPosition.x, worldHeight * 0.5f - sunPosition.y);
		// This grows with distance: a sun 500 units from the centre gives 1.
		float distanceScale = flareOffset.len() / 500f;
		
		for(FlareSprite flare : flares) {
			float offset = flare.offset;
			float scale = flare.baseScale;
			float depth = flare.depth;
			// Depth 0 keeps the base size and depth 1 scales fully by distanceScale; for example,
			// distanceScale 0.5 with depth 0.5 gives 0.75.
			float ds = 1f-(1f - distanceScale) * depth;
			
			flare.setScale(ds * scale);
			flare.setPosition(
					sunPosition.x + flareOffset.x * offset,
					sunPosition.y + flareOffset.y * offset);				

		}
		if(glints != null) {
			Vector2 tmpVec = new Vector2();
			for(Image glint : glints) {
				tmpVec.set(glint.getX(), glint.getY());
				tmpVec.sub(sunPosition);
				float len = tmpVec.len();
				// Glint alpha falls linearly from maxAlpha at the sun to zero at maxDistance,
				// measured from the glint's corner. A glint 150 units away gets 0.5 * 0.22 = 0.11.
				if(len < maxDistance) {
					glint.setVisible(true);
					glint.setColor(1, 1, 1, (1f-(len / maxDistance)) * maxAlpha);
				} else {
					glint.setVisible(false);
				}
			}
		}
	}

	/**
	 * Alpha is damped by alphaScale and size by sizeScale, so addFlare(4, -0.8f, RED, 0.2f, 8,
	 * ...) yields alpha 0.14 and base scale 6.4.
	 */
	public void addFlare(int index, float offset, Color color, float alpha, float baseScale, float depth) {
		FlareSprite flare = new FlareSprite(skin.getDrawable("lenseflare-"+index));
		flare.setSize(80, 80);
		flare.setOrigin(Align.center);
		flare.offset = offset;
		flare.setColor(color.r, color.g, color.b, alpha * alphaScale);
		flare.baseScale = baseScale * sizeScale;
		flare.depth = depth;
		addActor(flare);
		flares.add(flare);
	}

	/**
	 * Width stays at worldSize and height follows the ratio, so 16/9 gives 1024 x 576. aspectRatio
	 * must be nonzero.
	 */
	public void setAspectRatio(float aspectRatio) {
		float worldHeight = worldSize / aspectRatio;
		float worldWidth = worldSize;
		this.worldWidth = worldWidth;
		this.worldHeight= worldHeight;
		viewport.setWorldSize(worldWidth, worldHeight);
		viewport.update((int)worldWidth, (int)worldHeight, true);
		for(Image glint : glints) {
			glint.setPosition(
					MathUtils.random(0, worldWidth),
					MathUtils.random(0, worldHeight));
		}
	}

	private void addFlareRow(int index, float offset, float diff, float alpha, float baseScale, float depth) {
		// The alpha is split evenly over the palette, so 0.7 becomes about 0.117 per sprite.
		alpha /= palette.length;
		for(int i=0; i<palette.length; i++) {
			offset += diff;

			addFlare(index, offset, palette[i], alpha, baseScale, depth);
		}
		
	}

	@Override
	public void draw() {
		if(enabled) {
			super.draw();
		}
	}

	public void updateSunPosition(Camera camera, Vector3 sunPosition) {
		tmpPosition.set(sunPosition);
		// Projecting into a 1 x 1 viewport gives 0 to 1 for on-screen points, which are then
		// scaled to world units. Subtracting 40 is half of the 80-unit sprite size, so the sprites
		// centre on the sun.
		camera.project(tmpPosition, 0,0, 1f, 1f);
		this.sunPosition.set(tmpPosition.x * worldWidth - 40, tmpPosition.y * worldHeight - 40);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
