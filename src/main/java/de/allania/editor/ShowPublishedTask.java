/*
 * Shows the published-level dialog for the given key and version in the editor's menu stage, then
 * opens the editor overlay so the dialog can be seen.
 */
package de.allania.editor;

import de.allania.editor.share.PublishedDialog;

class ShowPublishedTask implements Runnable {
    final LevelEditor editor;
    final String keyId;
    final Short keyVersion;

    ShowPublishedTask(LevelEditor editor, String keyId, Short keyVersion) {
        this.editor = editor;
        this.keyId = keyId;
        this.keyVersion = keyVersion;
    }

    @Override
    public void run() {
        editor.menuStage.showContent(new PublishedDialog(editor.skin, keyId, keyVersion, editor));

        editor.openOverlay();
    }
}
