/*
 * List column that draws a StarBar for each level row, showing the row's earned stars against a
 * quota taken from the game database. updateActor casts the actor to StarBar and the item to
 * LevelItem, so it works only with actors from createActor and rows that are LevelItems.
 */
package de.allania.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import de.allania.GameUtils;
import de.allania.economy.GameDatabase;
import de.allania.menu.LevelItem;
import de.fentavel.ui.list.AbstractListColumn;
import de.fentavel.ui.list.ListItem;

public class StarBarCell extends AbstractListColumn {
    private String lookupKey;
    private String statKey;

    public StarBarCell(String keyID, String headerID, float width) {
        super(keyID, headerID, width);
        statKey = keyID;
    }

    @Override
    public void updateActor(Actor a, ListItem item, boolean selected) {
        StarBar starBar = (StarBar) a;
        int stars = item.getInt(statKey, 0);
        LevelItem levelItem = (LevelItem) item;
        // The quota is countSetBits of the star mask stored under lookupKey and the level
        // description, so setLookupKey must be called first.
        int starQuota = GameUtils.countSetBits(GameDatabase.getInstance().getData().getStarMask(lookupKey, levelItem.getDescription()));
        starBar.setStars(stars, starQuota);
    }

    @Override
    public Actor createActor(Skin s) {
        return new StarBar(s, 32);
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }
}
