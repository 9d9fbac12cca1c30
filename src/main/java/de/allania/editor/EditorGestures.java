package de.allania.editor;

import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Camera gestures of the level editor; it knows its editor, so a long press can highlight the
 * face it focuses on.
 */
public abstract class EditorGestures extends CameraInputController {
    /**
     * Package-private, so subclasses in this package can reach the editor directly.
     */
    LevelEditor editor;

    public EditorGestures(EditorCamera camera, GridGizmo gizmo, Viewport viewport, LevelEditor editor) {
        super(camera, gizmo, viewport);
        this.editor = editor;
    }
}
