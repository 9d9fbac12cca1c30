/*
 * Handles grid picks in the block editor. In ADD mode it places a cell with the current template
 * material or repaints an existing cell, capped by a per-material box limit from the game's
 * progress data. In REMOVE mode it deletes the picked cell. After an accepted pick the editor
 * camera animates toward the tile. A pick returns false without moving the camera when the tool is
 * disabled, a level, template or level data is missing, or the limit is reached.
 */
package de.allania.editor;

import com.badlogic.gdx.math.Vector3;

import de.allania.block.grid.BlockWorld;
import de.allania.block.grid.Cell;
import de.allania.block.grid.GridPos;
import de.allania.economy.GameDatabase;
import de.allania.economy.ProgressData;
import de.allania.editor.share.EditorToolbar.EditMode;
import de.allania.render.MaterialTile;
import de.allania.render.TileSource;
import de.allania.world.ball.PhysicsBox;
import de.allania.world.event.GameEvent;
import app.event.EventBus;

import java.util.Map;

public class PlacementTool implements PickListener
{
	/**
	 * Static scratch vector reused for the camera target, so a pick allocates no vector.
	 */
	private static Vector3 tmpVector=new Vector3();
	
	private CountingWorld level;
	private MaterialTile template;
	private boolean disabled = false;
	
	private EditMode mode =  EditMode.ADD;
	
	
	private EditorCamera camera;
	private LevelEditor updater;
	
	public PlacementTool(EditorCamera camera, LevelEditor updater) {
		this.camera=camera;
		this.updater=updater;
	}

	


	@Override
	public boolean onPick(GridPos tilePosition) {
		
		// Picks are ignored while disabled, and also without a level or a template.
		if (this.disabled || this.level==null || this.template == null) return false;
		
		BlockWorld d = this.level.getLevelData();
		if (d==null) return false;
		
		Cell g = d.getCell(tilePosition);
		
		if (this.mode == EditMode.ADD)
		{
			// The count covers boxes already using this template. At or above the limit, for
			// example 200 with no stored limit, the pick is refused, even for repainting an
			// existing cell.
			int cnt = level.getBoxCount(template);
			String materialKey = template.getMaterialType().getKey();
			GameDatabase db = GameDatabase.getInstance();
			ProgressData pd = db.getData();
			// A material with no stored limit allows 200 boxes.
			int limit = pd.hasItemLimit(materialKey) ? pd.getItemLimit(materialKey) : 200;
			
			if (cnt>=limit)
			{
				return false;
			}
			
			if (g==null)
			{
				d.addCell(new Cell(tilePosition, this.template));
				
				EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.EDITOR_ADD));
	       		level.setModified(true);
	    		level.setValidated(false, true);
	    		updater.refresh();
			}
			else 
			{
				// A cell that already holds the template is left alone, yet the pick still returns
				// true and moves the camera.
				if (g.getState()!=this.template)
				{
		    		level.setModified(true);
		    		level.setValidated(false, true);
					EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.EDITOR_ADD));
		    		level.moveBox(g,this.template);
		    		updater.refresh();
		    		
		    		// sync box views whose material no longer matches their cell
		    		for(Map.Entry<Cell, PhysicsBox> entry:level.nodeViews.entrySet())
		    		{
		    			if (entry.getKey().getState() != entry.getValue().getMaterial())
		    			{
			    			entry.getValue().setMaterial((TileSource)entry.getKey().getState());
		    			}
		    		}
				}
			}
		}
		else if (this.mode == EditMode.REMOVE)
		{
			// REMOVE ignores the limit, but a template must still be set for the pick to get this
			// far.
			d.removeCell(g);
    		level.setModified(true);
    		updater.refresh();
    		level.setModified(true);
    		level.setValidated(false, true);
    		
		}
		
		// Doubling the tile position matches the factor of 2 that SelectionHighlighter applies to
		// cell positions.
		tilePosition.toVector(tmpVector);
		camera.animateTo(tmpVector.scl(2f), 0.5f);


		return true;
	}


	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}




	public void setMode(EditMode mode) {
		this.mode = mode;
	}




	public void setTemplate(MaterialTile template) {
		this.template = template;
	}




	public void setLevel(CountingWorld level) {
		this.level = level;
	}


}
