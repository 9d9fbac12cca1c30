/*
 * Fills a scrolling help overlay with localized text laid out as a two-column table. The narrow
 * left column holds a bullet or icon, and the right column holds wrapping text that takes the
 * remaining width. The constructor adds headings, bullets and icon rows in the order they appear.
 */
package de.allania.editor.share;

import app.lang.Localization;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

public class HelpDialog extends ScrollDialog {
	private Skin skin;
	private Table table;

	public HelpDialog(Skin skin) {
		super(skin, "editor.help.title", "editor.help.close", new Table());

		this.skin = skin;
		// The table handed to the superclass is taken back from getContent, so rows added here
		// appear inside the scroll pane.
		table = (Table) getContent();
		table.align(Align.topLeft);

		addHeading("editor.help.nav.title");
		addBullet("editor.help.nav.a");
		addBullet("editor.help.nav.b");
		addBullet("editor.help.nav.c");

		addHeading("editor.help.boxmode.title");
		addIconRow("editor.help.boxmode.a", "mode-box-enabled", 64);
		addIconRow("editor.help.boxmode.b", "add-enabled",	64);
		addIconRow("editor.help.boxmode.c", "remove-enabled", 64);
		addIconRow("editor.help.boxmode.d", "materials", 64);

		addHeading("editor.help.objectmode.title");
		addIconRow("editor.help.objectmode.a", "mode-object-enabled", 64);
		addIconRow("editor.help.objectmode.b", "add-enabled", 64);
		addIconRow("editor.help.objectmode.c", "remove-enabled", 64);
		
		addHeading("editor.help.background.title");
		addIconRow("editor.help.background.a", "rotate-world-enabled", 64);
		
		addHeading("editor.help.validate.title");
		addIconRow("editor.help.validate.a", "play_button", 64);

	}

	/**
	 * The bullet cell is 32 units wide and top-aligned, so it stays beside the first line of
	 * wrapped text.
	 */
	public void addBullet(String key) {
		// Bullet links
		Image bullet = new Image(skin.getDrawable("bullet-point"));
		table.add(bullet).top().width(32);

		// Text rechts
		Label label = new Label(Localization.translate(key), skin);
		label.setWrap(true);
		table.add(label).left().fill().expandX();

		table.row();
	}

	public void addHeading(String key) {
		// The heading spans both columns and is padded above to separate sections.
		table.add(new Label(Localization.translate(key), skin, "headline")).left().colspan(2).padTop(16);
		table.row();
	}

	/**
	 * The icon is drawn square at iconSize. The label wraps only because its cell fills and
	 * expands horizontally.
	 */
	public void addIconRow(String key, String icon, float iconSize) {
	    Image iconImg = new Image(skin.getDrawable(icon));
	    table.add(iconImg).size(iconSize).top(); // Fixe Größe für Icon
	    Label label = new Label(Localization.translate(key), skin);
	    label.setWrap(true);
	    table.add(label).left().fill().expandX(); // Label streckt sich
	    table.row();
	}
}
