/*
 * Returns the folders for locally saved levels and preview images. On desktop they sit under the
 * game's data directory and are created on demand. On other platforms they are handles relative to
 * local storage and are not created here.
 */
package de.allania;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import de.allania.game.properties.GameProperties;

import java.io.File;

public class StoragePaths {
    public static FileHandle getLocalLevelsDir() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            File appDir = GameProperties.getDataDirectory();
            File localLevelDir = new File(appDir, "localLevels");
            // An existing folder is left as it is.
            localLevelDir.mkdirs();
            return new FileHandle(localLevelDir);
        } else {
            // Relative to the platform's local storage; the folder is not created by this call.
            return Gdx.files.local("localLevels");
        }
    }

    public static FileHandle getPreviewsDir() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            File appDir = GameProperties.getDataDirectory();
            File previewDir = new File(appDir, "previews");
            // Same handling as the level folder: an existing folder is left as it is.
            previewDir.mkdirs();
            return new FileHandle(previewDir);
        } else {
            return Gdx.files.local("previews");
        }
    }
}
