/*
 * Keeps a fractional position between 0 and pageCount - 1: pans move it directly, while a release
 * or fling sets a target that act eases toward. validate refills the front and back tables
 * whenever the whole page number changes, then derives their offset, scale and alpha from the
 * fraction. The host must be a SlotListPagePanel, which is cast to read the page count and to
 * fetch one page actor per table.
 */
package de.fentavel.ui.page;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

/**
 * Pages through the actors of its host: the current page slides out and fades while the next one scales in.
 */
public class PageScroller extends Table {
	private float pageHeight;
	private float pageWidth;
	private float centerY;
	private float centerX;
	private float frontAlpha = 1.0f;
	private float backAlpha = 0;
	private float targetPosition = 0;
	private int pageCount;
	private float position = 0;
	/**
	 * -1 matches no page, so the first validate, and any after setPageCount resets it, refills the
	 * tables.
	 */
	private int currentIndex = -1;
	private boolean animating = false;
	/**
	 * Screen distance of one page; validate replaces it with the front page's width.
	 */
	private float slideWidth = 400;
	private Table frontTable;
	private Table backTable;
	private PageIndicator indicator;
	private PageHost host;

	public PageScroller(Skin skin, PageHost host, boolean indicator) {
		this.host = host;
		frontTable = new Table();
		backTable = new Table();
		frontTable.setTouchable(Touchable.childrenOnly);
		backTable.setTouchable(Touchable.disabled);
		frontTable.setTransform(true);
		backTable.setTransform(true);
		pageCount = ((SlotListPagePanel) host).getPageCount();
		setTouchable(Touchable.enabled);
		addListener(new ActorGestureListener() {
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (animating == false) {
					// Snaps to the nearest page, e.g. 1.6 goes to page 2 and 1.4 to page 1.
					animateToPage((int) (position + 0.5f));
				}
				event.cancel();
			}

			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// A fling to the right above 100 goes back, one to the left below -100 goes
				// forward.
				if (velocityX > 100) {
					animateToPage(currentIndex);
					event.cancel();
				}
				if (velocityX < -100) {
					animateToPage(currentIndex + 1);
					event.cancel();
				}
			};

			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// Dragging left by one slideWidth advances one page.
				scrollBy(-deltaX / slideWidth);
			}
		});
		if (indicator) {
			this.indicator = new PageIndicator(skin) {};
			add().fill().expand();
			row();
			add(this.indicator).fillX().center().height(32).pad(8);
		}
		// Added as plain children, not cells, so the table layout ignores them and validate places
		// them by hand.
		addActor(frontTable);
		addActor(backTable);
		layout();
		position = 0;
		if (this.indicator != null) {
			this.indicator.currentPage = position;
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (animating) {
			// Covers 10 * delta of the remaining gap per frame, e.g. a sixtieth of a second closes
			// about a sixth of it, so motion slows near the target.
			scrollBy((targetPosition - position) * 10 * delta);
			if (Math.abs(targetPosition - position) < 0.001f) {
				position = targetPosition;
				animating = false;
			}
		}
		if (indicator != null) {
			indicator.currentPage = position;
		}
		frontTable.act(delta);
		backTable.act(delta);
	}

	@Override
	public void layout() {
		super.layout();
		frontTable.layout();
		backTable.layout();
	}

	protected void scrollBy(float amount) {
		position += amount;
		// Clamped so a pan never passes the first or last page.
		if (position > pageCount - 1) {
			position = pageCount - 1;
		}
		if (position < 0) {
			position = 0;
		}
	}

	public void animateToPage(int index) {
		// Out-of-range pages are ignored, so a forward fling on the last page does nothing.
		if (index > pageCount - 1) {
			return;
		}
		if (index < 0) {
			return;
		}
		animating = true;
		targetPosition = index;
	}

	public void setPageCount(int pages) {
		if (pageCount == pages) {
			return;
		}
		pageCount = pages;
		if (indicator != null) {
			indicator.setPageCount(pageCount);
		}
		// Refills the back page when a new count makes a next page exist. The getter alternates, so
		// it may have handed over the list shown in front; the next validate builds both pages again.
		if (currentIndex + 1 < pageCount) {
			backTable.reset();
			backTable.add(((SlotListPagePanel) host).getPageActor(currentIndex + 1));
			currentIndex = -1;
		}
	}

	public void setPosition(int index) {
		// Jumps without animation; the pages follow at the next validate.
		position = index;
		if (indicator != null) {
			indicator.currentPage = position;
		}
	}

	@Override
	public void validate() {
		super.validate();
		// Refilled only when the whole page changes; two getPageActor calls in a row receive
		// different slot lists from the host.
		if (currentIndex != (int) position) {
			currentIndex = (int) position;
			frontTable.reset();
			Actor p = ((SlotListPagePanel) host).getPageActor(currentIndex);
			p.setVisible(true);
			frontTable.add(p);
			frontTable.validate();
			slideWidth = p.getWidth();
			backTable.reset();
			if (currentIndex + 1 < pageCount) {
				backTable.add(((SlotListPagePanel) host).getPageActor(currentIndex + 1));
			}
			backTable.validate();
		}
		float frac = position % 1;
		pageHeight = getHeight();
		pageWidth = getWidth();
		centerY = pageHeight * 0.5f;
		centerX = pageWidth * 0.5f;
		frontTable.setOrigin(centerX, centerY);
		frontTable.setPosition(centerX - slideWidth * frac, centerY);
		backTable.setOrigin(centerX, centerY);
		backTable.setPosition(centerX, centerY);
		// Example at position 1.25: the front page shifts left by a quarter of slideWidth at alpha
		// 0.75, and the back page has scale 0.625 and alpha 0.25.
		float backScale = 0.5f + frac * 0.5f;
		backTable.setScale(backScale);
		backTable.setPosition(centerX * backScale, centerY * backScale);
		frontAlpha = 1 * (1 - frac);
		backAlpha = 1 * frac;
		frontTable.setColor(1, 1, 1, frontAlpha);
		backTable.setColor(1, 1, 1, backAlpha);
	}
}
