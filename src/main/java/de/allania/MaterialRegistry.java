/*
 * Builds the three block materials, metal, ice and scaffold, from texture atlases and keeps them
 * keyed by type. The intended call order is applySettings, then finishing the asset manager's
 * loading, then reload. applySettings queues the needed atlases and creates or frees the lightmap
 * frame buffer from the current settings. reload rebuilds the tiles only when applySettings has
 * marked them stale. updateMaterials passes the current lightmap region to every tile and
 * re-applies its attributes.
 */
package de.allania;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import de.allania.block.MaterialType;
import de.allania.game.properties.GameProperties;
import de.allania.game.properties.JProperties;
import de.allania.render.MaterialTile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MaterialRegistry {

    /**
     * Insertion order fixes iteration order as metal, ice, scaffold for getEntries and the bulk
     * updates.
     */
    LinkedHashMap<MaterialType, MaterialTile> materials = new LinkedHashMap<MaterialType, MaterialTile>();
    /**
     * These flags mean the atlas was queued, not that loading has finished.
     */
    private boolean diffuseLoaded = false;
    private boolean specularLoaded = false;
    /**
     * True means materials match the loaded atlases; applySettings clears it whenever an atlas is
     * loaded or unloaded.
     */
    private boolean materialsBuilt = false;
    /**
     * 4096x4096 RGBA buffer, present only while lightmapping is on.
     */
    private FrameBuffer lightmapBuffer = null;
    private TextureRegion lightmapRegion;
    private JProperties properties;

    public Set<Map.Entry<MaterialType, MaterialTile>> getEntries() {
        return materials.entrySet();
    }

    public MaterialTile getMaterial(MaterialType type) {
        return materials.get(type);
    }

    public FrameBuffer getLightmapBuffer() {
        return lightmapBuffer;
    }

    /**
     * Atlases are queued by applySettings and must be finished loading before this runs, or get
     * throws.
     */
    public void reload() {
        if (materialsBuilt) {
            // materials already built
            return;
        }

        // Tiles are rebuilt from scratch, so lookups between this clear and the puts below return
        // null.
        materials.clear();
        // Set before the atlases are read, so later calls skip rebuilding until applySettings
        // marks it stale.
        materialsBuilt = true;

        TextureAtlas diffuseAtlas = GameAssets.getInstance().get("data/atlas/level-diffuse.atlas", TextureAtlas.class);
        // The specular regions stay null when specular mapping is off, and those tiles are built
        // without one.
        TextureAtlas.AtlasRegion specularRegion = null;
        TextureAtlas.AtlasRegion scaffoldSpecular = null;

        if (GameProperties.getInstance().getProperties().specularMapping) {
            TextureAtlas specularAtlas = GameAssets.getInstance().get("data/atlas/level-specular.atlas", TextureAtlas.class);
            specularRegion = specularAtlas.findRegion("metal_specular");
            scaffoldSpecular = specularAtlas.findRegion("scaffold_specular");
        }

        // Tiles take the lightmap region current at build time, which is null when lightmapping is
        // off; updateMaterials refreshes it later.
        MaterialTile metalMaterial = new MaterialTile(
                MaterialType.METAL,
                0,
                diffuseAtlas.findRegion("metal_diffuse"),
                specularRegion, // specularRegion
                lightmapRegion,
                1.0f,
                0.2f,
                1,
                2.0f,
                "thumb-metal");
        metalMaterial.enableBlending();

        MaterialTile iceMaterial = new MaterialTile(
                MaterialType.ICE,
                1,
                diffuseAtlas.findRegion("ice_diffuse"),
                null, // specularRegion
                lightmapRegion,
                0.14f,
                0.2f,
                1,
                8,
                "thumb-ice");
        iceMaterial.castsShadow = false;
        iceMaterial.enableBlending();

        MaterialTile scaffoldMaterial = new MaterialTile(
                MaterialType.SCAFFOLD,
                2,
                diffuseAtlas.findRegion("scaffold_diffuse"),
                scaffoldSpecular,
                lightmapRegion,
                1.0f,
                0.2f,
                0.4f,
                12,
                "thumb-scaffold");
        scaffoldMaterial.flipped = true;
        scaffoldMaterial.castsShadow = false;
        scaffoldMaterial.enableBlending();

        materials.put(MaterialType.METAL, metalMaterial);
        materials.put(MaterialType.ICE, iceMaterial);
        materials.put(MaterialType.SCAFFOLD, scaffoldMaterial);
    }

    public void applySettings() {

        // Settings are read again on each call, so toggles made since the last call take effect
        // here.
        properties = GameProperties.getInstance().getProperties();

        // The diffuse atlas is queued once for the registry's lifetime.
        if (!diffuseLoaded) {
            GameAssets.getInstance().loadAtlas("data/atlas/level-diffuse.atlas");
            diffuseLoaded = true;
            // reload required
            materialsBuilt = false;
        }
        // Either specular toggle marks the tiles stale. For example, turning it off unloads the
        // atlas, and the next reload builds metal and scaffold without specular regions.
        if (!specularLoaded && properties.specularMapping) {
            GameAssets.getInstance().loadAtlas("data/atlas/level-specular.atlas");
            specularLoaded = true;
            // reload required
            materialsBuilt = false;
        } else if (specularLoaded && !properties.specularMapping) {
            GameAssets.getInstance().unload("data/atlas/level-specular.atlas");
            specularLoaded = false;
            // reload required
            materialsBuilt = false;
        }
        // Lightmap changes do not mark the tiles stale; only updateMaterials passes the new
        // region, or null, to existing tiles.
        if (lightmapBuffer == null && properties.lightmapping) {
            lightmapBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, 4096, 4096, false);
            lightmapBuffer.begin();
            // The new buffer is cleared to opaque white once, then the global clear colour is set
            // back to opaque black.
            Gdx.gl20.glClearColor(1, 1, 1, 1);
            Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
            lightmapBuffer.end();
            Gdx.gl20.glClearColor(0, 0, 0, 1);
            lightmapRegion = new TextureRegion(lightmapBuffer.getColorBufferTexture());
        }
        if (lightmapBuffer != null && !properties.lightmapping) {
            // The buffer is freed and both references cleared, so a later enable creates a fresh,
            // white-cleared buffer.
            lightmapBuffer.dispose();
            lightmapRegion = null;
            lightmapBuffer = null;
        }
    }

    public void updateMaterials() {
        for (MaterialTile mat : materials.values()) {
            mat.setEmissive(lightmapRegion);
            mat.applyAttributes();
        }
    }

    public void setSourceFunction(int sourceFunction) {
        for (Map.Entry<MaterialType, MaterialTile> mat : materials.entrySet()) {
            mat.getValue().setSourceFunction(sourceFunction);
        }
    }
}
