/*
 * Describes the finish key item type, which creates KeyPickup objects on faces. queueAssets queues
 * the key model and the key collect particle effect. loadAssets fetches the model and gives it a
 * textured specular material. create builds each pickup from that cached model and hands it one
 * collect effect shared by all keys of this type.
 */
package de.allania.world.pickup;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.math.Vector3;

import app.input.ParticleManager;
import de.allania.GameAssets;
import de.allania.GameUtils;
import de.allania.block.grid.Face;
import de.allania.world.AttachedObjectType;
import de.allania.world.GameWorld;
import de.allania.world.ObjectCategory;
import de.allania.world.WorldObject;

public class FinishKeyItem extends AttachedObjectType {

    private static Vector3 upAxis = new Vector3(0, 1, 0);

    // Cached objects
    private Model model;
    /**
     * Created lazily on the first create and never replaced, so any later key that is collected
     * ends this same effect and restarts it at its own anchor.
     */
    private ParticleEffect collectEffect;

    public FinishKeyItem() {
        super("FinishKey", "key", KeyPickup.class, ObjectCategory.ITEM);
        this.setCount(1);
        this.setLimit(3);
    }

    @Override
    public void loadAssets(TextureAtlas atlas) {
        TextureAttribute attribute = new TextureAttribute(TextureAttribute.Diffuse, atlas.findRegion("key"));
        Material material = new Material();
        material.set(attribute);
        material.set(ColorAttribute.createSpecular(12, 12, 12, 1));

        // Valid only after queueAssets has queued this path; the stored Model is shared by every
        // key this type creates.
        Model model = GameAssets.getInstance().get("data/models/key.obj", Model.class);
        GameUtils.applyMaterial(model, material);
        this.model = model;
    }

    @Override
    public void queueAssets() {
        GameAssets.getInstance().load("data/models/key.obj", Model.class);
        ParticleEffectLoader.ParticleEffectLoadParameter loadParameter =
                new ParticleEffectLoader.ParticleEffectLoadParameter(ParticleManager.getInstance().getBatches());
        GameAssets.getInstance().load("data/particles/keyCollect.pfx", ParticleEffect.class, loadParameter);
    }

    @Override
    public WorldObject create(Face face, GameWorld world) {
        // The loaded effect is copied, initialised and registered with the particle manager only
        // once per item type.
        if (collectEffect == null) {
            // Load and initialize the shared effect
            collectEffect = ((ParticleEffect) GameAssets.getInstance().get("data/particles/keyCollect.pfx")).copy();
            collectEffect.init();
            ParticleManager.getInstance().addEffect(collectEffect);
        }

        KeyPickup pickup = new KeyPickup(face, model);
        pickup = (KeyPickup) world.addEntity(pickup);
        // collect dereferences this field without a check, so every key must pass through this
        // method before it can be collected.
        pickup.effect = collectEffect;
        return pickup;
    }

}
