/*
 * Copies the terms checkbox state into the game properties on every change and saves them at once.
 * It then refreshes the share dialog's buttons, so accepting the terms enables them.
 */
package de.allania.editor.share;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import de.allania.game.properties.GameProperties;

class TermsChangeListener extends ChangeListener {

    final ShareDialog dialog;

    TermsChangeListener(ShareDialog shareDialog) {

        this.dialog = shareDialog;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        GameProperties.getInstance().getProperties().confirmendTerms = dialog.termsCheckBox.isChecked();
        GameProperties.getInstance().save();
        dialog.updateButtons();
    }
}
