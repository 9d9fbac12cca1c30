/*
 * Describes the coin item type. queueAssets queues the star model and the coin collect particle
 * effect. loadAssets later fetches that model and gives it a textured, specular, shiny material.
 * create places CoinPickup objects on faces. The model and a single collect effect are cached on
 * this type and shared by every coin it creates, so queueAssets must run, and the assets must be
 * loaded, before loadAssets or the first create.
 */
package de.allania.world.pickup;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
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

public class CoinItem extends AttachedObjectType {

    // Cached objects
    private Model model;
    /**
     * Built on the first create and reused afterwards; because all coins hold this same instance,
     * collecting a second coin ends the effect and restarts it at the new coin's position.
     */
    private ParticleEffect collectEffect;

    public CoinItem() {
        super("Coin", "coin", CoinPickup.class, ObjectCategory.ITEM);
        this.setCount(1);
        this.setLimit(3);
        // Coins are offered on every platform; count 1 and limit 3 are the type's defaults.
        this.setDesktopOnly(false);
    }

    @Override
    public void loadAssets(TextureAtlas atlas) {
        TextureAttribute attribute = new TextureAttribute(TextureAttribute.Diffuse, atlas.findRegion("coin"));
        Material material = new Material();
        material.set(attribute);
        material.set(ColorAttribute.createSpecular(10, 10, 10, 1));
        material.set(FloatAttribute.createShininess(2));

        // The loaded model is reused rather than built here, so every coin shares this single
        // Model together with its material.
        Model model = GameAssets.getInstance().get("data/models/star.obj", Model.class);
        GameUtils.applyMaterial(model, material);
        this.model = model;
    }

    @Override
    public void queueAssets() {
        GameAssets.getInstance().load("data/models/star.obj", Model.class);
        ParticleEffectLoader.ParticleEffectLoadParameter loadParameter =
                new ParticleEffectLoader.ParticleEffectLoadParameter(ParticleManager.getInstance().getBatches());
        GameAssets.getInstance().load("data/particles/coinCollect.pfx", ParticleEffect.class, loadParameter);
    }

    @Override
    public WorldObject create(Face face, GameWorld world) {
        // The loaded effect is copied, initialised and registered with the particle manager only
        // once per item type.
        if (collectEffect == null) {
            // Load and initialize the shared effect
            collectEffect = ((ParticleEffect) GameAssets.getInstance().get("data/particles/coinCollect.pfx")).copy();
            collectEffect.init();
            ParticleManager.getInstance().addEffect(collectEffect);
        }

        CoinPickup pickup = new CoinPickup(face, model);
        // The value returned by addEntity is cast back and used from here on, and only then
        // receives the shared effect that its collect method plays.
        pickup = (CoinPickup) world.addEntity(pickup);
        pickup.effect = collectEffect;
        return pickup;
    }

}
