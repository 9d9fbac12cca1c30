/*
 * Process-wide asset manager singleton. Its constructor registers a synchronous OBJ model loader
 * and a particle effect loader, and it makes textures use this manager. getInstance builds it
 * lazily. disposeInstance releases every loaded asset and drops the instance, so the next
 * getInstance builds a fresh one. Helper methods queue atlases and linear-filtered, mipmapped
 * textures; nothing loads until finishLoading or update runs.
 */
package de.allania;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.loader.ObjLoader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.utils.Array;

public class GameAssets extends AssetManager {

    private static GameAssets instance;

    private GameAssets() {
        // Textures loaded through this manager are reloaded by it when the GL context is lost.
        Texture.setAssetManager(this);

        setLoader(Model.class, "obj", new SynchronousAssetLoader<Model, AssetLoaderParameters<Model>>(new InternalFileHandleResolver()) {

            @Override
            public Model load(AssetManager assetManager, String fileName, FileHandle file, AssetLoaderParameters<Model> parameter) {
                // Each model is parsed by a new ObjLoader on the loading call itself.
                return new ObjLoader().loadModel(file);
            }

            @Override
            public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<Model> parameter) {
                // Null tells the manager that OBJ models have no dependencies to load first.
                return null;
            }
        });

        setLoader(ParticleEffect.class, new ParticleEffectLoader(new InternalFileHandleResolver()));
    }

    public static GameAssets getInstance() {
        if (instance == null) {
            // Created on the first call; there is no synchronization.
            instance = new GameAssets();
        }
        return instance;
    }

    /**
     * Will dispose all resources to make ready for use from next call.
     */
    public static void disposeInstance() {
        if (instance != null) {
            instance.dispose();
            instance = null;
        }
    }

    public void loadAtlas(String fileName) {
        super.load(fileName, TextureAtlas.class);
    }

    public void loadTexture(String fileName) {
        TextureLoader.TextureParameter texParams = new TextureLoader.TextureParameter();
        texParams.magFilter = texParams.minFilter = Texture.TextureFilter.Linear;
        // Mipmaps are generated at load time alongside the linear filters.
        texParams.genMipMaps = true;
        super.load(fileName, Texture.class, texParams);
    }

    @Override
    public void finishLoading() {
        // This blocks until every queued asset is loaded.
        super.finishLoading();
    }

    @Override
    public void unload(String fileName) {
        // Names that are not loaded yet, including ones still queued, are skipped instead of
        // passed to the base unload.
        if (isLoaded(fileName)) {
            super.unload(fileName);
        }
    }
}
