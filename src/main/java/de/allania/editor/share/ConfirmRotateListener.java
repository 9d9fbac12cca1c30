package de.allania.editor.share;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * The confirm bar's OK button. It ends world-rotation mode and keeps the current rotation; the
 * reset button is the one that undoes it.
 */
class ConfirmRotateListener extends ClickListener {

	final EditorToolbar toolbar;

	ConfirmRotateListener(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	/**
	 * Any click on the button ends the mode; the click position is ignored.
	 */
	@Override
	public void clicked(InputEvent event, float x, float y) {
		this.toolbar.setRotateWorldMode(false);
	}
}
