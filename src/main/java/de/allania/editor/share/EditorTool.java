/*
 * Contract each editor tool implements so the toolbar can push its edit, camera, rotation and
 * target state and forward commits, resets and named actions.
 */
package de.allania.editor.share;

import de.allania.editor.CameraInputController.DragMode;

public interface EditorTool extends SelectionListener, DropTarget {

	void setEditMode(EditorToolbar.EditMode editMode);

	void commit();

	void setCameraMode(DragMode dragMode);

	void setRotating(boolean rotating);

	void setTargetKind(EditorToolbar.TargetKind targetKind);

	void reset();

	void dispatchAction(String name);

}
