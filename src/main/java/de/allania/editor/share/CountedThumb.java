/*
 * A palette tile with an icon inside a rounded background, a count label beneath it and an
 * optional pulsing warning mark over the icon. The owner sets a total limit and then reports the
 * used amount through updateAmount. That method works out how many remain, writes "xN" when more
 * than one is left, and hides the tile once none are left. Its return flag tells callers whether
 * visibility flipped, so they know to relayout. On each frame, act advances a timer that drives
 * the warning icon's alpha.
 */
package de.allania.editor.share;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class CountedThumb extends Table {

    /**
     * Limit set by setTotal; while it is null, updateAmount only stores the amount and leaves the
     * label and visibility untouched.
     */
    private Integer total;

    private Integer amount = 0;

    private Label countLabel;

    private float elapsed = 0;

    /**
     * Mirrors the last visibility set by updateAmount; it starts true, matching a newly built,
     * visible table.
     */
    private boolean active = true;

    private Skin skin;

    private Image warningIcon;

    private Table container;

    public CountedThumb(Skin skin, String icon) {
        super();
        Drawable drawable = skin.getDrawable(icon);
        this.skin = skin;
        setBackground(skin.getDrawable("default-round"));
        container = new Table();
        add(container).size(48);
        warningIcon = new Image(skin.getDrawable("exclame"));
        warningIcon.setVisible(false);
        container.add(warningIcon).size(48);
        row();
        countLabel = new Label("", skin);
        countLabel.setFontScale(0.7f);
        countLabel.setAlignment(Align.bottom);
        add(countLabel);
        setTouchable(Touchable.enabled);
        container.setBackground(drawable);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        this.elapsed += delta;
        // Alpha is (sin(elapsed*6)+1)*0.5, which stays within 0..1: at elapsed 0 it is 0.5, and
        // after about 0.26 s it reaches 1. One full pulse takes 2π/6, about 1.05 s.
        warningIcon.setColor(1, 1, 1, (MathUtils.sin(this.elapsed*6)+1)*0.5f);
    }

    public int getAmount() {
        return amount;
    }

    public boolean isActive() {
        return active;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public boolean updateAmount(Integer amount) {
        this.amount = amount;
        if (this.total == null) {
            return false;
        }

        // Example with total 5: amount 2 gives 3 and "x3"; amount 4 gives 1 and an empty label;
        // amount 5 gives 0, where the label keeps its previous text but the tile is hidden.
        Integer value = this.total - amount;
        if (value > 1) {
            countLabel.setText("x" + value);
        } else if(value == 1) {
            countLabel.setText("");
        }

        // Determine visibility
        boolean visible = (value > 0);
        // True only when visibility flips, for example going from value 1 (active) to value 0.
        boolean changed = (active != visible);
        setVisible(visible);
        active = visible;
        return changed;
    }

    public void setWarningVisible(boolean visible) {
        warningIcon.setVisible(visible);
    }

    public void setSelected(boolean selected) {
        setBackground(selected ? skin.getDrawable("default-round-selected") : skin.getDrawable("default-round"));
    }

    @Override
    public void setColor(Color color) {
        // The tint reaches the icon container and the count label; the warning icon's color is
        // rewritten by act every frame.
        super.setColor(color);
        container.setColor(color);
        countLabel.setColor(color);
    }
}
