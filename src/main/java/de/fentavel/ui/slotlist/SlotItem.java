/*
 * A reusable grid cell, initialized once with a skin, then bound to items or reset, and finally
 * disposed.
 */
package de.fentavel.ui.slotlist;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public interface SlotItem<T> {

    void initialize(Skin skin);

    void bind(T item);

    void reset();

    Actor getActor();

    int getWidth();

    int getHeight();

    T getItem();

    void dispose();
}
