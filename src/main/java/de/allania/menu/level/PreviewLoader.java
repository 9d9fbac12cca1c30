package de.allania.menu.level;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

import app.util.ValueUtil;

import de.allania.StoragePaths;

import java.util.LinkedHashMap;

/**
 * Loads preview textures one at a time through an AssetManager. Requests are served in arrival
 * order, one step per update() call, so update() must be called repeatedly.
 */
public class PreviewLoader {
    private AssetManager assets;

    /**
     * Keyed by file, so a repeated request before loading replaces the earlier callback. The
     * LinkedHashMap keeps the original position of that file in the queue.
     */
    private LinkedHashMap<FileHandle, TextureCallback> pending = new LinkedHashMap<>();
    /**
     * The file whose texture is loading now, or null when idle.
     */
    private FileHandle current = null;

    private FileHandle dir;
    private String extension;

    /**
     * Creates an instance which can asynchronously load textures from user-specific directory.
     * */
    public PreviewLoader() {
        createAssetManager();
        this.dir = StoragePaths.getPreviewsDir();
        this.dir = this.dir.child("userlevel");
        this.extension = ".png";
    }

    private void createAssetManager() {
        // Desktop uses the default internal resolver. Other platforms resolve paths as local
        // files.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            assets = new AssetManager();
        } else {
            assets = new AssetManager(new LocalFileHandleResolver());
        }
    }

    /**
     * Disposes the asset manager, free all resources.
     * */
    public void dispose() {
        assets.dispose();
    }

    /***
     * Requests a preview image for the specified level.
     * @param levelId The Id of the level
     * @param callback The callback handler
     */
    public void requestPreview(String levelId, TextureCallback callback) {
        FileHandle f = dir.child(ValueUtil.newBuilder(levelId).append(extension).toString());
        // Missing previews are answered at once and never queued.
        if (!f.exists()) {
            callback.onMissing();
            return;
        }
        // An already loaded texture is delivered synchronously, inside this call.
        if (assets.isLoaded(f.path())) {
            callback.onLoaded(assets.get(f.path(), Texture.class));
            return;
        }
        pending.put(f, callback);
    }

    /***
     * Changes loader to load episode-specific level previews.
     * @param episode The episode
     */
    public void setEpisode(String episode) {
        // Later requests resolve against the episode folder. Requests already pending keep their
        // files.
        this.dir = StoragePaths.getPreviewsDir();
        this.dir = this.dir.child("episodes/" + episode);
        this.extension = ".png";
    }

    /**
     * Unloads all calls assets currently associated with the Asset Manager.
     * */
    public void unloadAll() {
        // Unloading disposes the textures, so callers must not keep using textures they received
        // earlier.
        for (String asset : assets.getAssetNames()) {
            assets.unload(asset);
        }
        assets.clear();
    }

    /***
     * Refreshes the asset manager.
     */
    public void update() {
        try {
            // update() returns true only when nothing is left loading. Each call therefore does
            // one step: hand over the finished texture, or start the next one.
            if (assets.update()) {
                // is all loaded, pick up the image

                if (current != null) {

                    Texture t = assets.get(current.path());
                    pending.get(current).onLoaded(t);
                    pending.remove(current);
                    current = null;
                } else {
                    // load next
                    if (!pending.isEmpty()) {
                        // The first key is the oldest request still waiting.
                        current = pending.keySet().iterator().next();

                        TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
                        param.minFilter = Texture.TextureFilter.Linear;
                        param.magFilter = Texture.TextureFilter.Linear;
                        param.genMipMaps = true;
                        param.magFilter = Texture.TextureFilter.Linear;

                        assets.load(current.path(), Texture.class, param);
                    }
                }
            }
        } catch (Exception e) {
            // Drop the failed request and start over with a fresh asset manager
            System.out.println(e.getMessage());
            // The dropped request's callback receives neither onLoaded nor onMissing.
            if (current != null) {
                pending.remove(current);
                current = null;
            }
            createAssetManager();
        }
    }
}
