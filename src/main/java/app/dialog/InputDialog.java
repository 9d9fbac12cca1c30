/*
 * Shows a message, a single-line text field and OK/Cancel buttons in an Overlay, and reports the
 * outcome to registered listeners. OK passes the field's current text to every listener through
 * onTextEntered. Cancel calls onDismissed on every listener. Neither button closes the dialog
 * here, so a listener that wants it gone must do that itself. showKeyboard moves focus to the
 * field and opens the on-screen keyboard.
 */
package app.dialog;

import app.input.TapListener;
import app.lang.Localization;
import app.screen.Overlay;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.util.LinkedList;

public class InputDialog extends Overlay {

    /**
     * Listeners are called in the order they were added, and a listener added twice is called
     * twice.
     */
    private LinkedList<InputDialogListener> listeners;
    private TextField input;
    private Table content;

    public InputDialog(String message, Skin skin, String windowBackgroundDrawable){
        listeners = new LinkedList<InputDialogListener>();

        content = new Table(skin);
        // Because the table was built with the skin, the drawable is looked up in that skin by
        // this name.
        content.setBackground(windowBackgroundDrawable);

        content.add(new Label(message, skin)).center().colspan(2).pad(4);
        content.row().expandX();

        input = new TextField("", skin);
        // The field is a fixed 250 wide and spans both button columns.
        content.add(input).width(250).colspan(2).expandX().pad(4);

        content.row().expandX();

        TextButton confirm = new TextButton(Localization.translate("msg.ok"), skin);
        confirm.addListener(new TapListener(){
            @Override
            public void onTap() {
                notifyConfirm();
            }
        });

        TextButton cancel = new TextButton(Localization.translate("msg.cancel"), skin);
        cancel.addListener(new TapListener(){
            @Override
            public void onTap() {
                notifyCancel();
            }
        });

        content.row().expandX();
        content.add(confirm).right().pad(4);
        content.add(cancel).left().pad(4);

        content.setFillParent(true);

        addActor(content);
    }

    public void addResultListener(InputDialogListener listener){
        listeners.add(listener);
    }

    /**
     * Focus is set before the keyboard is shown, so typed text goes into this field.
     */
    public void showKeyboard(){
        setKeyboardFocus(input);
        input.getOnscreenKeyboard().show(true);
    }

    protected void notifyCancel(){
        for (InputDialogListener l : listeners){
            l.onDismissed();
        }
    }

    /**
     * The text is read separately for each listener, so all of them get whatever the field holds
     * at the moment OK is tapped.
     */
    protected void notifyConfirm(){
        for (InputDialogListener l : listeners){
            l.onTextEntered(input.getText());
        }
    }
}
