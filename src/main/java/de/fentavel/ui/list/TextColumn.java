/*
 * Shows one item field as a single-line label with an ellipsis. Multiline text is cut to its first
 * line followed by "...", and the text is yellow when the row is highlighted, white otherwise.
 */
package de.fentavel.ui.list;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class TextColumn<T> extends AbstractListColumn {

	private float fontScale = 1f;

	public TextColumn(String key, String title, float width, boolean expanding) {
		super(key, title, width, expanding);
	}

	@Override
	public void configureCell(Cell cell) {
		super.configureCell(cell);
		// Adds 2 units of left padding on top of the base cell configuration.
		cell.padLeft(2);
	}

	@Override
	public Actor createActor(Skin skin) {
		Label label = new Label("", skin);
		label.setFontScale(fontScale);
		label.setEllipsis(true);
		return label;
	}

	@Override
	public void updateActor(Actor actor, ListItem item, boolean selected) {
		Object obj = item.getValue(getFieldName());
		String str = obj != null ? obj.toString() : "";

		Label label = (Label) actor;

		// Example: "Line one\nLine two" shows as "Line one...". A null value shows as empty text.
		int newline = str.indexOf("\n");
		label.setText(newline != -1 ? str.substring(0, newline) + "..." : str);

		label.setColor(selected ? Color.YELLOW : Color.WHITE);
		label.layout();
	}
}
