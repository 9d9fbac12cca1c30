/*
 * Makes a perspective camera follow a ball, orbiting it at a pitch angle in radians and a yaw in
 * degrees around a local up axis. Input controllers set the yaw and pitch targets, switch smooth
 * follow, and call spin or snapRotate to turn the right and up axes. updateChaseCamera runs once
 * per frame and does the rest: it eases yaw, pitch and distance toward their targets, blends the
 * old axes into the new ones after a snap, and may move the pivot onto the ball's ground face. It
 * also shortens the distance when a ray cast backward from the pivot hits a body other than the
 * ball's. getRight and getUp return the field vectors themselves, and setOrientation keeps the
 * vectors it is given, so spin and snapRotate change those same objects in place.
 */
package de.allania.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import de.allania.GameUtils;
import de.allania.block.grid.Face;
import de.allania.world.GameWorld;
import de.allania.world.ball.Ball;

public class ChaseCamera extends PerspectiveCamera {
    private Ball vehicle;
    /**
     * Local side axis of the camera frame, which spin and snapRotate rotate. It is normalized at
     * the start of each update.
     */
    private Vector3 right = new Vector3(1, 0, 0);
    private Vector3 up = new Vector3(0, 1, 0);
    /**
     * Degrees around blendedUp, applied through Matrix4.rotate in the update.
     */
    private float yaw = 0;
    /**
     * Radians added to pitchOffset. It is clamped only when smooth follow is off.
     */
    private float pitchTarget = 0;
    private boolean smoothFollow = true;
    /**
     * Set to 1 by snapRotate, then multiplied down each frame. It weights previousUp and
     * previousRight against up and right.
     */
    private float transition = 0;
    private Vector3 previousUp = new Vector3(0, 1, 0);
    private Vector3 previousRight = new Vector3(0, 1, 0);
    /**
     * Scratch vectors shared by every instance; each use overwrites them within a single call.
     */
    private static Vector3 tmpOffset = new Vector3();
    private static Vector3 tmpRight = new Vector3();
    private static Vector3 tmpUp = new Vector3();
    private static Vector3 tmpEye = new Vector3();
    private static Vector3 tmpTarget = new Vector3();
    private static Vector3 tmpLookTarget = new Vector3();
    private static Vector3 tmpPivot = new Vector3();
    private static Vector3 tmpHit = new Vector3();

    private static Vector2 tmpUV = new Vector2();

    /**
     * Up axis after blending by transition. It becomes the camera's own up vector and the axis of
     * the yaw rotation.
     */
    private Vector3 blendedUp = new Vector3();
    private boolean autoAlign = false;

    /**
     * Resting pitch in radians; the pitch clamp leaves room around it.
     */
    private float pitchOffset = 0.41233402f;
    private float distance = 2.06f;

    /**
     * Set by the ray test and never above maxDistance; distance eases toward it.
     */
    private float targetDistance = distance;
    private float maxDistance = distance;

    /**
     * Rises while the ball is over an edge and decays otherwise. It pulls the orbit angle toward a
     * fixed steep angle.
     */
    float turnBlend = 0;

    boolean paused = false;

    private Vector3 sideAxis = new Vector3();

    /**
     * Point the camera looks at. It starts from the ball's position each frame and is then lifted
     * and offset.
     */
    private Vector3 pivot = new Vector3();

    private static Matrix4 tmpRotation = new Matrix4();
    private GameWorld level;
    private boolean shaking;
    private float shakeTime = 0;
    private float shakeDirection;
    private float yawTarget;

    public ChaseCamera(Ball vehicle) {
        // Field of view of 67 degrees, with a viewport the size of the screen when the camera is
        // built.
        super(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        this.vehicle = vehicle;
        // Registers itself on the ball so other controllers can reach it through getChaseCamera().
        vehicle.setChaseCamera(this);
    }


    public void pause() {
        paused = true;
    }

    public Vector3 getBlendedUp() {
        return blendedUp;
    }

    public float getYaw() {
        return yaw;
    }

    public Vector3 getRight() {
        return right;
    }

    public Vector3 getUp() {
        return up;
    }

    public void resume() {
        // Resuming clears any shake and edge tilt, so the next frame starts from the plain pitch.
        turnBlend = 0;
        paused = false;
        shaking = false;

    }

    public void startShake() {
        shakeTime = 0;
        shaking = true;
        shakeDirection = 1;
        // Picks the turning direction of the shake at random, +1 or -1.
        if (MathUtils.randomBoolean()) shakeDirection = -1;
        pivot.cpy();
    }


    public void updateChaseCamera(float delta) {

        if (vehicle == null || paused) return;

        right.nor();


        if (shaking) {
            shakeTime += delta;

            float smooth = 0;

            // Half-cosine ramp over the first second: at shakeTime 0.5, smooth is 0.5. From then
            // on yawTarget advances by up to 45 degrees per second, but it only reaches yaw when
            // smooth follow is off.
            if (shakeTime < 1) {
                smooth = 0.5f - 0.5f * MathUtils.cos(shakeTime*MathUtils.PI);
            } else
                smooth = 1;
            yawTarget = yaw + delta * 45 * smooth * shakeDirection;
        }


        // In smooth follow, yaw and pitch target decay toward zero each frame; otherwise yaw
        // eases toward the yaw target set by input.
        if (smoothFollow) {

            float scale = GameUtils.powByFrameScale(0.86f, delta);
            yaw *= scale;
            pitchTarget *= scale;

        } else {
            // Keeps pitchOffset + pitchTarget within ±1.5507964 radians. For example, a
            // pitchTarget of 2 becomes 1.5507964 - pitchOffset.
            float maxPitch = 1.5507964f - pitchOffset;
            float minPitch = -1.5507964f - pitchOffset;

            if (pitchTarget <= minPitch) pitchTarget = minPitch;
            if (pitchTarget >= maxPitch) pitchTarget = maxPitch;

            //lerp yaw
            yaw += (yawTarget - yaw) * GameUtils.powByFrameScale(0.5f, delta);
        }


        // After snapRotate the transition starts at 1 and decays, blending the up and right axes
        // from the previous axes to the new ones.
        transition *= GameUtils.powByFrameScale(0.95f, delta);

        // blendedUp = up + transition·(previousUp − up), normalized. It equals previousUp at
        // transition 1 and up at 0.
        tmpOffset.set(previousUp).sub(up);
        tmpOffset.scl(transition);

        blendedUp.set(up).add(tmpOffset);
        blendedUp.nor();

        tmpRight.set(previousRight).sub(right);
        tmpRight.scl(transition);

        sideAxis.set(right).add(tmpRight).nor();

        float pitch = pitchOffset + pitchTarget;

        vehicle.getPosition(pivot);

        boolean overEdge = false;

        float baseH = 0f;

        // Ground alignment: newPivot is the vehicle position after face.withAxisValue, raised
        // 0.3744 along blendedUp. The pivot moves there only if the ball lies above that point by
        // more than baseH, which is 0 while rolling and −0.1 otherwise. oldPivot and newPivot are
        // both tmpEye.
        if (vehicle.getGround() != null && autoAlign) {

            if (vehicle.getState() != Ball.State.ROLLING) baseH = -0.1f;

            Face face = vehicle.getGround();

            Vector3 oldPivot = tmpEye.set(pivot);

            face.withAxisValue(oldPivot);

            Vector3 newPivot = oldPivot.add(tmpTarget.set(blendedUp).scl(0.3744f));

            tmpLookTarget.set(pivot).sub(newPivot);
            float viewH = blendedUp.dot(tmpLookTarget);

            if (viewH > baseH) {
                pivot.set(newPivot);
            } else if (viewH < -.1f && vehicle.getState()!=Ball.State.ROLLING) {
                overEdge = true;
            }


            // During a shake the pivot moves toward the face center plus 0.1 up, covering
            // shakeTime·2 of the remaining gap each frame; after half a second it sits there.
            if (shaking) {
                tmpTarget.set(blendedUp).scl(0.1f);

                if (shakeTime < 0.5f) {
                    face.getCenter().toVector(tmpPivot);
                    tmpPivot.add(tmpTarget);
                    tmpOffset.set(tmpPivot).sub(pivot).scl(shakeTime * 2);
                    pivot.add(tmpOffset);
                } else {
                    face.getCenter().toVector(pivot);
                    pivot.add(tmpTarget);
                }
            }
        }


        if (overEdge) {
            turnBlend += (1 - turnBlend) * 0.1f / GameUtils.getFrameScale();
        } else {
            turnBlend *= GameUtils.powByFrameScale(0.9f, delta);
        }

        // Blends pitch with the fixed angle 1.5079645 by turnBlend. At turnBlend 0.5 and pitch
        // 0.4, the angle is about 0.95.
        float angle = turnBlend * 1.5079645f + (1 - turnBlend) * pitch;

        // super.up is the camera's own up vector, separate from this class's up field.
        super.up.set(blendedUp);

        // Eases toward the targetDistance found by the previous frame's ray test, so obstacles are
        // seen one frame late.
        distance += (targetDistance - distance) * GameUtils.powByFrameScale(0.2f, delta);

        tmpUV.set((float) Math.cos(angle), (float) Math.sin(angle));


        // tmpRight here is the backward direction: −cos(angle)·sideAxis + sin(angle)·blendedUp,
        // then turned by yaw around blendedUp. At angle 0 it points along −sideAxis.
        tmpRight.set(sideAxis).scl(-tmpUV.x).add(tmpUp.set(blendedUp).scl(tmpUV.y));
        tmpRotation.idt();
        // Yaw around the up axis is in degrees, unlike the local pitch angle in radians.
        tmpRotation.rotate(blendedUp, this.yaw);
        tmpRight.mul(tmpRotation);


        // The pivot is raised 0.8 along blendedUp, tilted by angle around the axis formed from the
        // back direction and blendedUp.
        tmpUp.set(tmpRight).crs(blendedUp);
        pivot.add(tmpOffset.set(blendedUp).scl(.8f).rotateRad(tmpUp, angle));

        Vector3 targetPivot = tmpTarget.set(pivot).add(tmpOffset.set(tmpRight).scl(distance));
        // The ray reaches 1.2·maxDistance behind the pivot, so hits slightly beyond the camera
        // also pull it in.
        Vector3 back = tmpLookTarget.set(pivot).add(tmpOffset.set(tmpRight).scl(maxDistance*1.2f));

        position.set(targetPivot);

        if (level != null) {

//        raytest from pivot to cam position
            btCollisionObject rayResult = level.rayTest(pivot, back, tmpHit);

            // A hit on anything but the ball's own body sets the target to the hit distance minus
            // 0.1, capped at maxDistance. For example, a hit at 1.5 gives 1.4. tmpHit is changed
            // by sub.
            if (rayResult != null && rayResult != vehicle.getBody()) {
                targetDistance = tmpHit.sub(pivot).len() - 0.1f;
                if (targetDistance > maxDistance) {
                    targetDistance = maxDistance;
                }
            } else {
                targetDistance = maxDistance;
            }

        }

        // lookAt runs after position is set, and super.update then rebuilds the view and
        // projection from position, direction and up.
        lookAt(pivot);

        near = 0.1f;
        far = 200;

        super.update();
    }

    /**
     * Angle is in degrees; yaw is offset the opposite way so the view does not jump while the
     * axes rotate.
     */
    public void spin(float angle) {
        //rotate around current up axis

        Matrix4 temp = new Matrix4();
        yaw -= angle;
        temp.rotate(up, angle);
        // Only right turns, since a rotation around up leaves up unchanged.
        right.mul(temp);
    }

    /**
     * Radians are converted to degrees for Matrix4.rotate, and the current blended up and side
     * axes become the start of the blended transition.
     */
    public void snapRotate(Vector3 normal, float radians) {
        float angle = (float) (radians / Math.PI * 180);
        tmpRotation.idt();
        tmpRotation.rotate(normal, angle);

        transition = 1;
        previousUp.set(blendedUp);
        previousRight.set(sideAxis);

        // mul changes the vectors in place, so any vector handed in through setOrientation or read
        // through getRight and getUp turns as well.
        right = right.mul(tmpRotation);
        up = up.mul(tmpRotation);
    }

    public void setSmoothFollow(boolean smoothFollow) {
        this.smoothFollow = smoothFollow;
    }

    public void setYawTarget(float yawTarget) {
        this.yawTarget = yawTarget;
    }

    public void setPitchTarget(float pitchTarget) {
        this.pitchTarget = pitchTarget;
    }

    /**
     * Stores the given vectors rather than copies. transition 0 means no blending from the
     * previous axes.
     */
    public void setOrientation(Vector3 up, Vector3 right) {
        this.right = right;
        this.up = up;

        yaw = 0;
        smoothFollow = true;
        transition = 0;
    }

    public void setAutoAlign(boolean autoAlign) {
        this.autoAlign = autoAlign;
    }

    public void setCollisionWorld(GameWorld level) {
        this.level = level;
    }

}
