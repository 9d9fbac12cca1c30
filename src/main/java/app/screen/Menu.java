/*
 * A stage that NavigationScreen shows as one page. Push calls go through the navigator, which
 * showMenu sets, so a menu must have been shown before it can push another. Subclasses give a
 * title and react to being shown and hidden.
 */
package app.screen;

import app.ui.transition.ViewTransition;

import com.badlogic.gdx.scenes.scene2d.Stage;

public abstract class Menu extends Stage {

    private boolean debugOn = false;
    private boolean backEnabled = true;
    private NavigationScreen navigator;

    public Menu() {

    }

    public void pushMenu(Menu newMenu) {
        navigator.showMenu(newMenu, true, ViewTransition.zoom);
    }

    public void pushMenuWith(Menu newMenu, ViewTransition transition) {
        navigator.showMenu(newMenu, true, transition);
    }

    public void showOverlay(Overlay menu) {
        // The overlay serves as its own input processor and appears at once, without fading in.
        navigator.showOverlay(menu, menu, false);
    }

    public boolean isDebugOn() {
        return debugOn;
    }

    public abstract String getTitle();


    public boolean isBackEnabled() {
        return backEnabled;
    }

    /**
     * NavigationScreen calls this on the menu being left once its transition has finished.
     */
    protected void onHidden() {
    }

    public abstract void onHide();

    public abstract void onShow();

    public void setNavigator(NavigationScreen navigator) {
        this.navigator = navigator;
    }

    @Override
    public void setDebugAll(boolean debugAll) {
        super.setDebugAll(debugAll);
        // The flag is kept here so the D key in NavigationScreen can flip debug drawing on and
        // off.
        this.debugOn = debugAll;
    }
}
