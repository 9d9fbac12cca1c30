/*
 * Shows a centred, skinned popup that holds either a text label or any actor, and fades it in,
 * holds it and fades it out on one countdown. A show call sets timeLeft to 2*fadeTime+displayTime
 * and stores displayTime as delay. Each act subtracts the frame time and derives root's alpha from
 * the phase timeLeft is in. After each act, visible mirrors timeLeft > 0, and resetTimer ends the
 * popup on the next act.
 */
package de.allania.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

public class PopupStage extends Stage {
    private Table root;
    public boolean visible = false;
    private float timeLeft = 0;
    private float fadeTime = 0.7f;
    private Label label;
    private float delay = 0;
    private Table content;

    public PopupStage(Skin skin) {
        root = new Table();
        root.align(Align.center);
        content = new Table();
        content.setBackground(skin.getDrawable("windowBG"));
        label = new Label("Message!!!", skin);
        label.setAlignment(Align.center);
        content.add(label);
        root.add(content).expand();
        root.setFillParent(true);
        addActor(root);
    }


    @Override
    public void act(float v) {
        super.act(v);
        timeLeft -= v;
        visible = timeLeft > 0;
        if (!visible) {
            return;
        }
        // There are three phases. With fadeTime 0.7 and displayTime 2 the popup lasts 3.4 seconds:
        // above 2.7 alpha rises from 0 to 1, below 0.7 it falls to 0, and between them it stays 1.
        if (timeLeft > fadeTime + delay) {
            root.setColor(1, 1, 1, 1f - (timeLeft - (fadeTime + delay)) / fadeTime);
        } else if (timeLeft < fadeTime) {
            root.setColor(1, 1, 1, timeLeft / fadeTime);

        } else {
            root.setColor(1, 1, 1, 1);

        }

    }

    public void resetTimer() {
        timeLeft = 0;
    }

    public void showActor(Actor actor, float displayTime) {
        visible = true;
        // Removes whatever the previous popup held, including the shared label, before the new
        // actor is added.
        content.clearChildren();
        content.add(actor).pad(8);
        // Need to compensate fading time
        timeLeft = fadeTime * 2 + displayTime;
        delay = displayTime;
        // Lays out root immediately so the swapped content gets its size and centring at once.
        root.layout();
    }

    public void showMessage(String msg, Color color, float displayTime) {
        visible = true;
        label.setText(msg);
        label.setColor(color);
        content.clearChildren();
        content.add(label).pad(8);
        // Need to compensate fading time
        timeLeft = fadeTime * 2 + displayTime;
        delay = displayTime;
        root.layout();

    }

}
