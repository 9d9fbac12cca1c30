/*
 * Block kind that owns a libGDX Material built from diffuse, specular and emissive texture
 * regions. It also carries friction and restitution for TileSource. The constructor sets the
 * shininess, plus a grey specular colour when no specular texture exists, and then calls
 * applyAttributes to add the textures. applyAttributes can be called again after setEmissive to
 * rebuild the textures. It also re-adds the blending attribute once enableBlending has created it.
 */
package de.allania.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Vector2;

import de.allania.block.MaterialType;
import de.allania.block.grid.Kind;

public class MaterialTile extends Kind implements TileSource  {

   private String label;
   private MaterialType materialType;
   private float friction;
   private float restitution;
   private Material material;
   private TextureRegion specular;
   private TextureRegion emissive;
   private TextureRegion diffuse;
   private BlendingAttribute blending;
   public boolean castsShadow = true;
   public boolean flipped;
   
   public MaterialTile(MaterialType materialType, int id, TextureRegion diffuse, TextureRegion specular, TextureRegion emissive, 
         float friction, float restitution, float defaultBrightness, float gloss, String label) {
      super(id);
      
      this.materialType = materialType;
      this.label = label;
      this.friction = friction;
      this.restitution = restitution;
      this.diffuse = diffuse;
      this.specular = specular;
      this.emissive = emissive;
      
      // Specular colour is only added when no specular texture exists; applyAttributes keeps it.
      material = new Material();
      
      if (specular == null) {
         // The grey level comes from defaultBrightness; for example, 0.3 gives the colour (0.3,
         // 0.3, 0.3, 1).
         ColorAttribute spec = ColorAttribute.createSpecular(new Color(defaultBrightness, defaultBrightness, defaultBrightness, 1));
         material.set(spec);
      }
      
      FloatAttribute shiny = FloatAttribute.createShininess(gloss);
      material.set(shiny);
      applyAttributes();
   }
   
   @Override
   public Material getMaterial() {
      return material;
   }
   

   public void enableBlending() {
      // Standard alpha blending at full opacity. The same object is kept, so setSourceFunction can
      // change it later.
      this.blending = new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, 1f);
      material.set(blending);
   }
   

   @Override
   public float getFriction() {
      return friction;
   }

   @Override
   public float getRestitution() {
      return restitution;
   }

   public MaterialType getMaterialType() { return materialType; }


   public String getLabel() {
      return label;
   }

   /**
    * UV values come from the diffuse region only; the other maps are assumed to share its layout.
    */
   public void getUvOrigin(Vector2 into) {
      into.x = diffuse.getU();
      into.y = diffuse.getV();
   }
   
   public void getUvSize(Vector2 into) {
      // For a region spanning U 0.25 to 0.5, the width is 0.25.
      into.x = diffuse.getU2() - diffuse.getU();
      into.y = diffuse.getV2() - diffuse.getV();
   }

     
   /**
    * Rebuilds the textures from the stored regions; the specular colour and shininess stay.
    */
   public void applyAttributes() {
      
      // The three texture types are removed in one mask, so a map that is now null disappears
      // while colour and shininess stay.
      material.remove(TextureAttribute.Diffuse | TextureAttribute.Specular | TextureAttribute.Emissive);
   
      TextureAttribute diffuseTex = new TextureAttribute(TextureAttribute.Diffuse, diffuse);
      material.set(diffuseTex);
      if (specular != null) {
         TextureAttribute specularTex = new TextureAttribute(TextureAttribute.Specular, specular);
         material.set(specularTex);
      }
      if (emissive != null) {
         TextureAttribute emissiveTex = TextureAttribute.createEmissive(emissive);
         material.set(emissiveTex);
      }
      if (blending != null) {
         material.set(blending);
      }
   }

   public void setSourceFunction(int src) {
      // Does nothing until enableBlending has run. Afterwards it edits the attribute already in
      // the material.
      if (blending == null) return;
      blending.sourceFunction = src;
   }
   
   public void setEmissive(TextureRegion region) {
      // Only stores the region; the material shows it after the next applyAttributes call.
      this.emissive = region;
   }
}
