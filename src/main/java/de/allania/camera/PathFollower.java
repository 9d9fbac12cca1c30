/*
 * Moves a point along a list of vectors one segment at a time, each segment lasting duration
 * seconds with a cosine ease. Non-rotating followers interpolate in a straight line; rotating ones
 * turn the start vector about an axis toward the end vector. setPath starts playback, update
 * advances it and carries leftover time into the next segment, and getPosition returns the
 * internal vector that every update overwrites. In rotating mode normals and the alternate path
 * are indexed like the path, so they must be set before setPath and hold as many entries.
 */
package de.allania.camera;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import de.allania.GameUtils;

import java.util.LinkedList;

public class PathFollower {

    private LinkedList<Vector3> path;
    private LinkedList<Vector3> normals;
    /**
     * Rotation in degrees for the current segment in rotating mode; when it is below 0.01 or NaN,
     * update holds the start point.
     */
    private float turnAngle;

    private boolean useAltPath;
    private LinkedList<Vector3> altPath;

    /**
     * After advanceSegment runs, this is the index of the current segment's end point, which is
     * also where the next segment starts.
     */
    private int index = 0;
    private Vector3 startPoint = new Vector3();
    private Vector3 endPoint = new Vector3();
    private Vector3 segment = new Vector3();
    private Vector3 scratch = new Vector3();
    private Vector3 position = new Vector3();
    private boolean running = false;
    private float elapsed = 0f;
    private float duration = 3f;
    private float holdTime = 0.8f;
    private boolean easeIn = true;
    private Vector3 rotationAxis = new Vector3(1f, 1f, 1f);
    private boolean rotating;

    // advance to the next segment in the path.
    private boolean advanceSegment() {
        if (path == null) {
            return false;
        }

        // A path needs at least two points; with fewer, setPath leaves the follower stopped.
        if (index + 1 >= path.size()) {
            return false;
        }

        startPoint.set(path.get(index));
        endPoint.set(path.get(index + 1));
        segment.set(endPoint).sub(startPoint);

        if (rotating) {
            // angle between the points in degrees
            turnAngle = startPoint.epsilonEquals(endPoint, 0.001f) ? 0
                    : (GameUtils.angleBetween(startPoint, endPoint) * MathUtils.radiansToDegrees);

            if (turnAngle < 160f) {
                // When the alternate path changes over this segment, the axis becomes the bisector
                // of both points and the turn is forced to a half turn.
                boolean changeAxis = altPath != null && useAltPath
                        && !altPath.get(index).epsilonEquals(altPath.get(index + 1), 0.001f);

                if (changeAxis) {
                    rotationAxis.set(startPoint).add(endPoint).nor();
                    turnAngle = 180f;
                } else {
                    // The cross product is perpendicular to both points, so rotating about it
                    // carries startPoint toward endPoint.
                    rotationAxis.set(startPoint).crs(endPoint).nor();
                }
            } else {

                // nearly opposite points: use the supplied normal as rotation axis.
                rotationAxis.set(normals.get(index));
            }
            rotationAxis.nor();
        }
        index++;

        return true;
    }

    public PathFollower(boolean rotating) {
        this.rotating = rotating;
    }

    public Vector3 getPosition() {
        return position;
    }

    public boolean isRunning() {
        return running;
    }

    public void setAltPath(boolean useAltPath, LinkedList<Vector3> altPath) {
        this.useAltPath = useAltPath;
        this.altPath = altPath;
    }

    public void setDuration(float seconds) {
        this.duration = seconds;
    }

    public void setPath(LinkedList<Vector3> path) {
        this.path = path;
        index = 0;
        elapsed = 0f;
        running = advanceSegment();
    }

    public void setNormals(LinkedList<Vector3> normals) {
        this.normals = normals;
    }

    public void update(float dt) {
        if (!running) {
            return;
        }

        elapsed += dt;
        float t;

        if (easeIn) {
            t = elapsed / duration;
            // Time past the segment end carries into the next segment. With duration 4 and elapsed
            // 4.5, the next segment starts at t = 0.125. On the last segment t is clamped to 1 so
            // the point ends on endPoint.
            if (t >= 1f) {

                // setup next iteration
                float spill = elapsed - duration;

                elapsed = 0f;
                running = advanceSegment();

                if (running) {
                    update(spill);
                    return;
                }

                t = 1f;
            }

            // This is a cosine ease from 0 to 1 with slow ends: t = 0.25 gives about 0.146 and t =
            // 0.5 gives 0.5.
            float eased = (-MathUtils.cos(MathUtils.PI * t) * 0.5f) + 0.5f;

            if (rotating) {
                if (!(turnAngle < 0.01f) && !Float.isNaN(turnAngle)) {
                    position.set(startPoint)
                            .rotate(rotationAxis, turnAngle * eased);
                } else {
                    position.set(startPoint);
                }

                // In the last 30 percent the rotated point is pulled linearly onto endPoint: at t
                // = 0.85 half the gap is closed, and at t = 1 the position equals endPoint.
                if (t > 0.7f) {
                    scratch.set(endPoint)
                        .sub(position)
                        .scl((t - 0.7f) * (1f / 0.3f));
                    position.add(scratch);
                }
            } else {
                position.set(startPoint).add(scratch.set(segment).scl(eased));
            }

        } else {
            if (elapsed > holdTime) {
                float spill = elapsed - holdTime;
                elapsed = 0f;
                easeIn = true;
                update(spill);
            }
        }
    }
}
