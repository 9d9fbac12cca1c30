/*
 * Shows one marker dot per page in a row of 32-unit cells and lays a selection image over the dot
 * for currentPage. setPageCount rebuilds the row and reuses dots it made before; validate then
 * moves the selection image once layout has placed the dots.
 */
package de.fentavel.ui.page;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import java.util.LinkedList;

public abstract class PageIndicator extends Table {

    /**
     * Cache of dots, each with a tap listener for its own page index. It only grows, so a smaller
     * page count leaves the later dots cached but not added to the row.
     */
    private LinkedList<Image> dots = new LinkedList<Image>();
    private Image firstDot;
    private Image selectionImage;
    private Drawable markerDrawable;
    public float currentPage = 0;

    public PageIndicator(Skin skin) {
        markerDrawable = skin.getDrawable("pager-marker");
        selectionImage = new Image(skin.getDrawable("pager-selection"));
        // Starts with no pages, so the selection image stays hidden until a count is set.
        setPageCount(0);
    }

    public void setPageCount(int pageCount) {
        clearChildren();
        // Starts at the cached size so only the missing dots are created: with 3 cached and 5
        // requested, dots 3 and 4 are made.
        for (int i = dots.size(); i < pageCount; i++) {
            final int pageId = i;
            Image newDot = new Image(markerDrawable);
            newDot.addListener(new PageTapListener(this, pageId));

            dots.add(newDot);

        }
        removeActor(selectionImage);


        firstDot = null;
        for (int i = 0; i < pageCount; i++) {
            if (firstDot == null)
                firstDot = dots.get(i);

            add(dots.get(i)).size(32);
        }
        // Added as a plain child after the dot cells, not in a cell, so layout leaves its position
        // to validate and it draws over the dots.
        addActor(selectionImage);
        selectionImage.setVisible(firstDot != null);
    }

    @Override
    public void validate() {
        super.validate();
        // Runs after layout so the first dot's position is final. The step matches the 32 cell
        // size: currentPage 2 places the image 64 units right of the first dot, and a fractional
        // page puts it between dots.
        if (firstDot != null)
            selectionImage.setPosition(firstDot.getX() + currentPage * 32, firstDot.getY());
    }

}
