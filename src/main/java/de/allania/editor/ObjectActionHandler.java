/*
 * Turns a screen click into an edit on whatever the camera's pick ray hits in the level's block
 * world. The hit face becomes the highlighted selection. Then, by target kind and mode, the
 * objects on that face are removed or turned, or the cell itself is removed. Removals are posted
 * to the application thread, while turning runs at once. onClick does nothing until setCamera has
 * been called.
 */
package de.allania.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.collision.Ray;

import de.allania.block.grid.BlockWorld;
import de.allania.block.grid.Face;
import de.allania.editor.share.EditorToolbar.EditMode;
import de.allania.editor.share.EditorToolbar.TargetKind;
import de.allania.world.AttachedObject;

import java.util.LinkedList;
import java.util.List;

public class ObjectActionHandler
{

	private CountingWorld level;
	private Camera camera;
	private LevelEditor updater;
	private SelectionHighlighter selection;
	
	public ObjectActionHandler(SelectionHighlighter selection, LevelEditor updater)
	{
		this.updater=updater;
		this.selection = selection;
	}

	public void setCamera(Camera camera)
	{
		this.camera=camera;
	}

	public void setLevel(CountingWorld level)
	{
		this.level  = level;
	}

	public void onClick(float x, float y, TargetKind targetKind, EditMode mode)
	{
		if (this.camera==null) {
			return;
		}
		Ray ray = camera.getPickRay(x, y);
        BlockWorld d = level.getLevelData();
        if (d==null) {
            return;
        }
        // The ray is tested only up to distance 100, and a miss leaves the current selection
        // unchanged.
        Face face = d.raycast(ray, 100);
        if (face==null)
        {
        	return;
        }
        // The selection moves before any mode check, so a click that edits nothing still moves the
        // highlight.
        selection.setTarget(face);
        
        if (targetKind==TargetKind.OBJECTS) 
        {
        	if (mode == EditMode.REMOVE)
        	{
        		// Removal is deferred with postRunnable, so the face's links are looked up only
        		// when the runnable runs, not at click time.
        		Gdx.app.postRunnable(new Runnable()
				{@Override public void run()
				{
					 LinkedList<AttachedObject> list = level.getLinksOf(face);
        	         if (list!=null) {
        	        	 level.removeEntities(list);
        	     		level.setModified(true);
        	    		level.setValidated(false, true);
        	    		updater.refresh();
        	         }
        	         }});
        	}
        	else
        	{
            	// Every mode other than REMOVE turns objects instead of removing them. Each click
            	// adds 90 to the angle of every linked object, so four clicks add 360 in total.
            	List<AttachedObject> objs = level.getLinksOf(face);
       	        if (objs!=null) {
       	        	 for(AttachedObject obj : objs)
       	        	 {
       	        		 obj.setAngle(obj.getAngle()+90);
       	        		level.setModified(true);
       	        		level.setValidated(false, true);
       	        		updater.refresh();
       	        	 }
       	         }
            }
        }
        else if (targetKind==TargetKind.BOXES)
        {
        	// For boxes only REMOVE edits anything; other modes only move the selection.
        	if (mode==EditMode.REMOVE)
        	{
        		Gdx.app.postRunnable(new Runnable()
        		{
        			@Override
        			public void run() {
                		 level.getLevelData().removeCell(face.getCell());
                		level.setModified(true);
                		level.setValidated(false, true);
                		updater.refresh();
           		}});
        	}
        }
	}

}
