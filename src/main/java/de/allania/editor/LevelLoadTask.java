package de.allania.editor;

import de.allania.editor.share.PublishedDialog;

/**
 * Runs on the render thread after a publish to show the published dialog with the new key and
 * version, then opens the overlay.
 */
class LevelLoadTask implements Runnable {
    final LevelEditor editor;
    final String levelName;
    final Short levelId;

    LevelLoadTask(LevelEditor gameState, String key, Short version) {
        editor = gameState;
        this.levelName = key;
        this.levelId = version;
    }

    @Override
    public void run() {
        editor.menuStage.showContent(new PublishedDialog(editor.skin, levelName, levelId, editor));

        editor.openOverlay();
    }
}
