/*
 * Scroll dialog that shows the localized terms text as HTML, with its close button labeled from
 * the given translation key.
 */
package de.allania.editor.share;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.lang.Localization;
import de.allania.ui.HtmlView;

public class TermsDialog extends ScrollDialog {

    public TermsDialog(Skin skin) {
        super(skin, null, "editor.share.terms.close", new HtmlView(skin, Localization.getNode("policy.terms.text")));
    }
}
