package de.allania.editor.share;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Thumbnail list of the environments whose taps are forwarded as actions to the owning toolbar.
 */
class EnvironmentPicker extends ThumbnailTable {

	/**
	 * Receives the actions of the thumbnails that are tapped.
	 */
	final EditorToolbar toolbar;

	EnvironmentPicker(EditorToolbar toolbar, Skin skin) {
		super(skin);
		this.toolbar = toolbar;
	}
}
