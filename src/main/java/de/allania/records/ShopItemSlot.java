/*
 * Shows one shop entry as a fixed 400 by 72 slot: a thumbnail beside a title, a diamond price, an
 * active label and a bought icon. initialize builds the widgets once from the skin. bind then
 * stores a list item and calls reset, which refills every widget from that item's fields and the
 * player's progress data, so initialize must run before the first bind.
 */
package de.allania.records;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.lang.Localization;
import de.allania.economy.GameDatabase;
import de.allania.economy.ProgressData;
import de.fentavel.ui.list.ListItem;
import de.fentavel.ui.slotlist.SlotItem;

public class ShopItemSlot implements SlotItem {
	private Table root;
	private ListItem item;
	private Image thumbnail;
	private Skin skin;
	private Label titleLabel,priceLabel,activeLabel;
	private Image diamondIcon;
	private Image boughtIcon;

	public ShopItemSlot() {
	}

	@Override
	public void bind(Object item) {
		this.item=(ListItem) item;
		reset();
	}

	@Override
	public Object getItem() {
		return item;
	}

	@Override
	public Actor getActor() {
		return root;
	}

	@Override
	public void initialize(Skin skin) {
		this.skin=skin;
		root=new Table();
		root.setBackground(skin.getDrawable("default-round"));
		root.setTouchable(Touchable.enabled);
		thumbnail=new Image();
		diamondIcon=new Image(skin.getDrawable("diamond"));
		titleLabel=new Label("Title", skin);
		titleLabel.setEllipsis(true);
		priceLabel=new Label("0",skin);
		root.add(thumbnail).size(64).padRight(6);
		Table right=new Table();
		right.add(titleLabel).fillX().colspan(2);
		right.row();
		right.add(diamondIcon).size(32);
		right.add(priceLabel).fill().expand();
		activeLabel=new Label(Localization.translate("shop.item.active"),skin);
		activeLabel.setVisible(false);
		activeLabel.setColor(Color.GREEN);
		activeLabel.setFontScale(0.8f);
		right.add(activeLabel);
		boughtIcon=new Image(skin.getDrawable("bought-item"));
		boughtIcon.setVisible(false);
		right.add(boughtIcon).size(32);
		root.add(right).fill().expand();
	}

	@Override
	public void dispose() {
		
	}
	

	@Override
	public void reset() {
		titleLabel.setText(Localization.translate(item.getString("title", "")));
		priceLabel.setText(item.getString("price","0"));
		// Skin.getDrawable throws when no drawable has the given name, so an unknown or empty
		// thumbnail name leaves the image blank instead of failing the slot.
		try {
			thumbnail.setDrawable(skin.getDrawable(item.getString("thumbnail","")));
		} catch (Exception e) {
			thumbnail.setDrawable(null);
		}
		String type=item.getString("type",null);
		String itemType=item.getString("itemType",null);
		String id=item.getString("id","");
		ProgressData data = GameDatabase.getInstance().getData();
		// The bought icon shows only for an itemType of singleItem whose id the progress data
		// reports as owned. Both icon and label are set on every reset, so a rebound slot never
		// keeps the previous item's state.
		boolean bought=false;
		if ("singleItem".equals(itemType)) {
			bought=data.isSingleItemOwned(id);
		}
		boughtIcon.setVisible(bought);
		
		
		// Style depends on type: only a ball skin shows as active.
		if ("ballSkin".equals(type)) {
			activeLabel.setVisible(id.equals(data.getActiveBallSkin()));
		} else {
			activeLabel.setVisible(false);
		}
	}

	@Override
	public int getHeight() {
		return 72;
	}

	@Override
	public int getWidth() {
		return 400;
	}

}
