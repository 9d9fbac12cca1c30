/*
 * Lays out a row of tab buttons above one content area and shows the content of the chosen tab.
 * addTab wraps the content in a ScrollPane and registers the button by name. Tapping a button
 * calls selectTab, which unchecks the previous tab and checks the new one. It then puts that tab's
 * content in the shared content cell and notifies the select listeners. clearTabs must run once
 * before any selection, since it creates that cell.
 */
package de.fentavel.ui.tabs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.HashMap;
import java.util.LinkedList;

public class TabView extends Table {

    private TabViewStyle style;
    private Table tabBar;
    private TabButton selectedTab;
    private HashMap<String, TabButton> tabsByName = new HashMap<>();
    private LinkedList<TabSelectListener> tabSelectListeners = new LinkedList<>();
    private Skin skin;
    private Cell<Actor> contentCell;

    public TabView(Skin skin) {
        this.skin = skin;
        style = skin.get(TabViewStyle.class);

        tabBar = new Table();
        add(tabBar).fillX()
                .expandX()
                .left()
                .height(style.tabButtonHeight)
                .pad(style.tabButtonPadding);

        // Starts the second row, so the content cell that clearTabs adds later gets 8 units of
        // padding.
        row().pad(8f);
    }

    public void addTab(String name, String label, Actor content) {
        // Content scrolls only vertically, and the scroll bars stay visible instead of fading.
        content = new ScrollPane(content, skin);
        ((ScrollPane) content).setFadeScrollBars(false);
        ((ScrollPane) content).setForceScroll(false, false);
        ((ScrollPane) content).setScrollingDisabled(true, false);

        TabButton tabButton = new TabButton(name, label, content, this, style.tabButtonStyle);
        // Labels too long for the button are cut with an ellipsis, and each button is at least 64
        // units wide.
        tabButton.getLabel().setEllipsis(true);
        tabBar.add(tabButton).minWidth(64f).padRight(style.tabButtonGap);
        // A repeated name replaces the map entry, but the earlier button stays in the bar.
        tabsByName.put(name, tabButton);

    }

    public void clearTabs() {
        // selectTab writes into this cell, so clearTabs must run before the first selection. The
        // first call adds the cell; later calls empty it.
        if (contentCell == null) {
            contentCell = add().fill().expand();
        } else {
            contentCell.setActor(null);
        }
        tabBar.clear();
        tabsByName.clear();
        selectedTab = null;
    }

    public void addFiller() {
        // Empty cell that takes up the spare width of the bar, so tabs added after it sit at the
        // right.
        tabBar.add().expandX();
    }

    public void selectTab(String name) {
        if (selectedTab != null) {
            selectedTab.setChecked(false);
        }

        // An unknown name still unchecks the previous tab, but the content, selectedTab and
        // listeners are left untouched.
        TabButton tabButton = tabsByName.get(name);
        if (tabButton != null) {
            tabButton.setChecked(true);
            selectedTab = tabButton;

            // Shows the ScrollPane made in addTab in place of any earlier content.
            contentCell.setActor(tabButton.getActor());

            for (TabSelectListener listener : tabSelectListeners) {
                listener.onSelected(name);
            }
        }
    }

}
