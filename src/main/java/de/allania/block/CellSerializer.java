/*
 * Reads and writes a BlockWorld as a JSON object. Its keys are each registry tile's index as a
 * string, and each value is a flat array of cell coordinates. Both directions walk the registry,
 * so cells whose state matches no registry tile are neither written nor read back.
 */
package de.allania.block;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import de.allania.MaterialRegistry;
import de.allania.block.grid.BlockWorld;
import de.allania.block.grid.Cell;
import de.allania.block.grid.GridPos;
import de.allania.render.MaterialTile;

import java.util.List;
import java.util.Map;

public class CellSerializer implements Json.Serializer {
	private MaterialRegistry registry;

	@SuppressWarnings("unchecked")
	public Object read(Json json, JsonValue jsonData, @SuppressWarnings("rawtypes") Class type) {
		BlockWorld world = new BlockWorld();
		for(Map.Entry<MaterialType, MaterialTile> e : registry.getEntries()) {
			MaterialTile tSource = e.getValue();
			// The key must match what write produces: the index as a decimal string.
			String key = String.valueOf(tSource.getIndex());
			if(jsonData.hasChild(key)) {
				// flat list of x, y, z triples
				Array<Float> data = json.readValue(key, Array.class, jsonData);
				// Numbers arrive as Float and are truncated by intValue. The length must be a
				// multiple of three; for example, [1, 0, 2, 3, 0, 2] adds cells at (1,0,2) and
				// (3,0,2).
				for(int i=0; i<data.size; i+=3) {
					int x = data.get(i).intValue();
					int y = data.get(i + 1).intValue();
					int z = data.get(i + 2).intValue();
					world.addCell(new Cell(new GridPos(x, y, z), tSource));
				}
			}
		}
		return world;
	}

	public void write(Json json, Object object, @SuppressWarnings("rawtypes") Class type) {
		BlockWorld world = (BlockWorld) object;
		List<Cell> cells = world.getCells();
		MaterialTile tSource;
		json.writeObjectStart();
		for(Map.Entry<MaterialType, MaterialTile> e : registry.getEntries()) {
			tSource = e.getValue();
			boolean open = false;
			for(Cell cell : cells) {
				// Compared by index value; each tile scans all cells, so the cost grows with tiles
				// times cells.
				if(cell.getState().getIndex().intValue() != tSource.getIndex().intValue()) continue;
				// The array is opened lazily, so a tile without cells writes no key at all.
				if(!open) {
					json.writeArrayStart(String.valueOf(tSource.getIndex()));
					open = true;
				}
				GridPos position = cell.getPosition();
				json.writeValue(position.x);
				json.writeValue(position.y);
				json.writeValue(position.z);
			}
			if(open) json.writeArrayEnd();
		}
		json.writeObjectEnd();
	}

	public CellSerializer(MaterialRegistry registry) {
		this.registry = registry;
	}
}
