/*
 * Listens on one mark of a page indicator and, when it is tapped, animates the scroller containing
 * the indicator to that mark's page index.
 */
package de.fentavel.ui.page;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

class PageTapListener extends ActorGestureListener {
	final PageIndicator owner;
	final int pageIndex;

	@Override
	public void tap(InputEvent event, float x, float y, int count, int button) {
		// the indicator sits directly inside the scroller that created it
		((PageScroller) owner.getParent()).animateToPage(pageIndex);
	}

	PageTapListener(PageIndicator owner, int pageIndex) {
		this.owner = owner;
		this.pageIndex = pageIndex;
	}
}
