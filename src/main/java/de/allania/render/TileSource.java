package de.allania.render;

import com.badlogic.gdx.graphics.g3d.Material;

/**
 * Supplies a material together with the tile's width and height for rendering.
 */
public interface TileSource {

   public Material getMaterial();
   public float getWidth();
   public float getHeight();
   
}
