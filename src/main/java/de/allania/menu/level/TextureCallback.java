/*
 * Receives the outcome of a texture request: missing, or a loaded texture.
 */
package de.allania.menu.level;

import com.badlogic.gdx.graphics.Texture;

public interface TextureCallback {
    void onMissing();
    void onLoaded(Texture texture);
}
