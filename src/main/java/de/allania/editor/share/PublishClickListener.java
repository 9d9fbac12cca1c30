/*
 * Publish button handler. It ignores clicks while the button is disabled. Once the editor confirms
 * a username, it marks publishing as pending and refreshes the buttons so publish disables, then
 * publishes with the allow-usage checkbox state.
 */
package de.allania.editor.share;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import de.allania.editor.LevelEditor;

class PublishClickListener extends ClickListener {

    final ShareDialog dialog;

    final LevelEditor editor;

    final CheckBox box;

    PublishClickListener(ShareDialog shareDialog, LevelEditor editor, CheckBox box) {

        this.dialog = shareDialog;
        this.editor = editor;
        this.box = box;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (dialog.publishButton.isDisabled()) {
            return;
        }
        if (editor.ensureUsername()) {
            // Stays set until ShareDialog.onPublishDone clears it, which keeps repeated clicks
            // from publishing twice.
            dialog.publishPending = true;
            dialog.updateButtons();
            editor.publishLevel(box.isChecked());
        }
    }
}
