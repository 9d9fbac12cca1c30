/*
 * Orbits a perspective camera around a target point whose grid cell, found by rounding the target
 * coordinates over 2, is pushed to a GridGizmo. Moves of the target and turns of the up vector can
 * be instant or eased over time. animateTo and setUpVector only start an animation, and tick must
 * be called every frame to advance it. While the up vector animates, orbit input is ignored, and
 * while the target moves, the gizmo is not told of intermediate cells.
 */
package de.allania.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import de.allania.GameUtils;
import de.allania.block.grid.Face;
import de.allania.block.grid.GridPos;

public class EditorCamera extends PerspectiveCamera {
    private static Vector3 scratch = new Vector3();

    private GridGizmo gizmo;
    float distance = 6;
    private Vector3 target = new Vector3(0, 0, 0);
    Vector3 scratchDelta = new Vector3(), scratchTween = new Vector3(), scratchUp = new Vector3();
    float moveProgress = 0;
    boolean moving = false;
    Vector3 moveGoal = new Vector3(0, 0, 0), moveFrom = new Vector3(0, 0, 0);
    float rotateProgress = 0;
    boolean rotating = false;
    Vector3 upGoal = new Vector3(0, 0, 0), upStart = new Vector3(0, 0, 0), currentUp = new Vector3(0, 1, 0);
    private float animationSpeed;
    private float rotateSpeed;
    private GridPos cell = new GridPos(0, 0, 0);

    private void updateCell(Vector3 position, boolean force) {
        // Cells are 2 units wide: position (3.1, -0.9, 5) rounds to cell (2, 0, 3). cell is
        // updated in place, so the instance returned by getCell stays live.
        GridPos newCell = new GridPos(Math.round(position.x / 2f), Math.round(position.y / 2), Math.round(position.z / 2));

        if (!newCell.equals(cell)) {
            cell.x = newCell.x;
            cell.y = newCell.y;
            cell.z = newCell.z;
            if (gizmo != null && (force || !moving))
                gizmo.setGridCell(cell);
        }
    }

    public void setUpVector(Vector3 upVector, boolean animate) {
        // currentUp takes the goal at once, so orbits use the final axis; any running rotation
        // stops, and an animated change starts from the current up.
        if (currentUp.epsilonEquals(upVector, 0.01f))
            return;

        rotating = false;
        currentUp.set(upVector);

        if (animate) {
            upStart.set(up);
            upGoal.set(upVector);
            rotateProgress = 0;
            rotating = true;
            // The rotation lasts 1.2 seconds of tick time.
            rotateSpeed = 1f / 1.2f;
        } else
            up.set(upVector);

        update();

        if (gizmo != null)
            gizmo.setAxis(upVector);
    }

    public EditorCamera() {
        super(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        near = .05f;
        far = 300f;

        up.set(0, 1, 0);
        position.set(-distance, 0, 0);
        lookAt(target);
        update();

        tilt(45f);
        orbit(-25f);
    }

    public GridPos getCell() {
        return cell;
    }

    public void getTarget(Vector3 vIn) {
        vIn.set(target);
    }

    public void animateTo(Vector3 target, float duration) {
        // Forced so the gizmo jumps to the goal cell now, since intermediate cells during the move
        // are not sent.
        updateCell(target, true);
        moveFrom.set(this.target);
        moveGoal.set(target);
        moveProgress = 0;
        moving = true;
        animationSpeed = 1f / duration;
    }

    public void focusOn(Face face, boolean animate) {
        face.getCell().getPosition().toVector(scratchDelta);
        // Cell coordinates times 2 give world coordinates; animateTo copies this vector before it
        // is reused for the normal below.
        scratchDelta.scl(2f);

        if (animate) {
            animateTo(scratchDelta, 1.2f);
        } else
            moveTo(scratchDelta);

        face.getNormal().toVector(scratchDelta);
        setUpVector(scratchDelta, animate);

        update();
    }

    public void orbit(float angle) {
        if (rotating)
            return;

        rotateAround(target, currentUp, angle);
        update();
    }

    public void tilt(float angle) {
        rotateAround(target, scratch.set(up).crs(direction).nor(), angle);
        update();
    }

    public void setGizmo(GridGizmo gizmo) {
        this.gizmo = gizmo;
    }

    public void setDistance(float distance) {
        if (distance < 3)
            distance = 3;
        if (distance > 25)
            distance = 25;

        if (this.distance == distance)
            return;

        this.distance = distance;

        // scratchDelta points from the target to the camera with the new length, and the camera
        // moves by the difference, keeping target and direction. A camera at (0, 0, 10) around the
        // origin given setDistance(2) clamps to 3 and moves by (0, 0, -7).
        scratchDelta.set(position).sub(target).nor().scl(distance);

        scratchTween.set(target).add(scratchDelta).sub(position);
        super.translate(scratchTween);
        update();
    }

    public void setPositionImmediate(Vector3 vector3) {
        super.translate(scratch.set(vector3).sub(position));
        distance = scratch.set(vector3).sub(target).len();
        up.set(currentUp);
        lookAt(target);
        update();
    }

    public void moveTo(Vector3 vector3) {
        // The camera shifts by the same offset as the target, so view direction and distance are
        // kept.
        super.translate(scratch.set(vector3).sub(target));
        target.set(vector3);
        updateCell(target, false);
    }

    public void tick(float delta) {
        if (moving) {
            moveProgress += animationSpeed * delta;

            Vector3 renderTarget;

            if (moveProgress < 1f) {
                // The cosine ease maps progress 0.25 to about 0.146 and 0.5 to 0.5.
                float mp = moveProgress;
                // ease in/out
                mp = (float) Math.cos(mp * Math.PI) * -.5f + .5f;

                scratchDelta.set(moveGoal).sub(moveFrom);
                renderTarget = scratchTween.set(moveFrom).add(scratchDelta.scl(mp));
            } else {
                // moving is cleared before the final moveTo so that updateCell notifies the gizmo
                // of the goal cell.
                moving = false;
                renderTarget = moveGoal;
            }

            moveTo(renderTarget);
        }
        if (rotating) {
            rotateProgress += delta * rotateSpeed;

            if (rotateProgress < 1f) {
                float mp = rotateProgress;
                mp = (float) Math.cos(mp * Math.PI) * -.5f + .5f;

                // up rotates about upStart × upGoal by the eased share of the angle between them.
                float angle = GameUtils.angleBetween(upStart, upGoal) * MathUtils.radiansToDegrees;
                scratchDelta.set(upStart).crs(upGoal).nor();
                if (angle != 180) {
                    up.set(scratchUp.set(upStart).rotate(scratchDelta, angle * mp).nor());
                } else {
                    // opposite vectors have no rotation axis, interpolate linearly instead
                    scratchDelta.set(upGoal).sub(upStart);
                    up.set(scratchTween.set(upStart).add(scratchDelta.scl(mp)).nor());
                }
            } else {
                rotating = false;
                up.set(upGoal);
            }

            if (gizmo != null)
                gizmo.updateGizmo(false);
        }
    }

    public void translateBy(Vector3 delta) {
        super.translate(delta);
        target.add(delta);
        updateCell(target, false);
    }
}
