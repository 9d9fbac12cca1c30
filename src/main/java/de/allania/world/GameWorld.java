/*
 * Keeps the playable level in sync with a BlockWorld grid: as the listener of that grid it gives
 * each cell a PhysicsBox and each boundary edge a BounceSurface region, and it files entities into
 * a Bullet dynamics world, the update, reset and tracked lists, and per-face link lists. update
 * runs zone checks, the physics step, particle effects and then the updatables, in that order.
 * render draws frustum-culled components and the level model, then, outside the shadow pass, debug
 * geometry, blended decals, particles and glow decals. setLevelData has to run before any grid
 * callback, rebuildEdges or updateBounds, since all of them read levelData. The connections map
 * filled from reversed edge surfaces feeds rebuildModels, and dispose removes every entity before
 * it frees the Bullet objects.
 */
package de.allania.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.particles.batches.BufferedParticleBatch;
import com.badlogic.gdx.graphics.g3d.particles.batches.ParticleBatch;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.physics.bullet.collision.ClosestRayResultCallback;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.dynamics.btConstraintSolver;
import com.badlogic.gdx.physics.bullet.dynamics.btDiscreteDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.physics.bullet.dynamics.btSequentialImpulseConstraintSolver;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import de.allania.MaterialRegistry;
import de.allania.block.BlockMeshBuilder;
import de.allania.block.grid.BlockWorld;
import de.allania.block.grid.Cell;
import de.allania.block.grid.Edge;
import de.allania.block.grid.Face;
import de.allania.block.grid.GridPos;
import de.allania.block.grid.WorldListener;
import de.allania.game.properties.GraphicsOptions;
import de.allania.world.ball.PhysicsBox;
import app.decal.SpriteDecal;
import app.input.DistanceComparator;
import app.input.ParticleManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GameWorld extends SceneContainer implements Disposable, Updatable, WorldListener {
    /**
     * Static, so every GameWorld shares it; render, rayTestRay and updateBounds overwrite it, so a
     * value read from it does not survive another call into this class.
     */
    private static Vector3 scratchVector = new Vector3();
    private static Vector3 c111 = new Vector3(1, 1, 1);
    /**
     * Full box size for Frustum.boundsInFrustum, which halves it, so each component is tested as a
     * box reaching 1 unit from its position on every axis.
     */
    private static Vector3 cullBoxSize = new Vector3(2, 2, 2);
    /**
     * Replaced with a new box by each updateBounds; null until setLevelData has run.
     */
    private BoundingBox bounds;

    /**
     * A component is culled only by the 2-unit box around its position, so a large model whose
     * origin leaves the view is skipped even if part of it is still on screen.
     */
    public void render(ModelBatch batch, Environment lights, Camera cam, boolean updated, boolean shadows, boolean withEffects) {
        Frustum f = cam.frustum;
        batch.begin(cam);
        for (WorldObject o : components) {
            // Hidden objects are still drawn when the caller passes updated and the object needs
            // an update.
            if (o.visible || (updated && o.needsUpdate)) {
                o.getPosition(scratchVector);
                if (!f.boundsInFrustum(scratchVector, cullBoxSize)) continue;
                ModelInstance mi = o.instance;
                if (mi != null) {
                    // The shadow pass renders without the light environment.
                    if (shadows) batch.render(mi);
                    else batch.render(mi, lights);
                }
            }
        }
        if (sceneInstance != null) {
            // In the shadow pass the overlay model that rebuildModels builds under shadowMapping
            // stands in for the scene model.
            if (shadows) batch.render(overlayInstance);
            else batch.render(sceneInstance, lights);
        }
        batch.end();

        // Debug lines, decals and particles belong only to the lit pass.
        if (shadows) return;
        if (debugOverlay) {
            // Calls the two-argument render overload for the debug overlay.
            render(batch, cam);
        }
        // draw all edges, boundary edges green
        if (debugLines) {
            lineRenderer.setProjectionMatrix(cam.combined);
            lineRenderer.begin(ShapeRenderer.ShapeType.Line);
            // Two vectors are reused for every edge instead of allocating per edge.
            Vector3 a = new Vector3();
            Vector3 b = new Vector3();
            for (Edge e : levelData.getEdges()) {
                e.getPosA().toVector(a);
                e.getPosB().toVector(b);
                Color c = e.isBoundary() ? Color.GREEN : Color.RED;
                lineRenderer.line(a.x, a.y, a.z, b.x, b.y, b.z, c, c);
            }
            lineRenderer.end();
        }
        // Decals need both the current glowEffects setting and the caller's withEffects flag.
        boolean decals = renderSettings.glowEffects && withEffects;
        // Blended decals go first with ordinary alpha blending; GL state is changed and the batch
        // flushed only when drawDecals added at least one decal.
        if (decals) if (drawDecals(blendedDecals, decalBatch, f)) {
            Gdx.gl20.glEnable(GL20.GL_BLEND);
            Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            decalBatch.flush();
        }
        if (renderSettings.particleEffects && particles != null) {
            // The additive blend function set here is still in effect for later drawing after
            // blending is switched off.
            Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            Gdx.gl20.glDisable(GL20.GL_BLEND);
            // Particle effects are culled to the frustum and then drawn through the same
            // ModelBatch in a separate begin and end.
            batch.begin(cam);
            particles.begin();
            particles.drawVisible(cam.frustum);
            particles.end();
            batch.render(particles);
            batch.end();
        }
        // Glow decals come last: clearing depth and disabling the depth test draws them over
        // everything with additive blending, and the depth test stays disabled when render
        // returns.
        if (decals) if (drawDecals(this.decals, decalBatch, f)) {
            Gdx.gl20.glClear(GL20.GL_DEPTH_BUFFER_BIT);
            Gdx.gl20.glEnable(GL20.GL_BLEND);
            Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST);
            decalBatch.flush();
        }
    }

    @Override
    public void update(float delta) {
        if (renderSettings.physicsTick) updateZones();
        // stepSimulation splits delta into at most physicsSubSteps fixed steps; pausing stops
        // physics, but particles and updatables still update.
        if (physicsWorld instanceof btDynamicsWorld && !paused)
            ((btDynamicsWorld) physicsWorld).stepSimulation(delta, physicsSubSteps);
        if (renderSettings.particleEffects && particles != null) particles.updateEffects(delta);
        // Updatables run after the physics step, so they see positions from this frame.
        for (Updatable e : updatables) e.update(delta);
    }

    @Override
    public void onCellAdded(Cell node) {
        PhysicsBox nv = new PhysicsBox(node, this);
        // A second call for the same cell replaces the map entry without removing the earlier box.
        nodeViews.put(node, nv);
        rebuildEdges();
        updateBounds();
    }

    @Override
    public void onFaceAdded(Face node) {
        // nothing to update here
    }

    @Override
    public void onEdgesRemoved(List<Edge> e) {
        for (Edge rem : e) {
            BounceSurface oldBody = edgeBodies.get(rem);
            if (oldBody != null) {
                edgeBodies.remove(rem);
                removeRegion(oldBody);
                if (oldBody.isReversed()) {
                    GridPos outside = rem.getOutwardDirection();
                    removeConnection(rem.getPosA(), outside);
                    removeConnection(rem.getPosB(), outside);
                }
            }
        }
    }

    @Override
    public void onCellRemoved(Cell node) {
        // The cell's box leaves the world before edges are rebuilt, and that rebuild also removes
        // surfaces of edges that stopped being boundaries.
        removeEntity(nodeViews.get(node));
        nodeViews.remove(node);
        rebuildEdges();
        updateBounds();
    }

    /**
     * Two passes: first a BounceSurface is made for each boundary edge that lacks one, then
     * surfaces of edges no longer on the boundary are removed, so edges that did not change keep
     * their existing bodies.
     */
    public void rebuildEdges() {
        for (Edge e : levelData.getEdges()) if (e.isBoundary()) {
            if (!edgeBodies.containsKey(e)) {
                GridPos a = e.getPosA();
                Vector3 aa = new Vector3();
                a.toVector(aa);
                GridPos b = e.getPosB();
                Vector3 bb = new Vector3();
                b.toVector(bb);
                // Edge vector from A to B.
                Vector3 ba = bb.cpy().sub(aa);
                GridPos x = e.getOutwardDirection();
                Vector3 xx = new Vector3();
                x.toVector(xx);
                // The normalized outward direction is scaled to a fixed length; it becomes the
                // body's second axis and its outward offset.
                Vector3 ax = xx.nor().scl(0.82956153f);
                Face fa = e.getFaceA();
                Face fb = e.getFaceB();
                // Plane through A whose normal is the edge vector crossed with the outward offset,
                // so it holds both the edge and the outward direction.
                Plane p2 = new Plane(ba.cpy().crs(ax).nor(), aa);
                boolean clockwise = false;
                // The first corner of face A that lies off the plane decides the order; corners on
                // the plane are skipped, and if every corner lies on it the faces keep their
                // order.
                for (GridPos v : fa.getCorners()) {
                    Vector3 vv = new Vector3();
                    v.toVector(vv);
                    Plane.PlaneSide side = p2.testPoint(vv);
                    if (Plane.PlaneSide.Back.equals(side)) {
                        clockwise = true;
                        break;
                    } else if (Plane.PlaneSide.Front.equals(side)) {
                        break;
                    }
                }
                // swap the faces when the first face lies behind the edge plane
                Face second;
                // If face A's first off-plane corner is behind the plane the surface gets face B
                // then face A; if it is in front, or none is off the plane, it gets face A then
                // face B.
                if (clockwise) {
                    second = e.getFaceA();
                    fa = fb;
                } else {
                    second = fb;
                }

                // The surface spans from A to the far corner A plus edge plus offset; for A
                // (0,0,0), B (1,0,0) and outward (0,1,0) that corner is (1,0.8296,0) and the plane
                // normal is (0,0,1).
                BounceSurface newBody = new BounceSurface(aa, aa.cpy().add(ba).add(ax),
                        new Plane(ba.cpy().crs(ax).nor(), aa),
                        fa, second,
                        ax,
                        e.isMismatched());
                // A reversed body links both endpoints to the outward direction, and
                // onEdgesRemoved and the loop below undo these links.
                if (newBody.isReversed()) {
                    GridPos outside = e.getOutwardDirection();
                    addConnection(e.getPosA(), outside);
                    addConnection(e.getPosB(), outside);
                }
                addRegion(newBody);
                edgeBodies.put(e, newBody);
            }
        }
        // An explicit iterator lets entries be removed while the map is walked.
        Iterator<Map.Entry<Edge, BounceSurface>> it = edgeBodies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Edge, BounceSurface> old = it.next();
            if (!old.getKey().isBoundary()) {
                Edge oldEdge = old.getKey();
                // The outward direction is read before the surface is removed, for the connection
                // cleanup below.
                GridPos outside = oldEdge.getOutwardDirection();
                removeRegion(old.getValue());
                if (old.getValue().isReversed()) {
                    removeConnection(oldEdge.getPosA(), outside);
                    removeConnection(oldEdge.getPosB(), outside);
                }
                it.remove();
            }
        }
    }

    /**
     * Owned here: rebuildModels disposes the previous model before it builds a new one.
     */
    private Model sceneModel;
    private ModelInstance sceneInstance;

    private Model overlayModel;
    private ModelInstance overlayInstance;

    /**
     * The previous scene and overlay models are disposed before they are rebuilt.
     */
    public void rebuildModels() {
        if (sceneModel != null) sceneModel.dispose();
        // The scene model is built from the connections map, so it reflects reversed edges only if
        // rebuildEdges ran first.
        sceneModel = levelModelFactory.buildModel(levelData, materialRegistry, connections, renderSettings.levelShading, true, false, false, renderSettings.lightmapping);
        sceneInstance = new ModelInstance(sceneModel);

        // Without shadowMapping the overlay is not rebuilt, and any earlier overlay stays as it
        // was.
        if (renderSettings.shadowMapping) {
            if (overlayModel != null) overlayModel.dispose();
            overlayModel = levelModelFactory.buildModel(levelData, materialRegistry, connections, false, false, true, true, false);
            overlayInstance = new ModelInstance(overlayModel);
        }
    }

    /**
     * Upper limit of fixed substeps per stepSimulation; with Bullet's default 1/60 s step, 0.2 s
     * of delta needs 12 steps, is capped at 8 and the rest of that time is not simulated.
     */
    public int physicsSubSteps = 8;
    public HashMap<Cell, PhysicsBox> nodeViews = new HashMap<Cell, PhysicsBox>();
    /**
     * One surface per boundary edge, kept in step by rebuildEdges and onEdgesRemoved.
     */
    public HashMap<Edge, BounceSurface> edgeBodies = new HashMap<Edge, BounceSurface>();
    /**
     * Keyed by the group id that insertEntity stores as each body's user value, so a hit collision
     * object can be mapped back to its PhysicsObject.
     */
    public HashMap<Integer, PhysicsObject> bodiesById = new HashMap<Integer, PhysicsObject>();
    private List<Resettable> resettables = new LinkedList<Resettable>();
    /**
     * Attached objects per anchor face; those inserted with high come first.
     */
    private HashMap<Face, LinkedList<AttachedObject>> linksByNode = new HashMap<Face, LinkedList<AttachedObject>>();
    private BlockMeshBuilder levelModelFactory = new BlockMeshBuilder();
    private boolean paused = false;
    private boolean debugOverlay = false;
    private ShapeRenderer lineRenderer = new ShapeRenderer();

    /**
     * Undoes insertEntity: unlinks from the anchor, removes the body, the list entries, the
     * component and any parent region.
     */
    public WorldObject removeEntity(WorldObject e) {
        if (e instanceof AttachedObject) {
            AttachedObject ao = (AttachedObject) e;
            Face anchor = ao.anchor;
            LinkedList<AttachedObject> links = linksByNode.get(anchor);
            if (links != null) links.remove(ao);

            boolean covered = false;
            // The anchor stays covered only if another object linked to it still covers it.
            if (links != null) for (AttachedObject link : links) if (link.coversAnchor()) {
                covered = true;
            }
            // With no links left, or no list for the anchor, the face becomes uncovered.
            anchor.setCovered(covered);
            ao.onRemoved(this);
        }
        // Bodies exist only when physicsTick is on, so only then are they taken out of the physics
        // world.
        if (e instanceof PhysicsObject && renderSettings.physicsTick) { // remove from world
            PhysicsObject po = (PhysicsObject) e;
            btRigidBody rigidBody = po.getBody();
            // The body leaves the physics world before the object is disposed.
            if (rigidBody instanceof btRigidBody) ((btDiscreteDynamicsWorld) physicsWorld).removeRigidBody(rigidBody);
            else physicsWorld.removeCollisionObject(rigidBody);
            bodiesById.remove(po.getGroupId());
            po.dispose();
        }
        if (e instanceof Updatable) updatables.remove(e);
        if (e instanceof Resettable) resettables.remove(e);
        // Removal from trackedObjects happens whether or not the object was tracked.
        if (e instanceof PhysicsObject) trackedObjects.remove(e);

        if (e.getParent() != null) removeRegion(e.getParent());
        components.remove(e);
        return e;
    }

    /**
     * Only incremented, so group ids are not reused; each physics insert uses one id.
     */
    private Integer nextBodyId = 0;

    /**
     * onAdded runs first, then anchor linking, body creation, the list entries, components and
     * finally the parent region.
     */
    public WorldObject insertEntity(WorldObject e, boolean high) {
        e.onAdded(this);
        if (e instanceof AttachedObject) {
            AttachedObject ao = (AttachedObject) e;
            Face anchor = ao.anchor;
            LinkedList<AttachedObject> links = linksByNode.get(anchor);
            // when AttachedObject added, we might not have linksByNode for Node yet
            if (links == null) {
                links = new LinkedList<AttachedObject>();
                linksByNode.put(anchor, links);
            }
            if (high) links.addFirst(ao);
            else links.add(ao);
            // Insertion can only set the covered flag; removeEntity recomputes it from the
            // remaining links.
            if (ao.coversAnchor()) anchor.setCovered(true);
            ao.updateTransform();
        }
        if (e instanceof PhysicsObject && renderSettings.physicsTick) {
            PhysicsObject po = (PhysicsObject) e;
            po.createBody();
            btRigidBody rigidBody = po.getBody();
            if (rigidBody instanceof btRigidBody) ((btDiscreteDynamicsWorld) physicsWorld).addRigidBody(rigidBody);
            else physicsWorld.addCollisionObject(rigidBody);
            int group = nextBodyId++;
            // The group id is stored on the body and on the object, which ties it to bodiesById.
            rigidBody.setUserValue(group);
            po.setGroupId(group);

            bodiesById.put(group, po);
            po.onBodyAdded(this);
        }

        if (e instanceof Updatable) updatables.add((Updatable) e);
        if (e instanceof Resettable) resettables.add((Resettable) e);
        if (e instanceof PhysicsObject) {
            PhysicsObject i = (PhysicsObject) e;
            // Only tracked physics objects are checked against the regions.
            if (i.isTracked()) trackedObjects.add(i);
        }
        // Adding the same entity twice does not duplicate it in components; updatables and
        // resettables do not have this check.
        if (!components.contains(e)) components.add(e);

        // The parent region is registered after the entity is in components.
        if (e.getParent() != null) addRegion(e.getParent());
        return e;
    }

    public btCollisionConfiguration collisionConfig;
    public btCollisionDispatcher dispatcher;
    public btBroadphaseInterface broadphase;
    public btConstraintSolver constraintSolver;
    /**
     * Created in the constructor as a discrete dynamics world and set to null by dispose.
     */
    public btCollisionWorld physicsWorld;

    public ModelBuilder modelBuilder;
    private GraphicsOptions renderSettings;
    private MaterialRegistry materialRegistry;

    boolean modified = false, validated = false;
    public Vector3 gravity;
    /**
     * Maps a grid position to the outward directions of reversed edge surfaces that touch it;
     * repeated adds for the same direction are kept as repeated entries.
     */
    public HashMap<GridPos, LinkedList<GridPos>> connections = new HashMap<GridPos, LinkedList<GridPos>>();
    private Quaternion rotation = new Quaternion();
    private LinkedList<ModificationListener> modificationListeners = new LinkedList<ModificationListener>();
    private LinkedList<StateListener> validationListeners = new LinkedList<StateListener>();

    /**
     * Both arrays stay null unless glowEffects was on at construction, and addDecal and
     * removeDecal then do nothing.
     */
    private Array<SpriteDecal> decals, blendedDecals;
    private ParticleManager particles;

    public GameWorld(ModelBuilder modelBuilder, MaterialRegistry mr, GraphicsOptions options) {
        super(modelBuilder);
        materialRegistry = mr;
        this.modelBuilder = modelBuilder;
        renderSettings = options;
        // Gravity starts at zero and is passed to the dynamics world.
        gravity = new Vector3(new Vector3(0, 0, 0));
        dispatcher = new btCollisionDispatcher(collisionConfig = new btDefaultCollisionConfiguration());
        broadphase = new btDbvtBroadphase();
        physicsWorld = new btDiscreteDynamicsWorld(dispatcher, broadphase, constraintSolver = new btSequentialImpulseConstraintSolver(), collisionConfig);
        ((btDynamicsWorld) physicsWorld).setGravity(gravity);
        // Placeholder camera until updateCamera supplies the real one.
        camera = new PerspectiveCamera();
        // decal rendering is only set up with glow effects
        if (options.glowEffects) {
            decals = new Array<SpriteDecal>();
            blendedDecals = new Array<SpriteDecal>();
            cameraGroup = new DistanceComparator();
            cameraGroup.setCamera(camera);
            decalStrategy = new CameraGroupStrategy(camera, cameraGroup);
            decalBatch = new DecalBatch(decalStrategy);
        }
        if (options.particleEffects) particles = ParticleManager.getInstance();
        // Created once with a placeholder ray; rayTest resets it before each query.
        rayCallback = new ClosestRayResultCallback(Vector3.Zero, Vector3.Z);
    }

    /**
     * Removes by identity from both arrays, whichever one holds the decal.
     */
    public SpriteDecal removeDecal(SpriteDecal decal) {
        if (decals != null) decals.removeValue(decal, true);
        if (blendedDecals != null) blendedDecals.removeValue(decal, true);
        return decal;
    }

    /**
     * Batches only decals with alpha above 0.05 whose position lies within 0.1 of the frustum;
     * decals with visible false are still batched but are not turned to face the camera. The
     * result tells the caller whether a flush is needed.
     */
    private boolean drawDecals(Array<SpriteDecal> decals, DecalBatch decalBatch, Frustum frustum) {
        Iterator<SpriteDecal> iterator = decals.iterator();
        boolean anyDrawn = false;
        while (iterator.hasNext()) {
            SpriteDecal decal = iterator.next();
            if (decal.getColor().a > 0.05f && frustum.sphereInFrustum(decal.getPosition(), .1f)) {
                if (decal.visible) decal.lookAt(camera.position, camera.up);
                decalBatch.add(decal);
                anyDrawn = true;
            }

        }
        return anyDrawn;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    public LevelKey getLevelKey() {
        return levelKey;
    }

    /**
     * Returns a copy, so callers such as onFaceRemoved can remove entities while walking it; null
     * when the face never had links.
     */
    public LinkedList<AttachedObject> getLinksOf(Face n) {
        LinkedList<AttachedObject> links = linksByNode.get(n);
        if (links == null) return null;
        return new LinkedList<AttachedObject>(links);
    }

    public LinkedList<Face> getNodes() {
        return new LinkedList<Face>(levelData.getFaces());
    }

    public BoundingBox getBounds() {
        return bounds;
    }

    private ClosestRayResultCallback rayCallback;

    /**
     * The callback is reset so a hit from an earlier query cannot carry over; the closest hit
     * object is returned, or null, and intersection is filled only when non-null and something was
     * hit.
     */
    public btCollisionObject rayTest(Vector3 from, Vector3 to, Vector3 intersection) {
        if (physicsWorld == null) return null;

        rayCallback.setCollisionObject(null);
        rayCallback.setClosestHitFraction(1f);
        rayCallback.setRayFromWorld(from);
        rayCallback.setRayToWorld(to);

        (physicsWorld).rayTest(from, to, rayCallback);

        if (rayCallback.hasHit()) {
            if (intersection != null) rayCallback.getHitPointWorld(intersection);
            return rayCallback.getCollisionObject();
        }
        return null;
    }

    public btCollisionObject rayTestRay(Ray ray, Vector3 intersection) {
        Vector3 da = ray.origin;
        // The segment ends at origin plus direction, so a unit direction tests only one unit of
        // distance; db is the shared scratch vector.
        Vector3 db = scratchVector.set(da).add(ray.direction);
        return rayTest(da, db, null);
    }

    public boolean getModified() {
        return modified;
    }

    public boolean getPaused() {
        return paused;
    }

    public boolean getValidated() {
        return validated;
    }

    private Camera camera;
    private DistanceComparator cameraGroup;
    private CameraGroupStrategy decalStrategy;
    private DecalBatch decalBatch;

    /**
     * Passes the camera on to the decal sorter, the decal strategy and buffered particle batches;
     * drawDecals also uses it to turn decals toward the camera.
     */
    public void updateCamera(Camera c) {
        camera = c;
        if (decalStrategy != null) decalStrategy.setCamera(c);
        if (cameraGroup != null) cameraGroup.setCamera(c);
        if (particles != null) {
            for (ParticleBatch b : particles.getBatches()) {
                if (b instanceof BufferedParticleBatch)
                    ((BufferedParticleBatch) b).setCamera(c);
            }
        }
    }

    public void removeEntities(List<? extends WorldObject> es) {
        for (WorldObject e : es) removeEntity(e);
    }

    private String levelName;
    private LevelKey pendingLevelKey, levelKey;
    protected BlockWorld levelData;


    private String label;
    private WorldObject selectedEntity;
    private boolean debugLines;

    /**
     * A list with a single entry removes the whole key, whatever direction is passed; longer lists
     * drop the first equal entry.
     */
    public void removeConnection(GridPos p, GridPos outside) {
        if (connections.containsKey(p)) {
            if (connections.get(p).size() == 1) connections.remove(p);
            else connections.get(p).remove(outside);
        }
    }

    public void resetAll() {
        // Resets run in insertion order.
        for (Resettable r : resettables) r.reset();
    }

    public void setModified(boolean r) {
        modified = r;
        // Listeners are told only when the flag turns true.
        if (r) for (ModificationListener l : modificationListeners) l.onModified();
    }


    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setPendingLevelKey(LevelKey pendingLevelKey) {
        this.pendingLevelKey = pendingLevelKey;
    }

    public void setPendingKeyIdVersion(String id, Short version) {
        // The pending key is created on first use, so the id and version can be set before any key
        // exists.
        if (pendingLevelKey == null) pendingLevelKey = new LevelKey();
        pendingLevelKey.id = id;
        pendingLevelKey.version = version;
    }

    public void setLevelData(BlockWorld levelData) {
        this.levelData = levelData;
        // Registers for grid callbacks, then builds boxes for the existing cells, since no
        // cellAdded callback arrives for them.
        levelData.addListener(this);
        for (Cell node : levelData.getCells()) {
            PhysicsBox nv = new PhysicsBox(node, this);
            nodeViews.put(node, nv);
        }
        // Edges and bounds are derived only after every cell has its box.
        rebuildEdges();
        updateBounds();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelectedEntity(WorldObject selectedEntity) {
        this.selectedEntity = selectedEntity;
    }

    public void setDebugLines(boolean debugLines) {
        this.debugLines = debugLines;

    }

    public void setRotation(Quaternion rotation) {
        this.rotation = rotation;
    }

    public void setLevelKey(LevelKey levelKey) {
        this.levelKey = levelKey;
    }

    public void setLevelKeyIdVersion(String id, Short version) {
        if (levelKey == null) levelKey = new LevelKey();
        levelKey.id = id;
        levelKey.version = version;
    }

    @Override
    public void dispose() {
        // Every object's onRemoved runs before it is disposed, and its body leaves the physics
        // world first; the physics world is disposed before the parts it was built from.
        for (WorldObject o : components) {
            // Each component gets onRemoved before it is disposed.
            o.onRemoved(this);
            if (o instanceof PhysicsObject && ((PhysicsObject) o).getBody() != null) physicsWorld.removeCollisionObject(((PhysicsObject) o).getBody());
            o.dispose();
        }

        rayCallback.dispose();
        physicsWorld.dispose();
        physicsWorld = null;
        if (constraintSolver != null) constraintSolver.dispose();
        if (broadphase != null) broadphase.dispose();
        if (dispatcher != null) dispatcher.dispose();
        if (collisionConfig != null) collisionConfig.dispose();
    }

    @Override
    public void onFaceRemoved(Face n) {
        // Walks a copy, because removeEntity changes the face's live link list.
        LinkedList<AttachedObject> links = getLinksOf(n);
        if (links != null) removeEntities(links);
        // The face's list is dropped after its objects are removed.
        linksByNode.remove(n);
    }

    /**
     * Listeners get the old and new state only when notify is true.
     */
    public void setValidated(boolean on, boolean notify) {
        // Listeners are told even when the new state equals the old one.
        boolean last = validated;
        validated = on;
        if (notify) for (StateListener listener : validationListeners) listener.onStateChanged(last, validated);
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void updateBounds() {
        // A new box each time, so a box already obtained from getBounds is not updated.
        bounds = new BoundingBox();
        bounds.clr();
        for (Cell node : levelData.getCells()) {
            node.getPosition().toVector(scratchVector);
            // Cell positions are doubled into world units; cells at (0,0,0) and (1,2,0) give a box
            // from (0,0,0) to (2,4,0).
            bounds.ext(scratchVector.scl(2f));
        }
        // pad the bounds on every side
        Vector3 inflate = new Vector3();
        bounds.getMin(inflate);
        // Padding by 6 on each side turns that box into (-6,-6,-6) to (8,10,6).
        bounds.ext(inflate.add(-6f));
        bounds.getMax(inflate);
        bounds.ext(inflate.add(6f));
    }

    public WorldObject addEntity(WorldObject e) {
        // Plain adds put attached objects at the end of their anchor's list.
        return insertEntity(e, false);
    }

    public void addModificationListener(ModificationListener object) {
        modificationListeners.add(object);
    }

    public SpriteDecal addDecal(SpriteDecal decal, boolean normal) {
        // normal picks the glow array drawn last with additive blending; otherwise the blended
        // array drawn before particles.
        Array<SpriteDecal> target = normal ? decals : blendedDecals;
        // With no arrays the decal is returned without being stored.
        if (target == null) return decal;
        target.add(decal);
        return decal;
    }

    public void addConnection(GridPos p, GridPos outside) {
        // A repeated direction for the same position is appended again, so each add needs its own
        // matching removeConnection.
        if (connections.containsKey(p)) {
            connections.get(p).add(outside);
        } else {
            LinkedList<GridPos> cc = new LinkedList<GridPos>();
            cc.add(outside);
            connections.put(p, cc);
        }
    }

    public void addValidationListener(StateListener l) {
        validationListeners.add(l);
    }

    public String getLevelName() {
        return levelName;
    }

    public LevelKey getPendingLevelKey() {
        return pendingLevelKey;
    }

    public BlockWorld getLevelData() {
        return levelData;
    }

    public String getLabel() {
        return label;
    }

    public WorldObject getSelectedEntity() {
        return selectedEntity;
    }

    public boolean getDebugLines() {
        return debugLines;
    }

    public boolean getDebugOverlay() {
        return debugOverlay;
    }

    public void setDebugOverlay(boolean debugOverlay) {
        this.debugOverlay = debugOverlay;
    }
}
