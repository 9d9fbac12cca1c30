/*
 * Opens the given URL through the platform's net interface each time the label it is attached to
 * is clicked.
 */
package de.allania.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class LinkOpenListener extends ClickListener {
	final String url;

	LinkOpenListener(HtmlView htmlView, String url) {
		this.url=url;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		Gdx.net.openURI(url);
	}
}
