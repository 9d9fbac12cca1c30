/*
 * Tap listener made for one panel button; it shows that editor panel inside the TypePicker's
 * container through TypePicker.showPanel.
 */
package de.allania.editor.share;

import app.input.TapListener;
import de.allania.editor.infopanel.EditorPanel;

class ShowPanelListener extends TapListener {

    final TypePicker panel;

    final EditorPanel entry;

    ShowPanelListener(TypePicker panel, EditorPanel entry) {

        this.panel = panel;
        this.entry = entry;
    }

    @Override
    public void onTap() {
        TypePicker.showPanel(panel, entry);
    }
}
