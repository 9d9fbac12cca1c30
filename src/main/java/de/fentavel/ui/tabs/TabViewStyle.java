/*
 * Skin style that TabView looks up by class for the look, height, gap and padding of its tab
 * buttons.
 */
package de.fentavel.ui.tabs;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class TabViewStyle {

    public TextButton.TextButtonStyle tabButtonStyle;
    public float tabButtonHeight;
    /**
     * Right padding after each tab button.
     */
    public float tabButtonGap;
    /**
     * Padding around the tab bar cell.
     */
    public float tabButtonPadding;
}
