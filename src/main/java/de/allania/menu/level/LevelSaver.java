package de.allania.menu.level;

import com.badlogic.gdx.files.FileHandle;

import de.allania.KulaScreen;
import de.allania.StoragePaths;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes level preview PNGs below the previews directory. Each instance targets either the user
 * folder or one episode folder, never both.
 */
public class LevelSaver {
    private boolean overwrite=false;
    private FileHandle userDir;
    private FileHandle episodeDir;

    /***
     * Creates a level saver, which allows to store level previews in the users folder.
     */
    public LevelSaver() {
        this.overwrite = true;
        FileHandle baseDir = StoragePaths.getPreviewsDir();
        baseDir.mkdirs();
        userDir = baseDir.child("userlevel");
        userDir.mkdirs();
    }

    /**
     * Creates a level saver, which allows to store level previews for a episode.
     * @param episode The episode
     */
    public LevelSaver(String episode) {
        // Episode previews are written once. An existing file is kept unless allowOverwrite is
        // called.
        this.overwrite = false;
        FileHandle baseDir = StoragePaths.getPreviewsDir();
        baseDir.mkdirs();
        // The episode name becomes a path segment, so a name containing "/" creates nested
        // folders.
        episodeDir = baseDir.child("episodes/" + episode);
        episodeDir.mkdirs();
    }

    /***
     * Stores a screenshot of the current level in the user-directory.
     */
    public void saveUserLevel(KulaScreen screen, String uniqueId) {


        // Works only on a saver built with the no-argument constructor, since userDir is set
        // nowhere else.
        FileHandle file = userDir.child(uniqueId + ".png");
        if (file.exists()) {
            if (!overwrite)
                return;
        }
        // write(false) truncates an existing file instead of appending to it.
        try (OutputStream output = file.write(false)) {
            screen.writePreview(output);
        } catch (IOException ex) {
            // Failing to store a preview is not critical
        }
    }

    /**
     * Allows Screenshots of the same level to be overwritten.
     * Level screenshots of the user-directory are by default overwritable.
     */
    public void allowOverwrite() {
        this.overwrite = true;
    }

    /***
     * Stores a screenshot of the current level in the episode-directory.
     * @param uniqueId The unique identifier of the level.
     */
    public void saveEpisodeLevel(KulaScreen screen, String uniqueId) {
        // A saver built for the user folder has no episode directory and stores nothing here.
        if (episodeDir == null)
            return;

        if (screen.getLevel() == null)
            return;

        FileHandle file = episodeDir.child(uniqueId + ".png");
        if (file.exists()) {
            if (!overwrite)
                return;
        }
        // Unlike saveUserLevel, this swallows any exception, not only IOException.
        try (OutputStream output = file.write(false)) {
            screen.writePreview(output);
        } catch (Exception ex) {
            // Failing to store a preview is not critical
        }
    }

}
