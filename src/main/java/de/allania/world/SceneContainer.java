package de.allania.world;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import java.util.LinkedList;
import java.util.List;

/**
 * The SceneContainer keeps track of the regions, physics objects and world components of a scene.
 * It informs regions when physics objects enter or leave them and renders every region as a
 * translucent box.
 */
public abstract class SceneContainer implements Updatable {

    /**
     * All added regions are stored in this list.
     */
    private List<Region> regions = new LinkedList<>();
    /**
     * All physics objects that are checked against the regions are stored in this list.
     */
    protected List<PhysicsObject> trackedObjects = new LinkedList<>();

    /**
     * All game components are stored in this list.
     */
    protected List<WorldObject> components = new LinkedList<>();

    /**
     * Added regions and objects that are updatable are stored inside this list.
     */
    protected List<Updatable> updatables = new LinkedList<>();
    /**
     * Reusable vector for positions and box centers.
     */
    private Vector3 center = new Vector3();

    private Vector3 dimensions = new Vector3();


    /**
     * A simple cube instance that is used to render each region.
     */
    private ModelInstance boxInstance;

    public SceneContainer(ModelBuilder modelBuilder) {

        // A 1x1x1 box lets the region dimensions be used directly as scale factors, and the 0.2
        // alpha gives the translucent look.
        Model box = modelBuilder.createBox(1.0f, 1.0f, 1.0f,
                new Material(ColorAttribute.createDiffuse(new Color(1.0f, 1.0f, 1.0f, 0.2f)), ColorAttribute.createSpecular(Color.WHITE)),
                VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates);
        boxInstance = new ModelInstance(box);
    }

    /**
     * Add a specific region to the scene.
     *
     * @param region the region to add
     */
    public void addRegion(Region region) {
        if (region instanceof Updatable) {
            updatables.add((Updatable) region);
        }
        // Each region is stored at most once, so it is checked and rendered once per call.
        if (!regions.contains(region)) {
            regions.add(region);
        }
    }

    /**
     * Checks if any physics object is inside a region. If it enters or leaves one, the region is informed.
     */
    public void updateZones() {
        for (Region zone : regions) {
            // A disabled region is skipped entirely, so its recorded objects stay as they were
            // until it is enabled again.
            if(!zone.isEnabled()) {
                continue;
            }
            for (PhysicsObject component : trackedObjects) {
                // The region's recorded object set is compared with the current position, so
                // onEnter and onLeave fire only when that state changes, not on every update.
                boolean contains = zone.getObjects().contains(component);

                // The shared center vector is overwritten for each object, so no allocation
                // happens per check.
                component.getPosition(center);
                boolean inside = zone.contains(center);

                // enters zone. Inform the zone.
                if (!contains && inside) {
                    zone.getObjects().add(component);
                    zone.onEnter(component);
                }

                // leaves zone. Inform the zone.
                if (contains && !inside) {
                    zone.getObjects().remove(component);
                    zone.onLeave(component);
                }
            }
        }
    }

    public <T extends WorldObject> T getComponent(Class<T> componentClass) {
        LinkedList<T> componentsOfType = getComponentsOfType(componentClass);
        if (!componentsOfType.isEmpty()) {
            // When several components match, the one added earliest to the list wins.
            return componentsOfType.getFirst();
        } else {
            // Null is returned when no component has exactly this class.
            return null;
        }
    }

    public <T extends WorldObject> LinkedList<T> getComponentsOfType(Class<T> componentClass) {
        LinkedList<T> comps = new LinkedList<>();
        for (WorldObject component : components) {
            // Only an exact class match counts, so instances of subclasses of componentClass are
            // not returned.
            if (component.getClass().equals(componentClass)) {
                comps.add((T) component);
            }
        }
        return comps;
    }

    public List<WorldObject> getComponents() {
        // The live list is returned, so callers modifying it change the container's components.
        return components;
    }

    /**
     * Remove a specific region from the scene.
     *
     * @param region the region to remove
     */
    public void removeRegion(Region region) {
        if (region instanceof Updatable) {
            updatables.remove(region);
        }
        if (regions.contains(region)) {
            regions.remove(region);
        }
    }

    /**
     * Renders every region as a translucent box.
     *
     * @param modelBatch the batch to render with
     * @param camera the camera to render from
     */
    public void render(ModelBatch modelBatch, Camera camera) {
        modelBatch.begin(camera);

        // One matrix is reset with idt for each region instead of being allocated per region.
        Matrix4 transform = new Matrix4();

        for (Region zone : regions) {
            zone.getCenter(center);
            zone.getDimensions(dimensions);
            // trn sets the translation and scl then scales the unit cube, so the box matches the
            // region. For example, center (2,0,0) with dimensions (4,1,1) gives a box from x=0 to
            // x=4.
            transform.idt().trn(center).scl(dimensions);
            boxInstance.transform.set(transform);
            modelBatch.render(boxInstance);
        }

        modelBatch.end();
    }
}
