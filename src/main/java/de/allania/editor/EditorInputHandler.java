package de.allania.editor;

import com.badlogic.gdx.InputAdapter;

/**
 * Mouse-wheel zoom of the editor camera; every other input is left to the next processor.
 */
public class EditorInputHandler extends InputAdapter {
    private EditorCamera camera;

    public EditorInputHandler(EditorCamera camera, LevelEditor editor) {
        this.camera = camera;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // One wheel step moves the camera a tenth of its distance; setDistance clamps it.
        camera.setDistance(camera.distance * (1f + amountY * 0.1f));
        // Returning true consumes every scroll, so processors after this one never get wheel
        // events. At distance 10, one step of 1 gives 11.
        return true;
    }
}
