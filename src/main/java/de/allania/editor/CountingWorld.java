/*
 * Keeps live counts of placed boxes per material and of world objects per registered type on top
 * of the game world, and reports each new count to every CountListener. Box counts change through
 * the grid callbacks onCellAdded and onCellRemoved, through moveBox and when level data is set.
 * Type counts change in addEntity and removeEntity. The constructor gives every registered
 * material a zero count before installing an empty BlockWorld, so box lookups for registered
 * materials find a stored value.
 */
package de.allania.editor;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import de.allania.MaterialRegistry;
import de.allania.WorldRegistry;
import de.allania.block.MaterialType;
import de.allania.block.grid.BlockWorld;
import de.allania.block.grid.Cell;
import de.allania.block.grid.WorldListener;
import de.allania.game.properties.GraphicsOptions;
import de.allania.render.MaterialTile;
import de.allania.world.GameWorld;
import de.allania.world.ObjectType;
import de.allania.world.WorldObject;
import de.allania.world.ball.PhysicsBox;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class CountingWorld extends GameWorld implements WorldListener {
    /**
     * Every registered material has an entry from construction on; incrementBox, decrementBox and
     * setLevelData unbox the stored value, so they need the tile to be present as a key.
     */
    public HashMap<MaterialTile, Integer> boxCounts = new HashMap<>();
    /**
     * A type gets its entry the first time an object of that type is added.
     */
    public HashMap<ObjectType, Integer> typeCounts = new HashMap<>();
    public LinkedList<CountListener> listeners = new LinkedList<>();

    private WorldRegistry typeRegistry;
    private Class modelClass;

    public void setModelClass(Class modelClass) {
        this.modelClass = modelClass;
    }

    /**
     * Unknown tiles read as zero rather than null.
     */
    public Integer getBoxCount(MaterialTile tile) {
        if (boxCounts.containsKey(tile)) {
            return boxCounts.get(tile);
        }

        return 0;
    }

    public Integer getTypeCount(ObjectType type) {
        if (typeCounts.containsKey(type)) {
            return typeCounts.get(type);
        }

        return 0;
    }

    /**
     * Switching a cell to the material it already has returns before any count or listener change.
     * Otherwise, with stone at 3 and sand at 0, moving a stone cell to sand makes stone 2 and sand
     * 1, reports both, then sets the cell state and relinks its neighbors.
     */
    public void moveBox(Cell cell, MaterialTile tile) {
        if (cell.getState() == tile) {
            return;
        }

        decrementBox((MaterialTile) cell.getState());
        incrementBox(tile);

        cell.setState(tile);
        levelData.linkNeighbors(cell);
    }

    @Override
    public void onCellAdded(Cell cell) {
        // Each new grid cell gets its own PhysicsBox, kept in nodeViews so onCellRemoved can find
        // and remove it.
        PhysicsBox object = new PhysicsBox(cell, this);

        nodeViews.put(cell, object);

        rebuildEdges();
        updateBounds();

        incrementBox((MaterialTile) cell.getState());
    }

    @Override
    public void onCellRemoved(Cell cell) {
        // This calls the removeEntity override below, so if the PhysicsBox class has a registry
        // entry, its type count is lowered as well.
        removeEntity(nodeViews.get(cell));

        nodeViews.remove(cell);

        rebuildEdges();
        updateBounds();

        decrementBox((MaterialTile) cell.getState());
    }

    private void decrementBox(MaterialTile tile) {
        // A null cell state means the cell has no material, so nothing is counted or reported.
        if (tile == null) {
            return;
        }

        int count = boxCounts.get(tile);

        boxCounts.put(tile, --count);

        for (CountListener listener : listeners) {
            listener.onBoxCountChanged(tile, count);
        }
    }

    private void incrementBox(MaterialTile tile) {
        if (tile == null) {
            return;
        }

        int count = boxCounts.get(tile);

        boxCounts.put(tile, ++count);

        for (CountListener listener : listeners) {
            listener.onBoxCountChanged(tile, count);
        }
    }

    @Override
    public WorldObject addEntity(WorldObject entity) {
        insertEntity(entity, false);

        // Types are looked up by the entity's exact runtime class; an entity whose class has no
        // entry is inserted but not counted.
        ObjectType def = typeRegistry.getEntry(entity.getClass());

        if (def != null) {
            Integer count = typeCounts.get(def);

            if (count == null) {
                count = 0;
            }

            typeCounts.put(def, ++count);

            for (CountListener listener : listeners) {
                listener.onTypeCountChanged(def, count);
            }
        }

        return entity;
    }

    @Override
    public WorldObject removeEntity(WorldObject entity) {
        super.removeEntity(entity);

        ObjectType def = typeRegistry.getEntry(entity.getClass());

        if (def != null) {
            Integer count = typeCounts.get(def);

            // A type that was never counted is treated as one, so its first removal reports zero.
            if (count == null) {
                count = 1;
            }

            typeCounts.put(def, --count);

            for (CountListener listener : listeners) {
                listener.onTypeCountChanged(def, count);
            }
        }

        return entity;
    }

    /**
     * Adds the level data's cells on top of the existing counts without resetting them, then reports
     * every material's count, including zeros.
     */
    @Override
    public void setLevelData(BlockWorld levelData) {
        super.setLevelData(levelData);

        // Counting runs after super.setLevelData and adds one per cell to whatever counts are
        // already stored; the constructor's empty BlockWorld adds nothing.
        for (Cell cell : levelData.getCells()) {
            MaterialTile tile = (MaterialTile) cell.getState();
            int count = boxCounts.get(tile);

            boxCounts.put(tile, ++count);
        }

        for (Map.Entry<MaterialTile, Integer> entry : boxCounts.entrySet()) {
            for (CountListener listener : listeners) {
                listener.onBoxCountChanged(entry.getKey(), entry.getValue());
            }
        }
    }

    public CountingWorld(ModelBuilder modelBuilder, WorldRegistry typeRegistry, MaterialRegistry registry, GraphicsOptions options) {
        super(modelBuilder, registry, options);

        this.typeRegistry = typeRegistry;

        // Zero counts must be in place before setLevelData, which unboxes each cell's stored
        // count.
        for (Map.Entry<MaterialType, MaterialTile> entry : registry.getEntries()) {
            boxCounts.put(entry.getValue(), 0);
        }

        setLevelData(new BlockWorld());
    }
}
