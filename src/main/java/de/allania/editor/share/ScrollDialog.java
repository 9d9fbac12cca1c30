/*
 * Overlay that stacks an optional localized title, a scroll pane around the given content and a
 * close button in one column. The whole column is wrapped in a safe-area table with a dark
 * background. Subclasses fill the content through getContent.
 */
package de.allania.editor.share;

import app.lang.Localization;
import app.screen.Overlay;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import de.allania.ui.SafeAreaTable;

public class ScrollDialog extends Overlay {
	private Actor content;

	public ScrollDialog(Skin skin, String title, String closeText, Actor content) {
		this.content = content;
		Table box = new Table();
		

		// A null title key skips the headline row, so the scroll pane becomes the first row.
		if (title != null) {
			box.add(new Label(Localization.translate(title), skin, "headline")).left().pad(8);
			box.row();
		}

		// --- Scroll-Container ---
		ScrollPane scroll = new ScrollPane(content, skin);
		scroll.setFadeScrollBars(false);
		// Vertical scrolling is forced on, and with fading turned off the scroll bar stays visible
		// even when the content fits.
		scroll.setForceScroll(false, true);

		box.add(scroll).fill().expand().pad(8);
		box.row();

		// --- Schließen-Button ---
		Actor closeBtn = new TextButton(Localization.translate(closeText), skin);
		closeBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				close();
			}
		});
		box.add(closeBtn).left().pad(8);

		// --- SafeArea berücksichtigen ---
		SafeAreaTable panel = new SafeAreaTable(box);
		panel.setBackground(skin.getDrawable("dark-background"));

		panel.setFillParent(true);
		// Lays the panel out at once, before the first frame is drawn.
		panel.layout();

		addActor(panel);
	}

	public Actor getContent() {
		return content;
	}
}
