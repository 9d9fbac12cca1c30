package de.allania.editor.share;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import de.allania.editor.LevelEditor;

/**
 * The link label opens the terms rather than closing the dialog.
 */
class CloseClickListener extends ClickListener {

    final LevelEditor editor;

    CloseClickListener(ShareDialog shareDialog, LevelEditor editor) {

        this.editor = editor;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        editor.showTerms();
    }
}
