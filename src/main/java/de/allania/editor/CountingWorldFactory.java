/*
 * Lets the level serializer build CountingWorld instances, so levels it loads keep box and object
 * counts. It stores both registries itself because createLevel needs them to construct the world,
 * and it passes the model builder and graphics properties it inherits.
 */
package de.allania.editor;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import de.allania.MaterialRegistry;
import de.allania.WorldRegistry;
import de.allania.world.GameWorld;
import de.allania.world.LevelSerializer;

public class CountingWorldFactory extends LevelSerializer<CountingWorld> {
    private MaterialRegistry materialRegistry;
    private WorldRegistry objectRegistry;

    @Override
    protected GameWorld createLevel() {
        return new CountingWorld(modelBuilder, objectRegistry, materialRegistry, properties);
    }

    public CountingWorldFactory(WorldRegistry objectRegistry, ModelBuilder modelBuilder, MaterialRegistry materialRegistry) {
        super(objectRegistry, materialRegistry, modelBuilder);

        this.materialRegistry = materialRegistry;
        this.objectRegistry = objectRegistry;
    }
}
