package de.allania.editor.share;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * The confirm bar's OK button. It ends world-rotation mode rather than cancelling an edit, so the
 * current rotation is kept.
 */
class CancelRotateListener extends ClickListener {

	final EditorToolbar toolbar;

	CancelRotateListener(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		this.toolbar.setRotateWorldMode(false);
	}
}
