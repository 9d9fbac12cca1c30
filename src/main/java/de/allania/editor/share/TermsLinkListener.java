package de.allania.editor.share;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import de.allania.editor.LevelEditor;

/**
 * Click listener of the terms link label: it opens the terms.
 */
class TermsLinkListener extends ClickListener {

    final LevelEditor editor;

    TermsLinkListener(ShareDialog shareDialog, LevelEditor editor) {

        this.editor = editor;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // Every click opens the terms through the editor; the click position is ignored.
        editor.showTerms();
    }
}
