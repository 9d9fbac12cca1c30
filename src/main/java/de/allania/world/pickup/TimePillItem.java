/*
 * Describes the time pill item type, which places TimePillPickup objects on faces. queueAssets
 * queues the pill model and its collect particle effect. loadAssets builds a white-textured and a
 * green-textured material and pairs them with the model's materials named MaterialA and MaterialB.
 * create builds pickups from the cached model and gives each one the single shared collect effect.
 * queueAssets must come before loadAssets, and the effect asset must be loaded before the first
 * create.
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

public class TimePillItem extends AttachedObjectType {

    // Cached objects
    private Model model;
    /**
     * Shared by every pill of this type and made on the first create.
     */
    private ParticleEffect collectEffect;

    public TimePillItem() {
        super("TimePill", "timePill", TimePillPickup.class, ObjectCategory.ITEM);
        this.setCount(0);
        this.setLimit(10);
    }

    @Override
    public void loadAssets(TextureAtlas atlas) {
        Material materialA = new Material();
        materialA.set(new TextureAttribute(TextureAttribute.Diffuse, atlas.findRegion("white")));
        materialA.set(ColorAttribute.createSpecular(1, 1, 1, 1));
        Material materialB = new Material();
        materialB.set(new TextureAttribute(TextureAttribute.Diffuse, atlas.findRegion("green")));
        materialB.set(ColorAttribute.createSpecular(1, 1, 1, 1));

        Model model = GameAssets.getInstance().get("data/models/pill.obj", Model.class);
        // The pill model holds two named materials, so each one receives its own settings instead
        // of a single material covering the whole model.
        Material modelMaterialA = model.getMaterial("MaterialA");
        Material modelMaterialB = model.getMaterial("MaterialB");

        GameUtils.copyMaterial(modelMaterialA, materialA);
        GameUtils.copyMaterial(modelMaterialB, materialB);

        this.model = model;
    }

    @Override
    public void queueAssets() {
        GameAssets.getInstance().load("data/models/pill.obj", Model.class);
        ParticleEffectLoader.ParticleEffectLoadParameter loadParameter =
                new ParticleEffectLoader.ParticleEffectLoadParameter(ParticleManager.getInstance().getBatches());
        GameAssets.getInstance().load("data/particles/timepillCollect.pfx", ParticleEffect.class, loadParameter);
    }

    @Override
    public WorldObject create(Face face, GameWorld world) {
        if (collectEffect == null) {
            // Load and initialize the shared effect
            collectEffect = ((ParticleEffect) GameAssets.getInstance().get("data/particles/timepillCollect.pfx")).copy();
            collectEffect.init();
            ParticleManager.getInstance().addEffect(collectEffect);
        }

        TimePillPickup pickup = new TimePillPickup(face, model);
        // collect plays this field, so a pill must receive it here before it can be collected.
        pickup = (TimePillPickup) world.addEntity(pickup);
        pickup.effect = collectEffect;
        return pickup;
    }

}
