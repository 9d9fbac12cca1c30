/*
 * Dialog for sharing an edited level, with a terms checkbox and terms link, an allow-usage
 * checkbox, a send-to-friend button shown only on Android, and a publish button. Each button is
 * enabled only while the terms are accepted and its own request is not pending. The click
 * listeners set the pending flags, onPublishDone and onSendDone clear them, and each of these
 * steps ends in updateButtons. Those listeners read and write the package-private fields directly.
 */
package de.allania.editor.share;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import app.lang.Localization;
import de.allania.editor.LevelEditor;
import de.allania.game.properties.GameProperties;

public class ShareDialog extends Table {

    /**
     * Set by SendClickListener and cleared by onSendDone.
     */
    boolean sendPending = false;

    boolean publishPending = false;

    CheckBox termsCheckBox;

    TextButton sendButton;

    TextButton publishButton;

    public ShareDialog (Skin skin, final LevelEditor editor) {
        super();

        // Avoid click through
        addListener(new EmptyClickListener(  this));

        setTouchable(Touchable.enabled);
        setBackground(skin.getDrawable("windowBG"));

        // Allow-usage option, checked by default; both click listeners pass its state to the
        // editor.
        final CheckBox box = new CheckBox(Localization.translate("editor.share.allowUsage.1"), skin);
        box.setChecked(true);
        add(new Label(Localization.translate("editor.share.title"), skin)).left().pad(8).colspan(2);
        row();

        Table termsTable = new Table();
        termsCheckBox = new CheckBox(Localization.translate("editor.share.confirmTerms.1"), skin);
        // Restores the stored terms acceptance, so the buttons start enabled if the terms were
        // confirmed before.
        termsCheckBox.setChecked(GameProperties.getInstance().getProperties().confirmendTerms);
        termsCheckBox.addListener(new TermsChangeListener(  this));
        termsTable.add(termsCheckBox);
        // The second terms line is optional per language and is only added when a translation
        // exists.
        if (Localization.has("editor.share.confirmTerms.2")) {
            termsTable.row();
            termsTable.add(new Label(Localization.translate("editor.share.confirmTerms.2"), skin)).left().padLeft(38);
        }
        Label l = new Label(Localization.translate("editor.share.confirmTerms.link"), skin);
        l.setColor(Color.GREEN);
        l.setAlignment(Align.left);
        l.addListener(new TermsLinkListener(  this, editor));
        termsTable.row();
        termsTable.add(l).left().padLeft(38);

        add(termsTable).left().pad(8).colspan(2).left();
        row();

        add(box).pad(8).colspan(2).left();
        row();
        // Same optional second line for the allow-usage text, indented to sit under the checkbox
        // label.
        if (Localization.has("editor.share.allowUsage.2")) {
            add(new Label(Localization.translate("editor.share.allowUsage.2"), skin)).left().padLeft(46).colspan(2);
            row();
        }

        sendButton = new TextButton(Localization.translate("editor.share.sendToFriend"), skin, "small");
        sendButton.addListener(new SendClickListener(  this, editor, box));

        // On other platforms sendButton is still built and kept up to date by updateButtons, but
        // never added to the layout.
        if (Application.ApplicationType.Android.equals(Gdx.app.getType())) {
            add(sendButton).width(220).pad(8);
        }
        publishButton = new TextButton(Localization.translate("editor.share.publish"), skin, "small");
        publishButton.addListener(new PublishClickListener(  this, editor, box));

        add(publishButton).width(200).pad(8).left();

        // Applies the initial enabled state from the restored terms checkbox.
        updateButtons();
    }

    public void onPublishDone() {
        this.publishPending = false;
        updateButtons();
    }

    public void onSendDone() {
        this.sendPending = false;
        updateButtons();
    }

    public void updateButtons() {
        boolean acceptedTerms = termsCheckBox.isChecked();
        // Example: with terms accepted and sendPending true, send is disabled while publish stays
        // enabled; with terms not accepted, both are disabled whatever the pending flags are.
        sendButton.setDisabled(!acceptedTerms || this.sendPending);
        publishButton.setDisabled(!acceptedTerms || this.publishPending);
    }
}
