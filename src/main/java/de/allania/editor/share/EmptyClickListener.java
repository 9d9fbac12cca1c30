/*
 * Click listener with no behavior; the share dialog registers it on itself so taps on its body are
 * handled there. The dialog argument is ignored.
 */
package de.allania.editor.share;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class EmptyClickListener extends ClickListener {

    EmptyClickListener(ShareDialog shareDialog) {

    }

    @Override
    public void clicked(InputEvent event, float x, float y) {

    }
}
