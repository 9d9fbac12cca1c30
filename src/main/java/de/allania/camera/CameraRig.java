package de.allania.camera;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;

import de.allania.block.grid.GridPos;
import de.allania.world.AttachedObject;
import de.allania.world.GameWorld;
import de.allania.world.bounce.BallRespawn;
import de.allania.world.bounce.FinishObject;
import de.allania.world.pickup.CoinPickup;
import de.allania.world.pickup.KeyPickup;

import java.util.LinkedList;

/**
 * Builds a camera fly-through over a world's finish, keys, uncollected coins and respawn point,
 * and drives a PerspectiveCamera along it.
 */
public class CameraRig {

    private static Vector3 tmpPosition = new Vector3();
    private static Vector3 tmpUp = new Vector3();
    private static Vector3 tmpSide = new Vector3();

    /**
     * These four lists are kept index-aligned with nodes by addNode; buildPath later prepends one
     * extra entry to all but nodes.
     */
    private LinkedList<Vector3> positions;
    private LinkedList<Vector3> normals;
    private LinkedList<Vector3> directions;
    private LinkedList<Vector3> offsets;
    private LinkedList<AttachedObject> nodes;

    private PathFollower lookAtFollower = new PathFollower(false);
    private PathFollower positionFollower = new PathFollower(false);
    private PathFollower upFollower = new PathFollower(true);
    private PathFollower sideFollower = new PathFollower(true);
    private PathFollower fovFollower = new PathFollower(false);
    private boolean playing = false;
    private Vector3 defaultUp = new Vector3(0, 1, 0);
    private Vector3 offset = new Vector3();
    private float defaultFov = 67f;

    /**
     * Per node, x and y are the distances along the up and side directions in update, and z is the
     * field of view in degrees.
     */
    private Vector3 defaultOffset = new Vector3(1, -2.4f, defaultFov);
    private PerspectiveCamera camera;
    private CompletionListener listener;

    public void buildPath(GameWorld world) {
        positions = new LinkedList<>();
        normals = new LinkedList<>();
        directions = new LinkedList<>();
        nodes = new LinkedList<>();
        offsets = new LinkedList<>();

        // Without a finish no nodes are added, so the lists stay empty and buildPath returns
        // before the fly-in point is prepended.
        AttachedObject finish = world.getComponent(FinishObject.class);
        if (finish != null) {
            addNode(finish);

            // start with every key, then add the coins not yet collected
            LinkedList<AttachedObject> uncoveredNodes = new LinkedList<>(
                    world.getComponentsOfType(KeyPickup.class));

            for (Object coin : world.getComponentsOfType(CoinPickup.class)) {
                if (!((CoinPickup) coin).isCollected()) {

                    uncoveredNodes.add((AttachedObject) coin);
                }
            }

            while (!uncoveredNodes.isEmpty()) {
                Vector3 lastPosition = positions.getLast();
                Vector3 lastNormal = normals.getLast();

                AttachedObject next = null;
                if (uncoveredNodes.size() == 1) {
                    next = uncoveredNodes.iterator().next();
                } else {
                    // Each pick is greedy: score is the distance from the last camera position
                    // minus three times the dot product of the candidate's normal and the last
                    // normal, and the lowest score wins.
                    float bestScore = 0;
                    for (AttachedObject node : uncoveredNodes) {
                        node.getOffsetPosition(tmpPosition);
                        float distanceScore = tmpPosition.sub(lastPosition).len();
                        GridPos pos = node.getAnchor().getNormal();
                        float sideScore = distanceScore - 3f * pos.toVector(tmpPosition).dot(lastNormal);

                        if (next == null || sideScore < bestScore) {
                            bestScore = sideScore;
                            next = node;
                        }
                    }
                }

                addNode(next);
                uncoveredNodes.remove(next);
            }

            AttachedObject respawn = world.getComponent(BallRespawn.class);
            if (respawn != null) {
                // A new vector is created here because toVector writes into its argument, and
                // defaultUp must not share tmpPosition.
                defaultUp.set(respawn.getAnchor().getNormal().toVector(new Vector3()));

                addNode(respawn);
            }

        }

        // Setup the direction for every interpolation point.

        Vector3 src = new Vector3();
        Vector3 dst = new Vector3();
        // For each pair of consecutive nodes, the next node's position is projected onto the
        // current node's anchor and the difference becomes the direction; differences of 0.15 or
        // less keep the direction from addNode.
        for (int i = 0; i < nodes.size() - 1; i++) {
            AttachedObject start = nodes.get(i);

            nodes.get(i + 1).getPosition(src);
            start.getAnchor().withAxisValue(src);
            start.getPosition(dst);

            Vector3 direction = src.sub(dst);
            if (direction.len() > 0.15f) {
                direction.nor();
                directions.get(i).set(direction);
            }
        }

        // An empty path would make getFirst throw below.
        if (positions.isEmpty() || normals.isEmpty() || directions.isEmpty()) {
            return;
        }

        // reuse first point to fly in from a distance

        Vector3 firstCenter = positions.getFirst();
        Vector3 firstNormal = normals.getFirst();
        Vector3 firstDirection = directions.getFirst();

        // Copies keep the prepended fly-in point independent of the first node's vectors.
        firstCenter = firstCenter.cpy();
        firstNormal = firstNormal.cpy();
        firstDirection = firstDirection.cpy();

        // Example: with direction (0,1,0) and normal (0,0,1), the start moves by (0,-20,10) from the
        // first node.
        firstCenter
            .add(tmpPosition.set(firstDirection).scl(-20f))
            .add(tmpPosition.set(firstNormal).scl(10f));

        positions.add(0, firstCenter);
        directions.add(0, firstDirection);
        normals.add(0, firstNormal);

        // A z of 100 starts the flight with a 100 degree field of view, which the fov follower
        // eases down to the node's value.
        offsets.add(0, new Vector3(
                defaultOffset.x,
                defaultOffset.y,
                100));
    }

    /**
     * All five followers share a 4 second segment duration, so they stay on the same segment
     * index.
     */
    public CameraRig(CompletionListener listener) {
        camera = new PerspectiveCamera();
        camera.position.set(5, 5, 5);
        camera.up.set(0, 1, 0);
        camera.fieldOfView = defaultFov;
        camera.near = 0.1f;
        camera.far = 200;

        this.listener = listener;

        lookAtFollower.setDuration(4f);
        positionFollower.setDuration(4f);
        upFollower.setDuration(4f);
        sideFollower.setDuration(4f);
        fovFollower.setDuration(4f);
    }

    /**
     * Appends one entry to every parallel list, keeping them aligned by index.
     */
    private void addNode(AttachedObject node) {
        nodes.add(node);

        positions.add(node.getOffsetPosition(new Vector3()));
        normals.add(node.getAnchor().getNormal().toVector(new Vector3()));
        directions.add(node.getDirection(new Vector3()));

        if (node instanceof BallRespawn) {
            // fixed viewing angle (radians) at the respawn point
            Vector3 ofs = new Vector3(
                    (float) Math.sin(0.41233402f),
                    -(float) Math.cos(0.41233402f),
                    0);
            ofs.scl(2.06f);
            ofs.z = defaultFov;

            offsets.add(ofs);
        } else {
            // All other nodes share the same defaultOffset instance, so changing it changes every
            // one of them.
            offsets.add(defaultOffset);
        }
    }

    public PerspectiveCamera getCamera() {
        return camera;
    }

    /**
     * Call after buildPath; setPath reads the lists as they are at this moment.
     */
    public void start() {
        upFollower.setNormals(directions);
        sideFollower.setNormals(normals);

        lookAtFollower.setPath(positions);
        positionFollower.setPath(positions);
        upFollower.setPath(normals);
        sideFollower.setPath(directions);
        fovFollower.setPath(offsets);

        sideFollower.setAltPath(true, normals);

        // These head starts push the up, side and look-at followers ahead of the position follower,
        // so the camera turns before it arrives.
        upFollower.update(0.6f);
        sideFollower.update(0.3f);
        lookAtFollower.update(1.5f);

        playing = true;
    }

    /**
     * Playback ends when positionFollower finishes, and the listener is notified exactly once.
     */
    public void update(float dt) {
        if (playing) {
            lookAtFollower.update(dt);
            positionFollower.update(dt);
            upFollower.update(dt);
            sideFollower.update(dt);
            fovFollower.update(dt);

            tmpPosition.set(positionFollower.getPosition());
            tmpUp.set(upFollower.getPosition());
            tmpUp.nor();
            tmpSide.set(sideFollower.getPosition());
            tmpSide.nor();

            offset.set(fovFollower.getPosition());
            camera.up.set(tmpUp);
            // scl changes tmpUp and tmpSide in place, which is fine only because camera.up
            // was already copied from tmpUp.
            camera.position.set(tmpPosition)
                    .add(tmpUp.scl(offset.x))
                    .add(tmpSide.scl(offset.y));

            camera.fieldOfView = offset.z;

            camera.lookAt(lookAtFollower.getPosition());
            camera.update();

            if (!positionFollower.isRunning()) {
                playing = false;
                listener.onComplete();
            }
        }
    }

    /**
     * Notifies the listener only if playback was still running, so there is no double callback
     * after natural completion.
     */
    public void stop() {
        if (playing) {
            playing = false;
            listener.onComplete();
        }
    }
}
