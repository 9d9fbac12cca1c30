package de.allania.editor.share;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Thumbnail list whose taps are forwarded as actions to the owning toolbar.
 */
class ObjectPicker extends ThumbnailTable {

	final EditorToolbar toolbar;

	ObjectPicker(EditorToolbar toolbar, Skin skin) {
		super(skin);
		this.toolbar = toolbar;
	}
}
