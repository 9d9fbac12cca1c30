/*
 * Shows the privacy policy and the terms of service as two tabs of localized HTML inside a
 * safe-area table. onShow hides the shared currency bar and onHide makes it visible again, so the
 * bar is absent only while this menu is up.
 */
package de.allania.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.lang.Localization;
import app.screen.Menu;
import de.allania.ui.HtmlView;
import de.allania.ui.SafeAreaTable;
import de.fentavel.ui.tabs.TabView;

public class PolicyScreen extends Menu {

    private CurrencyBar panel;

    @Override
    public void onHide() {

        panel.setVisible(true);
    }

    @Override
    public void onShow() {

        panel.setVisible(false);
    }

    public PolicyScreen(Skin skin, CurrencyBar panel) {

        this.panel = panel;

        InputListener stopTouchDown = new InputListener() {

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                event.stop();
                return false;
            }
        };

        // Each tab body is a rounded panel aligned top left, whose HTML view fills the width and
        // grows horizontally.
        Table privacyTab = new Table();
        privacyTab.setBackground(skin.getDrawable("default-round"));
        privacyTab.align(Align.topLeft);
        privacyTab.add(new HtmlView(skin, Localization.getNode("policy.privacy.text"))).fillX().expandX();

        Table tosTab = new Table();
        tosTab.setBackground(skin.getDrawable("default-round"));
        tosTab.align(Align.topLeft);
        tosTab.add(new HtmlView(skin, Localization.getNode("policy.terms.text"))).fillX().expandX();

        TabView tabView = new TabView(skin);
        // Tabs are cleared before the two are added. A filler follows, and the privacy tab is
        // selected so one page shows at first.
        tabView.clearTabs();

        tabView.addTab("privacy", Localization .translate("policy.privacy.title"), privacyTab);
        tabView.addTab("terms", Localization .translate("policy.terms.title"), tosTab);

        tabView.addFiller();
        tabView.selectTab("privacy");

        Table content = new Table();
        // A 4-high empty row sits above the tab view, which fills and expands into the remaining
        // space.
        content.add().height(4);
        content.row();
        content.add(tabView).fill().expand().padTop(8);

        SafeAreaTable cont = new SafeAreaTable(content);
        cont.setFillParent(true);
        cont.layout();
        addActor(cont);
    }

    @Override
    public String getTitle() {

        return "Main/Privacy";
    }
}
