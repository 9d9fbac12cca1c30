/*
 * Shows one episode as a 240 by 270 slot: a thumbnail panel with a star count or lock icon, above
 * a centred title. initialize builds the layout from the EpisocdeSlotStyle in the skin. bind
 * stores a ListItem and calls reset, which reads the episode fields and the player's star totals.
 * The episode id, title, required stars and lock state that reset records are what the getters
 * later report.
 */
package de.allania.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import de.allania.economy.GameDatabase;
import de.fentavel.ui.list.ListItem;
import de.fentavel.ui.slotlist.SlotItem;

/**
 * This slot needs an EpisocdeSlotStyle in the skin, holding its drawables and a label style.
 *
 */
public class EpisodeSlot implements SlotItem {

	/** The root container. */
	Table root;
	private Label titleLabel;
	private ListItem item;
	private Label starsLabel;
	private Image starIcon;
	private Table contentTable;
	private Skin skin;
	private Image lockIcon;
	private String episodeId;
	/** The episode title. */
	private String title;
	private int requiredStars;
	private boolean unlocked=true;

	public EpisodeSlot() {
	}

	@Override
	public void bind(Object item) {
		this.item=((ListItem)item);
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
		// skin.get looks the style up by class under the default name, so the skin must define
		// one.
		EpisocdeSlotStyle style = skin.get(EpisocdeSlotStyle.class);
		this.root=new Table();
		root.setBackground(style.slotBackground);
		root.setTouchable(Touchable.enabled);
		titleLabel=new Label("-",style.titleStyle);
		titleLabel.setAlignment(Align.center);
		contentTable=new Table();
		starsLabel = new Label("",skin);
		starIcon=new Image(style.star);
		contentTable.add(starIcon).size(36).right();
		contentTable.add(starsLabel).left();
		Table lockedStacker = new Table();
		lockIcon=new Image(style.lockedSymbol);
		lockIcon.setVisible(false);
		// The lock icon sits in its own table spanning both columns below the star row, pushed
		// down by its top padding.
		lockedStacker.add(lockIcon).size(32).left().padTop(64);
		contentTable.row();
		contentTable.add(lockedStacker).expand().top().colspan(2);
		root.add(contentTable).size(220); // TODO extract as style property.
		root.row();
		root.add(titleLabel).fill().expand();
	}

	@Override
	public void dispose() {
		
	}
	

	@Override
	public void reset() {
		// With no item only the title is cleared; the thumbnail, colours and lock state keep their
		// values from the previous binding.
		if (item==null) {
			titleLabel.setText("");
			return;
		}
		episodeId=item.getString("episodeId","");
		// A missing thumbnail field falls back to the modalBG drawable.
		contentTable.setBackground(skin.getDrawable(item.getString("thumbnail","modalBG")));
		title=item.getString("title","");
		titleLabel.setText(title);
		Color color=Color.GRAY;
		requiredStars=item.getInt("requiredStars",0);
		// The episode is shown locked, grey with the lock icon, when it needs more stars than the
		// player owns in total.
		if (requiredStars>GameDatabase.getInstance().getData().getNumStars()) {
			// For example, requiredStars 30 against 25 owned stars locks it, while 30 owned stars
			// unlocks it, since only a strictly greater requirement locks.
			unlocked=false;
			starIcon.setVisible(false);
			starsLabel.setVisible(false);
			lockIcon.setVisible(true);
		} else {
			color=Color.WHITE;
			unlocked=true;
			starIcon.setVisible(true);
			starsLabel.setVisible(true);
			lockIcon.setVisible(false);
			long starTotal = GameDatabase.getInstance().getData().getEpisodeStarTotal(episodeId);
			// The label reads collected over maximum for this episode, such as 7/12, with ? when
			// the item has no maxStars field.
			starsLabel.setText(starTotal+"/"+item.getString("maxStars","?"));
		}
		root.setColor(color );
		contentTable.setColor(color );
		titleLabel.setColor(color );
	}

	public String getEpisodeId() {
		return episodeId;
	}

	public ListItem getListItem() {
		return item;
	}
	
	
	@Override
	public int getHeight() {
		return 270;
	}

	@Override
	public int getWidth() {
		return 240;
	}

	public Integer getRequiredStars() {
		return requiredStars;
	}

	public String getTitle() {
		return title;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	public static class EpisocdeSlotStyle {
		Drawable slotBackground;
		Drawable star;
		Label.LabelStyle titleStyle;
		Drawable lockedSymbol;
	}
}
