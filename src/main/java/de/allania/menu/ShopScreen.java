/*
 * Shows the items listed in data/shop/shopItems.json in a scrolling slot list, beside a
 * description panel with Activate and Buy buttons. Selecting a slot stores its ListItem,
 * highlights the slot and calls updateButtons. That enables Buy only for unowned items the player
 * can afford, and shows Activate only for ball skins. Buying deducts diamonds from the
 * ProgressData profile, saves through GameDatabase, refreshes the list and the currency bar, then
 * tries to activate the item. onShow clears the highlight and disables both buttons until a new
 * slot is chosen.
 */
package de.allania.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.lang.Localization;
import app.screen.Menu;
import app.util.ValueUtil;
import de.allania.economy.GameDatabase;
import de.allania.economy.ProgressData;
import de.allania.records.RecordListLoader;
import de.allania.records.ShopItemSlot;
import de.allania.ui.SafeAreaTable;
import de.fentavel.ui.list.ListItem;
import de.fentavel.ui.slotlist.SlotFactory;
import de.fentavel.ui.slotlist.SlotItem;
import de.fentavel.ui.slotlist.SlotList;
import de.fentavel.ui.slotlist.SlotListener;

public class ShopScreen extends Menu {
    /**
     * Fetched once in the constructor. All ownership, diamond and active-skin checks and writes go
     * through this reference.
     */
    private ProgressData profile;
    private TextButton buyButton;
    /**
     * Given the new diamond balance after a successful purchase.
     */
    private CurrencyBar listener;
    /**
     * Holds the selected item's data, while selectedSlot holds the table whose background shows
     * the highlight. onShow clears only selectedSlot.
     */
    private ListItem selectedItem;
    private TextButton activateButton;
    private Skin skin;
    private Label descriptionLabel;
    private Table selectedSlot;
    private SlotList<ListItem> itemList;

    @Override
    public void onShow() {
        if (selectedSlot != null) {
            // Restores the normal background of the previously highlighted slot before it is
            // forgotten.
            selectedSlot.setBackground(skin.getDrawable("default-round"));
        }
        selectedSlot = null;
        descriptionLabel.setText(Localization.translate("shop.selectItem"));
        activateButton.setDisabled(true);
        buyButton.setDisabled(true);
    }

    public ShopScreen(final Skin skin, CurrencyBar diamondCallback) {
        this.skin = skin;
        this.listener = diamondCallback;
        this.profile = GameDatabase.getInstance().getData();
        Table main = new Table();

        main.add(new Label(Localization.translate("menu.shop"), skin, "headline")).pad(4).padTop(12).colspan(2);
        main.row();

        RecordListLoader<ListItem> shopItemIds = new RecordListLoader<ListItem>(Gdx.files.internal("data/shop/shopItems.json")) {

            @Override
            public ListItem createItem(Long o) {
                return new ListItem(o);
            }
        };
        shopItemIds.addFieldNames("id", "itemType", "type", "title", "thumbnail", "activateable", "description", "price");
        shopItemIds.load();

        SlotFactory<ListItem> slotFactory = new SlotFactory<ListItem>() {
            @Override
            public SlotItem<ListItem> createSlot() {
                return new ShopItemSlot();
            }

            @Override
            public SlotItem<ListItem>[] createSlots(int num) {
                return new ShopItemSlot[num];
            }
        };
        // The list is sized to the number of records the loader found.
        itemList = new SlotList<ListItem>(skin, shopItemIds, shopItemIds.getNumRecords().intValue(), 1, false, slotFactory);

        itemList.addTapListener(new SlotListener<ListItem>() {
            @Override
            public void onSlotSelected(SlotItem<ListItem> slot) {
                onItemSelected(slot);
            }
        });

        itemList.align(Align.topLeft);
        itemList.updateSlots();
        ScrollPane scrollPane = new ScrollPane(itemList, skin);
        scrollPane.setFadeScrollBars(true);
        // The list scrolls vertically only: the vertical bar is forced and horizontal scrolling is
        // turned off.
        scrollPane.setForceScroll(false, true);
        scrollPane.setScrollingDisabled(true, false);
        main.add(scrollPane).fillY().expandY().width(420).pad(8).padRight(2);

        Table descriptionTable = new Table();
        Table middleTable = new Table();
        middleTable.setBackground(skin.getDrawable("default-round"));

        descriptionLabel = new Label(Localization.translate("shop.selectItem"), skin);
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.topLeft);

        ScrollPane descriptionScrollPane = new ScrollPane(descriptionLabel, skin);
        descriptionScrollPane.setFadeScrollBars(true);
        descriptionScrollPane.setForceScroll(false, true);
        descriptionScrollPane.setScrollingDisabled(true, false);

        middleTable.add(descriptionScrollPane).fill().expand();
        descriptionTable.add(middleTable).fill().expand().padBottom(4);
        descriptionTable.row();


        Table bottomTable = new Table();

        activateButton = new TextButton(Localization.translate("shop.activate"), skin);
        buyButton = new TextButton(Localization.translate("shop.buy"), skin);
        buyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The action is gated on the disabled flag explicitly, because onShow and
                // updateButtons control both buttons only through that flag. After onShow,
                // selectedItem can still hold an old item.
                if (!buyButton.isDisabled()) {
                    buyItem();
                }
            }
        });
        activateButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!activateButton.isDisabled()) {
                    activateItem();
                }
            }
        });
        activateButton.setDisabled(true);
        buyButton.setDisabled(true);

        bottomTable.add(activateButton).padRight(8);
        bottomTable.add(buyButton);

        descriptionTable.add(bottomTable).right();
        main.add(descriptionTable).fill().expand().pad(8).padLeft(2).padTop(14);

        SafeAreaTable safeAreaTable = new SafeAreaTable(main);

        safeAreaTable.setFillParent(true);
        safeAreaTable.layout();
        addActor(safeAreaTable);
    }

    private void updateButtons() {
        final String record = selectedItem.getString("id", null);
        final Integer price = selectedItem.getInt("price", 0);
        final boolean itemBought = profile.isSingleItemOwned(record);
        // A missing price reads as 0. With 250 diamonds and a price of 300, canPay is false and
        // Buy stays disabled.
        final boolean canPay = price <= profile.getNumDiamonds();
        buyButton.setDisabled(itemBought || !canPay);
        final boolean activeItem = record.equals(profile.getActiveBallSkin());
        final boolean activateable = "ballSkin".equals(selectedItem.getString("type", null));
        // Activate is hidden for anything that is not a ball skin. It is enabled only when the
        // skin is owned and is not already the active skin.
        activateButton.setVisible(activateable);
        activateButton.setDisabled(!itemBought || activeItem);
    }

    @Override
    public String getTitle() {
        return "Main/Shop";
    }

    @Override
    public void onHide() {

    }

    protected void activateItem() {
        // The guards repeat the button rules, so activation happens only for a selected, owned
        // ball skin.
        if (selectedItem == null) {
            return;
        }
        if (!"ballSkin".equals(selectedItem.getString("type", null))) {
            return;
        }
        final String record = selectedItem.getString("id", null);
        if (!profile.isSingleItemOwned(record)) {
            return;
        }
        ValueUtil.trackEvent("Shop", "activate", record);
        profile.setActiveBallSkin(record);
        GameDatabase.getInstance().save();
        itemList.updateSlots();
        updateButtons();
    }

    protected void buyItem() {
        if (selectedItem == null) {
            return;
        }
        final String record = selectedItem.getString("id", null);
        final Integer price = selectedItem.getInt("price", 0);
        final boolean itemBought = profile.isSingleItemOwned(record);
        final long cash = profile.getNumDiamonds();
        final boolean canPay = price <= cash;
        // A purchase happens only for an unowned item the player can afford. For example, 500
        // diamonds and a price of 300 leave 200, the item is recorded as owned, and the profile is
        // saved before the list and the currency bar are refreshed.
        if (!itemBought) {
            if (canPay) {
                profile.addSingleItem(record);
                profile.setNumDiamonds(cash - price);
                GameDatabase.getInstance().save();
                itemList.updateSlots();
                listener.setDiamonds(profile.getNumDiamonds());
            }
        }
        // The event is tracked even when no purchase took place.
        ValueUtil.trackEvent("Shop", "buy", record);
        updateButtons();
        // A newly bought ball skin becomes active at once. For other item types, activateItem
        // returns at its type check.
        activateItem();
    }

    protected void onItemSelected(SlotItem<ListItem> slot) {
        if (selectedSlot != null) {
            selectedSlot.setBackground(skin.getDrawable("default-round"));
        }
        this.selectedItem = slot.getItem();
        Table slotTable = (Table) slot.getActor();
        slotTable.setBackground(skin.getDrawable("default-round-selected"));
        selectedSlot = slotTable;

        ListItem l = slot.getItem();
        // The description field is used as a translation key. When the field is missing, the
        // literal "No Description" is passed to translate instead.
        descriptionLabel.setText(Localization.translate(l.getString("description", "No Description")));
        updateButtons();
    }

}
