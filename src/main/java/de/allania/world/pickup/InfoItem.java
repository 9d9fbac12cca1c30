/*
 * Describes the info item type, which places invisible InfoPickup trigger objects and serialises
 * their message data. It uses no atlas or asset-manager assets. Instead, create builds a small
 * blue box model once from the world's model builder and reuses it. readExtra and writeExtra store
 * a translation key and a "text" object that maps language codes to strings, so a pickup written
 * by writeExtra can be read back by readExtra.
 */
package de.allania.world.pickup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import app.lang.Language;
import de.allania.block.grid.Face;
import de.allania.world.AttachedObject;
import de.allania.world.AttachedObjectType;
import de.allania.world.GameWorld;
import de.allania.world.ObjectCategory;
import de.allania.world.WorldObject;

import java.util.HashMap;
import java.util.Map;

public class InfoItem extends AttachedObjectType {

    private Model model;

    public InfoItem() {
        super("Info", "info", InfoPickup.class, ObjectCategory.INFO);
        this.setCount(0);
        this.setLimit(10);
        this.setDesktopOnly(true);
    }

    @Override
    public void loadAssets(TextureAtlas atlas) {}

    @Override
    public void queueAssets() {}

    @Override
    public WorldObject create(Face face, GameWorld world) {
        // The box is built with the model builder of whichever world reaches this line first, then
        // cached on the type for all later pickups.
        if (model == null) {
            Material material = new Material(ColorAttribute.createDiffuse(Color.BLUE), ColorAttribute.createSpecular(Color.WHITE));
            model = world.modelBuilder.createBox(0.3f, 0.3f, 0.3f, material, VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal);
        }

        InfoPickup pickup = new InfoPickup(face);
        pickup = (InfoPickup) world.addEntity(pickup);
        // The model is set after addEntity returns, on the object that addEntity handed back.
        pickup.setModel(model);
        return pickup;
    }

    @Override
    protected void readExtra(Json json, AttachedObject object, JsonValue jsonData, Class type) {
        // A missing "key" entry reads as the empty string, which InfoPickup.collect treats as
        // having no key.
        InfoPickup obj = (InfoPickup) object;
        // Key
        obj.setKey(json.readValue("key", String.class, "", jsonData));
        // Rest
        HashMap<String, String> map = json.readValue("text", HashMap.class, jsonData);
        // Each JSON key is a language code that Language.fromCode turns into a Language; the value
        // is stored as that language's text and replaces any earlier text for the same language.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            obj.putText(Language.fromCode(entry.getKey()), entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void writeExtra(Json json, AttachedObject object, Class knownType) {
        InfoPickup obj = (InfoPickup) object;
        // Key
        json.writeValue("key", obj.getKey());
        // Rest
        HashMap<Language, String> map = obj.getTexts();
        // Opens a nested object so that every language entry is written under "text".
        json.writeObjectStart("text");
        for (Map.Entry<Language, String> entry : map.entrySet()) {
            // Each language is written under its code, matching the form readExtra expects.
            json.writeValue(entry.getKey().getCode(), entry.getValue());
        }
        json.writeObjectEnd();
    }
}
