/*
 * Builds a modal message box with an OK and a Cancel button inside an Overlay, and leaves the two
 * outcomes to a subclass. Each button first closes the overlay and then calls the matching hook.
 * The message sits on its own row, spanning both button columns, above the buttons on the window
 * background.
 */
package app.dialog;

import app.input.TapListener;
import app.lang.Localization;
import app.screen.Overlay;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public abstract class ConfirmDialog extends Overlay {

    private Table content;

    public ConfirmDialog(String message, Skin skin){
        content = new Table();
        Table dialogTable = new Table();
        dialogTable.setBackground(skin.getDrawable("windowBG"));
        // colspan(2) lets the message span both button columns below it.
        dialogTable.add(new Label(message, skin)).center().colspan(2);

        dialogTable.row().expandX();

        TextButton confirm = new TextButton(Localization.translate("msg.ok"), skin);
        confirm.addListener(new TapListener(){
            @Override
            public void onTap() {
                // The overlay is closed before the hook runs, so the hook always starts after the
                // dialog has been taken down.
                close();
                onConfirm();
            }
        });

        TextButton cancel = new TextButton(Localization.translate("msg.cancel"), skin);
        cancel.addListener(new TapListener(){
            @Override
            public void onTap() {
                close();
                onCancel();
            }
        });

        dialogTable.row().expandX();
        dialogTable.add(confirm).right().pad(4);
        dialogTable.add(cancel).left().pad(4);

        content.add(dialogTable);

        // The outer table fills the overlay and centres dialogTable, so the window sits in the
        // middle of the screen at its preferred size.
        content.setFillParent(true);
        content.layout();

        addActor(content);
    }

    protected abstract void onConfirm();
    protected abstract void onCancel();
}
