/*
 * Contract for a panel that shows an actor for editing one type of attached world object.
 */
package de.allania.editor.infopanel;

import com.badlogic.gdx.scenes.scene2d.Actor;

import de.allania.world.AttachedObject;

public interface EditorPanel {
	Actor getActor();
	Class getTargetType();
	void setTarget(AttachedObject target);
}
