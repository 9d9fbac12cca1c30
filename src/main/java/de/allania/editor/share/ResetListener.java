/*
 * Confirm bar's Reset button: asks the toolbar to reset every registered tool, without leaving
 * world-rotation mode.
 */
package de.allania.editor.share;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class ResetListener extends ClickListener {

	final EditorToolbar toolbar;

	ResetListener(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		this.toolbar.reset();
	}
}
