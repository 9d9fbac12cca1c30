/*
 * The callback pair for InputDialog: OK delivers the entered text, and Cancel reports a dismissal.
 */
package app.dialog;

public interface InputDialogListener {
    public void onTextEntered(String value);
    public void onDismissed();
}
