/*
 * Send-to-friend button handler. It ignores clicks while the button is disabled. Once the editor
 * confirms a username, it marks sending as pending and refreshes the buttons so send disables,
 * then sends with the allow-usage checkbox state.
 */
package de.allania.editor.share;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import de.allania.editor.LevelEditor;

class SendClickListener extends ClickListener {

    final ShareDialog dialog;

    final LevelEditor editor;

    final CheckBox box;

    SendClickListener(ShareDialog shareDialog, LevelEditor editor, CheckBox box) {

        this.dialog = shareDialog;
        this.editor = editor;
        this.box = box;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (dialog.sendButton.isDisabled()) {
            return;
        }
        if (editor.ensureUsername()) {
            // Stays set until ShareDialog.onSendDone clears it, which keeps the button disabled
            // while the send runs.
            dialog.sendPending = true;
            dialog.updateButtons();
            editor.sendToFriend(box.isChecked());
        }
    }
}
