/*
 * Places a new object of a given type on the block face under a screen point. The camera's pick
 * ray is cast into the level, and the objects already linked to the hit face are checked against
 * the new type's category. That check either blocks the placement or marks objects for
 * replacement. On success the type creates itself on the face, an EDITOR_ADD event is dispatched,
 * the level is flagged as modified and not validated, the face is selected and the editor
 * refreshes. Camera and level come from the setters.
 */
package de.allania.editor;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.collision.Ray;

import de.allania.WorldRegistry;
import de.allania.block.grid.BlockWorld;
import de.allania.block.grid.Face;
import de.allania.world.AttachedObject;
import de.allania.world.ObjectCategory;
import de.allania.world.ObjectType;
import de.allania.world.event.GameEvent;
import app.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class ObjectPicker
{
	private CountingWorld level;
	private Camera camera;
	private SelectionHighlighter selection;
	private WorldRegistry typeResolver;
	private LevelEditor updater;
	
	public boolean pickAndAdd(float x, float y, ObjectType<?> type) {
        if (camera == null) {
            return false;
        }
        Ray ray = camera.getPickRay(x, y);
        BlockWorld d = level.getLevelData();
        if (d == null) {
            return false;
        }
        Face face = d.raycast(ray, 100);
        if (face == null) {
            return false;
        }
        // The level's model class is set before the category check, so it changes even when
        // placement is refused.
        level.setModelClass(type.getModelClass());

        boolean canAdd = true;

        ObjectCategory category = type.getCategory();
        
        List<AttachedObject> objects = level.getLinksOf(face);
        if (objects != null) {
        	
        	LinkedList<AttachedObject> toRemove = new LinkedList<AttachedObject>();
        	
        	// decide per existing object whether it blocks the new one or gets replaced
        	for(AttachedObject obj:objects)
        	{
        		 ObjectCategory other = this.typeResolver.getCategory(obj);
        		 // INFO is blocked by an existing INFO. SINGLE_SURFACEOBJECT replaces every
        		 // non-INFO object. SURFACEOBJECT replaces both surface kinds. ITEM is blocked by
        		 // a SINGLE_SURFACEOBJECT and replaces other ITEMs. Example: adding an ITEM to a
        		 // face holding a SURFACEOBJECT and an ITEM removes the ITEM and keeps the
        		 // SURFACEOBJECT.
        		 if (category == ObjectCategory.INFO)
        		 {
        		 		if (other == ObjectCategory.INFO)
        		 		{
        		 			canAdd = false;
        		 		}
        		 }
        		 else if (category == ObjectCategory.SINGLE_SURFACEOBJECT)
        		 {
        		 		if (other != ObjectCategory.INFO)
        		 		{
        		 			toRemove.add(obj);
        		 		}
        		 }
        		 else if (category == ObjectCategory.SURFACEOBJECT)
        		 {
        		 		if (other == ObjectCategory.SINGLE_SURFACEOBJECT || other==ObjectCategory.SURFACEOBJECT)
        		 		{
        		 			toRemove.add(obj);
        		 		}
        		 }
        		 else if (category == ObjectCategory.ITEM)
        		 {
        		 		if (other == ObjectCategory.SINGLE_SURFACEOBJECT )
        		 		{
        		 			canAdd = false;
        		 		}
        		 		else if (other != ObjectCategory.SURFACEOBJECT)
        		 		{
        		 			if (other == ObjectCategory.ITEM)
        		 			{
        		 				toRemove.add(obj);
        		 			}
        		 		}
        		 }
         		if (!canAdd)
         		{
         			break;
         		}
        	}
        	
        	// Removal waits until all objects have been checked, so a blocker found late leaves
        	// the earlier replacement candidates in place.
        	if (canAdd)
        	{
        		level.removeEntities(toRemove);
        	}
        }
        
        if (!canAdd)
       	{
       		return false;
       	}
        // This is the only path that returns true; every refusal above returns false before any
        // event or refresh.
        type.create(face,level);
        EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.EDITOR_ADD));
        level.setModified(true);
        level.setValidated(false, true);
        selection.setTarget(face);
        updater.refresh();
        return true;
    }

	public ObjectPicker(WorldRegistry typeResolver, SelectionHighlighter selection, LevelEditor levelUpdater)
	{
		this.typeResolver = typeResolver;
		this.selection=selection;
		this.updater = levelUpdater;
	}

	public void setCamera(Camera cam)
	{
		this.camera = cam;
	}

	public void setLevel(CountingWorld level)
	{
		this.level=level;
	}

}
