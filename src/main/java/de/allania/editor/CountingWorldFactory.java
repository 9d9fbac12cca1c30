package de.allania.editor;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import de.allania.MaterialRegistry;
import de.allania.WorldRegistry;
import de.allania.world.GameWorld;
import de.allania.world.LevelSerializer;

/**
 * Serializer that builds CountingWorld instances, so loaded levels keep box and object counts.
 */
public class CountingWorldFactory extends LevelSerializer<CountingWorld> {
    private MaterialRegistry assets;
    private WorldRegistry registry2;

    @Override
    protected GameWorld createLevel() {
        // Uses the fields saved in the constructor, because createLevel may be called during the
        // superclass constructor before they are assigned.
        return new CountingWorld(modelBuilder, registry2, assets, properties);
    }

    public CountingWorldFactory(WorldRegistry objectRegistry, ModelBuilder modelBuilder, MaterialRegistry registry) {
        super(objectRegistry, registry, modelBuilder);

        assets = registry;
        registry2 = objectRegistry;
    }
}
