package de.allania.render;

import com.badlogic.gdx.graphics.g3d.Material;

/**
 * Supplies a material together with the friction and restitution of the blocks made of it.
 */
public interface TileSource {

   public Material getMaterial();
   public float getFriction();
   public float getRestitution();
   
}
