/*
 * One face or world object taking part in shadow baking: its model, world position and face, plus
 * light-space data that ShadowRenderer fills in.
 */
package de.allania.shadow;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import de.allania.block.grid.Face;

import java.util.LinkedList;

public class ShadowItem {

    public Vector2[] uvs;
    public float viewHeight;
    public float viewWidth;
    public boolean castsShadow = true;
    public ModelInstance instance;
    public LinkedList<ShadowItem> occluders;
    public Vector3 position;
    /**
     * This is null for object items, which then act only as occluders.
     */
    public Face node;
    public Vector3 screenPos;

    public ShadowItem(ModelInstance instance, Face face, Vector3 position) {
        this.instance = instance;
        this.node = face;
        this.position = position;
    }
}
