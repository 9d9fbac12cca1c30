/*
 * Holds style values loaded from the skin for ListView. They include the loading icon, the row
 * backgrounds that alternate by odd and even id with selected variants, the scroll pane style, the
 * fixed row height, the padding taken off the last column, and whether the header row shows.
 */
package de.fentavel.ui.list;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ListViewStyle {

	public Drawable loadingImage;
	public Drawable titleBackground;
	public Drawable rowBackground1;
	public Drawable rowBackground2;
	public Drawable rowBackground1_selected;
	public Drawable rowBackground2_selected;
	public Drawable sortAsc;
	public Drawable sortDesc;

	public float cellRightPadding;
	public float rowHeight;
	public boolean showColumTitle = true;

	public Label.LabelStyle titleStyle;
	public ScrollPane.ScrollPaneStyle scrollStyle;
}
