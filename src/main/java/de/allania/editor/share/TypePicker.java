/*
 * Picker that lists editor panels for objects attached to a grid face. The constructor registers a
 * text panel and its button. populate clears the shared container and hides the picker for a null
 * face. Otherwise it asks the counting world for the face's links and, for each attached object,
 * adds the button of any panel whose target type matches, pointing that panel at the object.
 * Tapping a button shows its panel in the container through showPanel; setContainer and setLevel
 * must be called before populate.
 */
package de.allania.editor.share;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import de.allania.block.grid.Face;
import de.allania.editor.CountingWorld;
import de.allania.editor.infopanel.EditorPanel;
import de.allania.editor.infopanel.InfoEditorPanel;
import de.allania.world.AttachedObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TypePicker extends Table {

    /**
     * Maps each panel to its button; the constructor registers only the text panel.
     */
    private HashMap<EditorPanel, TextButton> buttons = new HashMap<EditorPanel, TextButton>();

    private CountingWorld level;

    private Table container;

    private Skin skin;

    public TypePicker(Skin skin) {
        this.skin = skin;
        align(Align.topRight);

        InfoEditorPanel textPanel = new InfoEditorPanel(skin);
        TextButton textPanelButton = new TextButton("Text", this.skin);
        textPanelButton.addListener(new ShowPanelListener(this, textPanel));
        buttons.put(textPanel, textPanelButton);
    }

    /**
     * Static helper used by ShowPanelListener: it replaces the container's content with the
     * panel's actor, made visible and filling the cell.
     */
    static void showPanel(TypePicker picker, EditorPanel content) {
        picker.container.clearChildren();
        Actor actor = content.getActor();
        actor.setVisible(true);
        picker.container.add(actor).fill().expand();
    }

    /**
     * Shows one button per attached object on the face that a panel can edit; null face hides the
     * picker. Needs container and level set first.
     */
    public void populate(Face face) {
        // Cleanup
        container.clearChildren();
        setVisible(face != null);

        if (face == null) {
            return;
        }
        // Runs only for a non-null face, so a hidden picker keeps its previous buttons as
        // children.
        clearChildren();

        LinkedList<AttachedObject> result;
        result = level.getLinksOf(face);
        if (result == null) {
            return;
        }
        for (AttachedObject attached : result) {
            for (Map.Entry<EditorPanel, TextButton> entry : buttons.entrySet()) {
                // With several matching objects, the same panel is retargeted each time and ends
                // up pointing at the last match.
                if (entry.getKey().getTargetType().isInstance(attached)) {
                    entry.getKey().setTarget(attached);
                    add(entry.getValue());
                    row();
                }
            }
        }
    }

    public void setContainer(Table container) {
        this.container = container;
    }

    public void setLevel(CountingWorld level) {
        this.level = level;
    }
}
