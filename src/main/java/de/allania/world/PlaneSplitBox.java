/*
 * Region split by a plane that tracks which side each contained object is on and reports side
 * changes. update classifies each object in the region with reporting on. onEnter records the
 * first side silently, and onLeave reports a last change and then forgets the object. Subclasses
 * override onFrontCrossed and onBackCrossed, since the base versions throw a NullPointerException.
 */
package de.allania.world;

import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;

import java.util.HashMap;
import java.util.Map;

public class PlaneSplitBox extends Region implements Updatable {
    private Map<PhysicsObject, Plane.PlaneSide> sides;
    private Plane plane;
    private Vector3 tmpPoint = new Vector3();
    protected float epsilon = 0;


    private void classify(PhysicsObject po, boolean report) {
        po.getPosition(tmpPoint);
        float dst = plane.distance(tmpPoint);
        Plane.PlaneSide planeSide;
        // Distances within epsilon of the plane count as OnPlane; with epsilon 0 only an exact
        // zero does.
        if (dst > epsilon) {
            planeSide = Plane.PlaneSide.Front;
        } else if (dst < -epsilon) {
            planeSide = Plane.PlaneSide.Back;
        } else {
            planeSide = Plane.PlaneSide.OnPlane;
        }
        // A side seen for the first time is stored without any report.
        Plane.PlaneSide lastSide = sides.get(po);
        if (lastSide == null) {
            sides.put(po, planeSide);
            return;
        }
        if (planeSide != lastSide) {
            // Any move toward the front (Back to OnPlane, Back to Front, OnPlane to Front) reports
            // Front, and the mirror moves report Back. The stored side then becomes Front or Back,
            // never OnPlane.
            if (lastSide == Plane.PlaneSide.OnPlane && planeSide == Plane.PlaneSide.Front
                || lastSide == Plane.PlaneSide.Back && planeSide == Plane.PlaneSide.Front
                || lastSide == Plane.PlaneSide.Back && planeSide == Plane.PlaneSide.OnPlane
            ) {
                updateSide(po, Plane.PlaneSide.Front, report);
            } else if (lastSide == Plane.PlaneSide.Front && planeSide == Plane.PlaneSide.OnPlane ||
                lastSide == Plane.PlaneSide.OnPlane && planeSide == Plane.PlaneSide.Back ||
                lastSide == Plane.PlaneSide.Front && planeSide == Plane.PlaneSide.Back) {
                updateSide(po, Plane.PlaneSide.Back, report);

            }
        }
    }

    public PlaneSplitBox(Vector3 bbMin, Vector3 bbMax, Plane plane, Vector3 insideA, Vector3 insideB) {
        super(bbMin, bbMax);
        sides = new HashMap<PhysicsObject, Plane.PlaneSide>();
        this.plane = plane;
    }

    /**
     * The side is stored whether or not it is reported, so a silent classification still sets the
     * reference for the next comparison.
     */
    private void updateSide(PhysicsObject po, Plane.PlaneSide side, boolean report) {
        if (report) {
            if (side == Plane.PlaneSide.Front) {
                onFrontCrossed(po);
            } else if (side == Plane.PlaneSide.Back) {
                onBackCrossed(po);
            }
        }
        sides.put(po, side);
    }

    @Override
    public void update(float v) {
        for (PhysicsObject po : getObjects()) {
            classify(po, true);
        }
    }

    @Override
    public void onEnter(PhysicsObject object) {
        classify(object, false);
    }

    @Override
    public void onLeave(PhysicsObject object) {
        classify(object, true);
        // Removed after the last classification so a later entry starts with no recorded side.
        sides.remove(object);
    }

    protected void onBackCrossed(PhysicsObject object) {
        throw null;
    }

    protected void onFrontCrossed(PhysicsObject object) {
        throw null;
    }
}
