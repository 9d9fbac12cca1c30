package de.allania.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

/**
 * Row showing the diamond count and, only when enabled, the episode star count.
 */
public class CurrencyBar extends Table
{
    private Image starIcon;
    private Label starLabel;
    private Label diamondLabel;

    public CurrencyBar(Skin skin)
    {
        // diamond
        diamondLabel = new Label("0", skin);

        this.add(new Image(skin.getDrawable("diamond")))
            .left().pad(4).padLeft(8).size(36);
        this.add(diamondLabel).left().pad(4);

        // episode stars
        starLabel = new Label("0", skin);
        starIcon = new Image(skin.getDrawable("star"));

        this.add(starIcon)
            .left().pad(4).padLeft(16).size(36);
        this.add(starLabel).left().pad(4);

        this.setHeight(36);
        this.align(Align.bottomLeft);
        // Stars start hidden; screens that show them call showStars and hideStars on show and
        // hide.
        hideStars();
    }

    /**
     * hides the episode star display
     */
    public void hideStars()
    {
        this.starIcon.setVisible(false);
        this.starLabel.setVisible(false);
    }

    /**
     * sets the amount of diamonds to be shown and refresh those
     * @param diamonds diamonds
     */
    public void setDiamonds(long diamonds)
    {
        // The value is shown as a plain decimal with no grouping or clamping.
        diamondLabel.setText("" + diamonds);
    }

    /**
     * updates the stars to be shown
     * @param stars stars
     */
    public void setStars(long stars)
    {
        starLabel.setText("" + stars);
    }

    /**
     * shows the stars on the currency bar
     */
    public void showStars()
    {
        this.starIcon.setVisible(true);
        this.starLabel.setVisible(true);
    }
}
