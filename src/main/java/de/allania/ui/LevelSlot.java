/*
 * Shows one level as a 160 by 160 slot with a preview image, an optional star bar or lock icon,
 * and a title. The constructor flags fix the layout that initialize builds from the skin's
 * LevelSlotStyle. bind stores a LevelItem and calls reset, which decides the lock state from the
 * player's episode stars and then either reuses the cached preview or asks the PreviewLoader for
 * one. The loader's callback fills the cache fields, and dispose releases the cached texture.
 */
package de.allania.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

import de.allania.GameUtils;
import de.allania.economy.GameDatabase;
import de.allania.menu.LevelItem;
import de.allania.menu.level.PreviewLoader;
import de.allania.menu.level.TextureCallback;
import de.fentavel.ui.slotlist.SlotItem;

/**
 * This slot needs a LevelSlotStyle in the skin, holding its backgrounds, symbols and a label style.
 *
 */
public class LevelSlot implements SlotItem {

	/** The root container. */
	Table root;
	private Label titleLabel;
	private Table contentTable;
	private boolean locked=true;
	private LevelItem level;
	private LevelSlotStyle style;
	/**
	 * loadedTexture, loadedSubtitle and loadedEpisodeKey describe the last preview delivered to
	 * onLoaded; reset compares against them to skip a new request.
	 */
	private Texture loadedTexture;
	private String loadedEpisodeKey;
	private String loadedSubtitle;
	private SpriteDrawable spriteDrawable;
	private PreviewLoader loader;
	private StarBar starBar;
	private Table lockIcon;
	private boolean showStars;
	private boolean showEpisodeNumber;
	
	@Override
	public void bind(Object item) {
		this.level=(LevelItem) item;
		reset();
	}

	@Override
	public Object getItem() {
		return level;
	}

	public LevelSlot(PreviewLoader loader, boolean showStars, boolean showEpisode) {
		this.loader=loader;
		this.showStars=showStars;
		this.showEpisodeNumber=showEpisode;
	}

	@Override
	public Actor getActor() {
		return root;
	}

	@Override
	public void initialize(Skin skin) {
		this.style=skin.get(LevelSlotStyle.class);
		this.root=new Table(skin);
		root.setBackground(style.slotBackground);
		root.setTouchable(Touchable.enabled);
		spriteDrawable=new SpriteDrawable();
		contentTable=new Table(skin);
		if (showStars) {
			starBar=new StarBar(skin, 36);
			contentTable.add(starBar).expandX().top().height(36);
			lockIcon=new Table();
			Image image = new Image(style.lockedSymbol);
			lockIcon.add(image).size(32).left();
			contentTable.row();
			contentTable.add(lockIcon).expand().top();
		} else {
			contentTable.add().expand();
		}
		contentTable.row();
		titleLabel=new Label("-",style.titleStyle);
		titleLabel.setAlignment(Align.center);
		titleLabel.setWrap(true);
		titleLabel.setEllipsis(true);
		titleLabel.setFontScale(0.8f);
		contentTable.add(titleLabel).fillX().expandX();
		root.add(contentTable).fill().expand();
	}

	@Override
	public void dispose() {
		if (loadedTexture!=null) {
			loadedTexture.dispose();
		}
		loadedTexture=null;
	}
	

	@Override
	public void reset() {
		// An empty slot swaps in the empty symbol and empty background; the next bound level
		// restores slotBackground.
		if (level==null) {
			titleLabel.setText("");
			contentTable.setBackground(style.emptySymbol);
			root.setBackground(style.emptySlotBackground);
			return;
		}
		root.setBackground(style.slotBackground);
		// A level is locked while its required stars exceed the stars collected in the episode
		// identified by its episode key.
		locked=level.getRequiredStars()>GameDatabase.getInstance().getData().getEpisodeStarTotal(level.getEpisodeKey());
		String title = level.getTitle();
		if (title==null) {
			titleLabel.setText("");
			// Draw nothing.
			contentTable.setBackground(style.emptySymbol);
			root.setBackground(style.emptySlotBackground);
			return;
		}
		if (showEpisodeNumber) {
			// For example, id 0 with title Meadow becomes 1 - Meadow.
			title=(level.getId()+1)+" - "+title;
		}
		titleLabel.setText(title);
		
		String episodeKey = level.getEpisodeKey();
		
		if (!locked) {
			// equals is called on this value, so an unlocked level needs a non-null subtitle.
			String subtitle = level.getSubtitle();
			// The preview is requested again only when the subtitle or episode key differs from the
			// last loaded one; a null episode key matches any loaded key.
			if (subtitle.equals(loadedSubtitle) && (episodeKey==null || episodeKey.equals(loadedEpisodeKey))) {
				if (loadedTexture!=null) {
					contentTable.setBackground(spriteDrawable);
				}
			} else {
				contentTable.setBackground(style.transparent);
				// The callback captures this call's subtitle and episode key and stores them only
				// once a non-null texture arrives. A missing preview therefore keeps the cache
				// unchanged, and the next reset asks again.
				TextureCallback callback = new TextureCallback() {
					
					@Override
					public void onMissing() {
						// We can show the play symbol if there has been no file found.
						contentTable.setBackground(style.playSymbol);
					}
					
					@Override
					public void onLoaded(Texture texture) {
						if (texture==null) {
							return;
						}
						loadedTexture = texture;
						loadedSubtitle=subtitle;
						loadedEpisodeKey=episodeKey;
						spriteDrawable.setSprite(new Sprite(texture));
						contentTable.setBackground(spriteDrawable);
						contentTable.layout();
					}
				};
				loader.requestPreview(subtitle, callback);
			}
			
		} else {
			// Locked levels show the empty look; with stars shown, the block below replaces it
			// with a transparent panel on the normal background under the lock icon.
			contentTable.setBackground(style.emptySymbol);
			root.setBackground(style.emptySlotBackground);
		}
		
		if (showStars) {
			if (!locked) {
				// The progress count is what GameUtils.countSetBits gives for the star mask stored
				// under the episode key and level description. StarBar fills that many of the
				// level's star slots.
				int progressStars = GameUtils.countSetBits( GameDatabase.getInstance().getData().getStarMask(level.getEpisodeKey(),level.getDescription()));
				starBar.setStars(level.getStars(), progressStars);
				starBar.setVisible(true);
				lockIcon.setVisible(false);
			} else {
				starBar.setVisible(false);
				lockIcon.setVisible(true);
				contentTable.setBackground(style.transparent);
				root.setBackground(style.slotBackground);
			}
		}
		
		
	}

	@Override
	public int getHeight() {
		return 160;
	}

	@Override
	public int getWidth() {
		return 160;
	}

	public boolean isLocked() {
		return locked;
	}

	public static class LevelSlotStyle {
		Drawable transparent;
		Drawable slotBackground;
		Drawable playSymbol;
		Drawable lockedSymbol;
		/**
		 * emptySymbol is a drawable name, not a Drawable. Table.setBackground(String) resolves it
		 * through the skin passed to the Table constructor, which is why root and contentTable are
		 * built with the skin.
		 */
		public String emptySymbol;
		Drawable emptySlotBackground;
		Label.LabelStyle titleStyle;
	}


	/**
	 * Clears the cached subtitle and episode key so the next reset loads the preview again.
	 */
	public void resetArt() {
		// After this, any non-empty subtitle misses the cache; an empty subtitle with a null or
		// empty episode key still matches.
		this.contentTable.setBackground(this.style.transparent);
		this.loadedSubtitle="";
		this.loadedEpisodeKey="";
	}
}
