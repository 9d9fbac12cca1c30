/*
 * Draws a fading line grid and a highlighted square for the current cell on the plane facing the
 * world axis nearest a tilted view direction. Touches on that plane become grid cells sent to
 * PickListeners. updateGizmo recomputes axis and opacity from the camera, then calls
 * rebuildTransform to place the transform and pick plane at the cell when the axis changes or when
 * forced. EditorCamera drives it through setGridCell, setAxis and updateGizmo.
 */
package de.allania.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import de.allania.GameUtils;
import de.allania.block.grid.Cell;
import de.allania.block.grid.Direction;
import de.allania.block.grid.GridPos;

import java.util.LinkedList;

/**
 * Editing grid aligned to the axis nearest the camera view, reporting picked grid cells to listeners.
 */
public class GridGizmo {
    private static Vector3 scratchP = new Vector3(), scratchQ = new Vector3();

    private Matrix4 transform = new Matrix4();
    private EditorCamera camera;
    private Direction axis;
    private Direction lastAxis;
    private GridPos gridCell = new GridPos(0, 0, 0);
    /**
     * Set by render from the camera distance; it stays 0 until the first render, so earlier
     * touches away from the plane center are all rejected.
     */
    private float pickRadius;
    private Vector3 right = new Vector3(), forward = new Vector3();
    private Plane plane;
    private LinkedList<PickListener> listeners = new LinkedList<PickListener>();
    private boolean visible = true;
    float opacity = 1f;
    private Color activeColor = new Color(Color.GREEN);
    private Color gridColor = new Color(Color.WHITE);
    private Vector3 planeCenter = new Vector3();

    public GridGizmo(EditorCamera camera) {
        this.camera = camera;
        updateGizmo(false);
    }

    public void render(ShapeRenderer shapeRenderer) {
        if (!visible)
            return;

        Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl20.glEnable(GL20.GL_BLEND);

        // At 67° and distance 6, tan(33.5°) ≈ 0.662, so gridLength = round(0.662) * 2 + 1 = 3; at
        // distance 25 it is 7. gridLength is always odd, so lines fall on odd coordinates.
        pickRadius = Math.abs((float) Math.tan(Math.toRadians(camera.fieldOfView / 2f)) * camera.distance / 6f);
        int gridLength = Math.round(pickRadius) * 2 + 1;

        shapeRenderer.setTransformMatrix(transform);
        Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl20.glLineWidth(GameUtils.getUiScale() * 2f);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

        Color gridColorTransparent = new Color(gridColor);
        Color gridColorResolved = new Color(gridColor);

        gridColorTransparent.a = 0;
        float gridStep = 1f / gridLength;
        for (int i = -gridLength; i <= gridLength; i += 2) {
            // Alpha drops with distance from the center: i = ±1 with gridLength 3 gives 0.4 times
            // opacity, and the outermost lines are invisible.
            gridColorResolved.a = opacity * (1f - Math.abs(gridStep * i)) * .6f;

            shapeRenderer.line(-gridLength, 0, i, 0, 0, i, gridColorTransparent, gridColorResolved);
            shapeRenderer.line(0, 0, i, gridLength, 0, i, gridColorResolved, gridColorTransparent);

            shapeRenderer.line(i, 0, -gridLength, i, 0, 0, gridColorTransparent, gridColorResolved);
            shapeRenderer.line(i, 0, 0, i, 0, gridLength, gridColorResolved, gridColorTransparent);
        }

        shapeRenderer.end();
        // Depth test is off for the cell marker so it stays visible through geometry.
        Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST);
        Gdx.gl20.glLineWidth(GameUtils.getUiScale() * 5f);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        gridColorResolved.set(activeColor);
        gridColorResolved.a = opacity * 2;
        if (gridColorResolved.a > 1)
            gridColorResolved.a = 1;

        gridColorTransparent.set(activeColor);
        gridColorTransparent.a = opacity * .2f;

        // In Filled mode ShapeRenderer draws GL triangles, so each addQuad below is one triangle.
        // Each one runs from a corner of the -1..1 square toward an edge midpoint, opaque at the
        // corner and faded at the midpoint, some flat and some dipping to y = -0.1.
        ImmediateModeRenderer r = shapeRenderer.getRenderer();

        addQuad(r, -1f, 0f, 1f, -.9f, 0f, .9f, 0f, 0f, 1f, gridColorResolved, gridColorTransparent);
        addQuad(r, 1f, 0f, 1f, .9f, 0f, .9f, 0f, 0f, 1f, gridColorResolved, gridColorTransparent);
        addQuad(r, -1f, 0f, 1f, -1f, -.1f, 1f, 0f, 0f, 1f, gridColorResolved, gridColorTransparent);
        addQuad(r, 1f, 0f, 1f, 1f, -.1f, 1f, 0f, 0f, 1f, gridColorResolved, gridColorTransparent);

        addQuad(r, -1f, 0f, -1f, -.9f, 0f, -.9f, 0f, 0f, -1f, gridColorResolved, gridColorTransparent);
        addQuad(r, 1f, 0f, -1f, .9f, 0f, -.9f, 0f, 0f, -1f, gridColorResolved, gridColorTransparent);
        addQuad(r, -1f, 0f, -1f, -1f, -.1f, -1f, 0f, 0f, -1f, gridColorResolved, gridColorTransparent);
        addQuad(r, 1f, 0f, -1f, 1f, -.1f, -1f, 0f, 0f, -1f, gridColorResolved, gridColorTransparent);

        addQuad(r, 1f, 0f, -1f, .9f, 0f, -.9f, 1f, 0f, 0f, gridColorResolved, gridColorTransparent);
        addQuad(r, 1f, 0f, 1f, .9f, 0f, .9f, 1f, 0f, 0f, gridColorResolved, gridColorTransparent);
        addQuad(r, 1f, 0f, -1f, 1f, -.1f, -1f, 1f, 0f, 0f, gridColorResolved, gridColorTransparent);
        addQuad(r, 1f, 0f, 1f, 1f, -.1f, 1f, 1f, 0f, 0f, gridColorResolved, gridColorTransparent);

        addQuad(r, -1f, 0f, -1f, -.9f, 0f, -.9f, -1f, 0f, 0f, gridColorResolved, gridColorTransparent);
        addQuad(r, -1f, 0f, 1f, -.9f, 0f, .9f, -1f, 0f, 0f, gridColorResolved, gridColorTransparent);
        addQuad(r, -1f, 0f, -1f, -1f, -.1f, -1f, -1f, 0f, 0f, gridColorResolved, gridColorTransparent);
        addQuad(r, -1f, 0f, 1f, -1f, -.1f, 1f, -1f, 0f, 0f, gridColorResolved, gridColorTransparent);

        gridColorTransparent.set(activeColor);
        gridColorTransparent.a = 0;

        shapeRenderer.end();
    }

    public void setGridCell(GridPos pos) {
        gridCell.x = pos.x;
        gridCell.y = pos.y;
        gridCell.z = pos.z;
        updateGizmo(true);
    }

    /**
     * Emits one triangle, with color a on the first two vertices and b on the third.
     */
    private void addQuad(ImmediateModeRenderer r, float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, Color a, Color b) {
        float afb = a.toFloatBits(), bfb = b.toFloatBits();

        r.color(afb);
        r.vertex(ax, ay, az);
        r.color(afb);
        r.vertex(bx, by, bz);
        r.color(bfb);
        r.vertex(cx, cy, cz);
    }

    private void rebuildTransform() {
        Vector3 gizmoAxis = axis.getVector();

        transform.idt();
        if (gridCell != null) {
            gridCell.toVector(scratchP);
            scratchP.scl(2f);
        }
        transform.translate(scratchP);
        // The grid sits one axis vector off the cell center: with axis (0, 1, 0) and cell (1, 0,
        // 2), the plane is y = 1 through (2, 1, 4).
        transform.translate(gizmoAxis);
        transform.mul(Cell.getFaceTransform(axis.getIndex()));

        planeCenter.set(scratchP).add(gizmoAxis);
        plane = new Plane(gizmoAxis, scratchP.add(gizmoAxis));
    }

    public void addListener(PickListener listener) {
        if (listener == null)
            return;
        listeners.add(listener);
    }

    /**
     * The plane the grid currently lies in; touches are picked against it.
     */
    public Plane getPlane() {
        return plane;
    }

    public void handleTouch(float x, float y) {
        if (plane == null)
            return;

        Ray r = camera.getPickRay(x, y);
        Vector3 hit = new Vector3(0, 0, 1);

        if (Intersector.intersectRayPlane(r, plane, hit)) {
            Vector3 local = new Vector3(hit);
            Vector3 snap = new Vector3(local);

            // Hits more than 3.2 pick radii from the plane center are ignored.
            if (local.sub(planeCenter).len() > pickRadius * 3.2f)
                return;

            snap.sub(axis.getVector());
            // Removing the axis offset and rounding over 2 inverts rebuildTransform: hit (3.2, 1,
            // -1.1) with axis (0, 1, 0) gives (1.6, 0, -0.55), which rounds to cell (2, 0, -1).
            snap.x = Math.round(snap.x / 2f);
            snap.y = Math.round(snap.y / 2f);
            snap.z = Math.round(snap.z / 2f);

            GridPos pos = new GridPos((int) snap.x, (int) snap.y, (int) snap.z);

            // Every listener is called in insertion order, and its boolean result is ignored.
            for (PickListener listener : listeners)
                listener.onPick(pos);
        }
    }

    public void setAxis(Vector3 axisIn) {
        // The axis set here lasts only until the next updateGizmo, which picks it again from the
        // view direction.
        axis = Direction.nearest(new Vector3(axisIn));
        rebuildTransform();
    }

    public void setColor(Color color) {
        activeColor.set(color);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void updateGizmo(boolean forceUpdate) {
        right = right.set(camera.direction).crs(camera.up);
        // forward is the view direction turned 30° about the horizontal axis and reversed, so the
        // chosen axis is the one facing the camera.
        forward.set(camera.direction).rotate(right, -30f);
        forward.scl(-1f);

        axis = Direction.nearest(forward);

        float planeFactor = 1f;

        // fade the grid out as the camera target moves away from its plane
        if (plane != null) {
            // right is reused to hold the camera target, so after this call it no longer holds the
            // horizontal axis.
            camera.getTarget(right);

            // Plane.distance is signed, so a target behind the plane keeps full opacity; at 1.5 in
            // front the factor is 0.5.
            float distanceToPlane = plane.distance(right);
            if (distanceToPlane > 2)
                planeFactor = 0;
            else if (distanceToPlane > 1)
                planeFactor = 1f - (distanceToPlane - 1);
        }

        // Opacity ramps from 0 at a dot of 0.7 to 1 at 0.9; a dot of 0.8 gives 0.5 before the
        // plane factor.
        opacity = (Math.abs(scratchQ.set(axis.getVector()).dot(forward)) - .7f) * 5f * planeFactor;
        if (opacity < 0)
            opacity = 0;
        if (opacity > 1)
            opacity = 1;

        if (!axis.equals(lastAxis) || forceUpdate)
            rebuildTransform();
        lastAxis = axis;
    }
}
