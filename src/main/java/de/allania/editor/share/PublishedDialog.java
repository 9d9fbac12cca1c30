/*
 * Panel shown after publishing, with a headline, wrapped explanation text and two buttons. Send
 * shares the level through the game instance using the given key id and version; both buttons then
 * hide the editor menu.
 */
package de.allania.editor.share;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.lang.Localization;
import de.allania.KulaGame;
import de.allania.editor.LevelEditor;

public class PublishedDialog extends Table {

    private TextButton sendButton;

    private TextButton declineButton;

    /**
     * keyId and keyVersion are captured by the send listener, so they must identify the published
     * level when this panel is built.
     */
    public PublishedDialog(Skin skin, final String keyId, final Short keyVersion, final LevelEditor editor) {
        super();

        setTouchable(Touchable.enabled);
        setBackground(skin.getDrawable("windowBG"));

        add(new Label(Localization.translate("editor.share.published.title"), skin, "headline")).left().pad(8).colspan(2);
        row();
        Label textLabel = new Label(Localization.translate("editor.share.published.text"), skin);
        textLabel.setWrap(true);
        // The fixed 450 width lets the wrapping label compute its height; colspan 2 makes it span
        // both button columns below.
        add(textLabel).left().width(450).pad(8).colspan(2);

        row();
        sendButton = new TextButton(Localization.translate("editor.share.sendToFriend"), skin, "small");
        add(sendButton).pad(8);

        declineButton = new TextButton(Localization.translate("msg.noThanks"), skin, "small");
        add(declineButton).pad(8);

        sendButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Shares with the key and version from the publish result, then closes the menu either
                // way.
                KulaGame.getInstance().shareLevel(keyId, keyVersion);
                editor.hideMenu();
            }
        });
        declineButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Declining only closes the menu, without sharing.
                editor.hideMenu();
            }
        });
    }
}
