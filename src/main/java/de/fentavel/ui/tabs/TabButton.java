/*
 * Text button for one tab; it holds that tab's content actor and, when tapped, asks its TabView to
 * select the tab by name.
 */
package de.fentavel.ui.tabs;

import app.input.TapListener;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class TabButton extends TextButton {

    private Actor content;

    public TabButton(final String name, String text, Actor content, final TabView tabView,
                     TextButtonStyle style) {
        super(text, style);
        this.content = content;
        addListener(new TapListener() {

            @Override
            public void onTap() {
                tabView.selectTab(name);
            }
        });
    }

    /**
     * Returns the tab's content, not the button itself.
     */
    public Actor getActor() {
        return content;
    }

}
