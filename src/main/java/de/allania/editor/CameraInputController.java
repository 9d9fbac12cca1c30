/*
 * Turns libGDX gesture callbacks into EditorCamera moves. One-finger pans either orbit and tilt
 * the camera or slide it across the GridGizmo plane, depending on the drag mode. Pinches orbit,
 * zoom and pan at once. A long press raycasts the target's block world and focuses the camera on
 * the face it hits. Every handler returns false while disabled.
 */
package de.allania.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.viewport.Viewport;
import de.allania.GameUtils;
import de.allania.block.grid.BlockWorld;
import de.allania.block.grid.Face;

abstract public class CameraInputController implements GestureDetector.GestureListener {

    private static Vector3 scratchA = new Vector3(), scratchB = new Vector3(), scratchC = new Vector3();
    private EditorCamera camera;
    private GridGizmo gizmo;
    private CountingWorld target;
    private float lastAngle;
    private float lastDistance;
    private DragMode dragMode = DragMode.Rotate;
    /**
     * Initial pointers of the pinch being tracked.
     */
    private Vector2 startA = new Vector2(), startB = new Vector2();
    private Vector2 lastCenter = new Vector2(), center = new Vector2();
    private boolean enabled = true;

    public enum DragMode {
        Move, Rotate;
    }

    public CameraInputController(EditorCamera camera, GridGizmo gizmo, Viewport viewport) {
        this.camera = camera;
        this.gizmo = gizmo;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDragMode(DragMode mode) {
        dragMode = mode;
    }

    public void setTarget(CountingWorld target) {
        this.target = target;
    }

    private void panCamera(Float deltaX, float deltaY) {
        // Degrees that one world unit spans at the orbit distance, so pixels ends up as half the
        // screen pixels per unit: at distance 6, a 67° field of view and a 1280 px width, about
        // 9.46° gives 1280 / (67 / 9.46) / 2 ≈ 90.
        float angle = (float) (Math.atan(1/ camera.distance) / Math.PI) * 180f;

        float pixels = Gdx.graphics.getWidth() / (camera.fieldOfView / angle);
        pixels /= 2f;

        Plane plane = gizmo.getPlane();

        Vector3 right = scratchA.set(camera.direction).crs(camera.up).nor();

        float ndot = camera.direction.dot(plane.normal);
        // If the view runs along the plane normal, the projection below is zero and vertical drags
        // do nothing.
        Vector3 forward = scratchB.set(camera.direction);

        // move along the grid plane rather than along the view direction
        forward.nor().add(scratchC.set(plane.normal).scl(-ndot)).nor();

        camera.translateBy(right.scl(-deltaX / pixels));
        camera.translateBy(forward.scl(deltaY / pixels));
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        if (!enabled)
            return false;

        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        if (!enabled)
            return false;

        // Without a target or camera the press is unhandled; past this check it is consumed even
        // if nothing is hit.
        if (target != null && camera != null) {
            Ray r = camera.getPickRay(x, y);
            BlockWorld v = target.getLevelData();

            if (v == null)
                return true;

            Face hit = v.raycast(r, 100);

            if (hit != null) {
                camera.focusOn(hit, true);
                ((EditorGestures) this).editor.overlayRenderer.setTarget(hit);
            }
        } else
            return false;

        return true;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        if (!enabled)
            return false;

        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        if (!enabled)
            return false;

        if (dragMode == DragMode.Rotate) {
            float uiScale = GameUtils.getUiScale();
            // 0.4° per pixel divided by the UI scale: at scale 2 a 10-pixel drag orbits by -2°.
            camera.orbit(deltaX * -1f * .4f / uiScale);
            camera.tilt(deltaY * .4f / uiScale);
            gizmo.updateGizmo(false);
        } else
            panCamera(deltaX, deltaY);

        return true;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        if (!enabled)
            return false;

        camera.setUpVector(gizmo.getPlane().getNormal(), true);

        return true;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        if (!enabled)
            return false;

        return false;
    }

    @Override
    public boolean pinch(Vector2 prev1, Vector2 prev2, Vector2 cur1, Vector2 cur2) {
        if (!enabled)
            return false;

        // libGDX passes the pinch's initial pointers first, so a match within 2 pixels means the
        // same pinch continues; otherwise only a new baseline is recorded.
        if (startA.epsilonEquals(prev1, 2f) && startB.epsilonEquals(prev2, 2f)) {
            center.set(cur2).sub(cur1);

            float angle = center.angle();
            float len = center.len();

            center.scl(.5f).add(cur1);
            lastCenter.sub(center);

            camera.orbit(angle - lastAngle);
            lastAngle = angle;

            // Spreading the fingers from 200 to 250 px apart at distance 10 gives 200 / 250 * 10 =
            // 8, which setDistance then clamps to 3..25.
            camera.setDistance(lastDistance / len * camera.distance);
            lastDistance = len;

            // Pans by the current midpoint minus the previous one.
            panCamera(-lastCenter.x, -lastCenter.y);
        } else {
            startA.set(prev1);
            startB.set(prev2);

            center.set(prev2).sub(prev1);
            lastAngle = center.angle();
            lastDistance = center.len();

            center.scl(.5f).add(prev1);
        }

        lastCenter.set(center);

        return true;
    }
}
