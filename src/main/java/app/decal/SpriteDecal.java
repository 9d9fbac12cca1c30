/*
 * Builds decals sized to a texture region's pixel width and height with a white tint, either
 * without blending or with standard alpha blending, and adds a public visibility flag.
 */
package app.decal;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;

public class SpriteDecal extends Decal {

    public static SpriteDecal create(TextureRegion region) {
        final float width = region.getRegionWidth();
        final float height = region.getRegionHeight();

        SpriteDecal decal = new SpriteDecal();
        decal.setTextureRegion(region);
        // libGDX decals treat -1 for both blend factors as no blending, so this decal is drawn
        // opaque.
        decal.setBlending(-1, -1);
        // Dimensions come straight from the region's pixels, so a 64x32 region gives a decal 64 by
        // 32 world units, with no scaling.
        decal.dimensions.x = width;
        decal.dimensions.y = height;
        decal.setColor(1, 1, 1, 1);
        return decal;
    }

    public static SpriteDecal createBlended(TextureRegion region, boolean blend) {
        final float width = region.getRegionWidth();
        final float height = region.getRegionHeight();

        // Only when blend is true do the factors become source-alpha over one-minus-source-alpha;
        // false gives -1, the same opaque result as create.
        int src = blend ? GL20.GL_SRC_ALPHA : -1;
        int dst = blend ? GL20.GL_ONE_MINUS_SRC_ALPHA : -1;

        SpriteDecal decal = new SpriteDecal();
        decal.setTextureRegion(region);
        decal.setBlending(src, dst);
        decal.dimensions.x = width;
        decal.dimensions.y = height;
        decal.setColor(1, 1, 1, 1);
        return decal;
    }

    /**
     * Defaults to true; the decal's own drawing code does not read it.
     */
    public boolean visible = true;

}
