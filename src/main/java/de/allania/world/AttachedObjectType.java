/*
 * Serializes objects fixed to a grid face to and from JSON. An object is stored as its type
 * description under "id" plus a "sur" array of cell x, y, z and face side; when the angle is
 * nonzero, the angle follows in quarter turns. read looks up the cell and face in the world's
 * level data, creates the object through create, applies the angle and then calls the readExtra
 * hook. write mirrors this and ends with writeExtra.
 */
package de.allania.world;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import de.allania.block.grid.Cell;
import de.allania.block.grid.Face;
import de.allania.block.grid.GridPos;

public abstract class AttachedObjectType<T extends AttachedObject> extends ObjectType {
    public AttachedObjectType(String name, String desc, Class cls, ObjectCategory category) {
        super(name, desc, cls, category);
    }

    protected void readExtra(Json json, T object, JsonValue val, Class cls) {
    }

    @Override
    public WorldObject read(Json json, JsonValue val, Class cls, GameWorld gameWorld) {
        // JSON numbers arrive as Float, which is why each entry goes through intValue.
        Array<Float> sur = json.readValue("sur", Array.class, val);
        int x = sur.get(0).intValue();
        int y = sur.get(1).intValue();
        int z = sur.get(2).intValue();
        int side = sur.get(3).intValue();
        float angle = 0;
        // Optional fifth entry holds the rotation in quarter turns.
        if (sur.size == 5) {
            int quarterTurns = sur.get(4).intValue();
            angle = quarterTurns * 90;
        }
        GridPos pos = new GridPos(x, y, z);
        Cell cell = gameWorld.levelData.getCell(pos);
        // Stays null, and null is returned, when the cell or its face side does not exist.
        AttachedObject object = null;
        if (cell != null) {
            Face face = cell.getFace(side);

            if (face != null) {
                // Place object
                object = (T) create(face, gameWorld);
                object.setAngle(angle);
                object.updateTransform();
                // Read additional values
                readExtra(json, (T) object, val, cls);
            }
        }
        return object;

    }

    protected void writeExtra(Json json, T object, Class cls) {

    }

    @Override
    public void write(Json json, WorldObject object, Class cls) {
        AttachedObject ao = (AttachedObject) object;

        json.writeObjectStart();
        json.writeValue("id", getDescription());
        json.writeArrayStart("sur");
        Face anchor = ao.anchor;

        GridPos pos = anchor.getCell().getPosition();
        json.writeValue(pos.x);
        json.writeValue(pos.y);
        json.writeValue(pos.z);
        json.writeValue(anchor.getSide());
        if (ao.getAngle() != 0) {


            // Stored as whole quarter turns, so 270 is written as 3 and reads back as 270.
            json.writeValue((int) (ao.getAngle() / 90));

        }
        json.writeArrayEnd();
        // Write additional values.
        writeExtra(json, (T) ao, cls);
        json.writeObjectEnd();
    }
}
