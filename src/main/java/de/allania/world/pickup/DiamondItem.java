/*
 * Describes the diamond item type, which turns the diamond model into DiamondPickup objects placed
 * on faces. queueAssets queues the model and a particle effect. loadAssets then fetches the model
 * and gives it a textured specular material. create builds each pickup with that cached model.
 * Unlike the coin and key types, create attaches no collect effect to its pickups.
 */
package de.allania.world.pickup;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;

import app.input.ParticleManager;
import de.allania.GameAssets;
import de.allania.GameUtils;
import de.allania.block.grid.Face;
import de.allania.world.AttachedObjectType;
import de.allania.world.GameWorld;
import de.allania.world.ObjectCategory;
import de.allania.world.WorldObject;

public class DiamondItem extends AttachedObjectType {

    // Cached objects
    private Model model;

    public DiamondItem() {
        super("Diamond", "diamond", DiamondPickup.class, ObjectCategory.ITEM);
        this.setCount(0);
        this.setLimit(1);
        // At most one diamond per level by default, offered on the desktop only.
        this.setDesktopOnly(true);
    }

    @Override
    public void loadAssets(TextureAtlas atlas) {
        TextureAttribute attribute = new TextureAttribute(TextureAttribute.Diffuse, atlas.findRegion("diamond"));
        Material material = new Material();
        material.set(attribute);
        material.set(ColorAttribute.createSpecular(2, 2, 2, 1));

        // Needs queueAssets to have queued this path first; the resulting Model is stored and
        // shared by all diamonds this type creates.
        Model model = GameAssets.getInstance().get("data/models/diamond.obj", Model.class);
        GameUtils.applyMaterial(model, material);
        this.model = model;
    }

    @Override
    public void queueAssets() {
        GameAssets.getInstance().load("data/models/diamond.obj", Model.class);
        ParticleEffectLoader.ParticleEffectLoadParameter loadParameter =
                new ParticleEffectLoader.ParticleEffectLoadParameter(ParticleManager.getInstance().getBatches());
        GameAssets.getInstance().load("data/particles/coinCollect.pfx", ParticleEffect.class, loadParameter);
    }

    @Override
    public WorldObject create(Face face, GameWorld world) {
        // The pickup keeps the model reference passed here and installs it itself in onAdded.
        DiamondPickup pickup = new DiamondPickup(face, model);
        pickup = (DiamondPickup) world.addEntity(pickup);
        return pickup;
    }

}
