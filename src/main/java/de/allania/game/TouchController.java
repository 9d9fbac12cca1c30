/*
 * Turns touch gestures into ball and camera control. A pan locks into a vertical mode, which rolls
 * the ball by torque or force, or a horizontal mode, which moves the camera yaw target. When the
 * pan switches direction or ends, the camera settles back and may snap to a quarter or half turn.
 * Horizontal flings snap the camera by 90 degrees, vertical flings add torque, and a pinch aims
 * the camera directly. Drag and fling vectors are divided by the shorter screen side and the
 * density and scaled by sensitivity. They then pass through an adaptive matrix whose two angles
 * are learned from swipe directions and can be saved to the game properties.
 */
package de.allania.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;
import app.input.GestureHandler;
import app.util.ValueUtil;
import de.allania.GameUtils;
import de.allania.game.properties.GameProperties;
import de.allania.game.properties.JProperties;
import de.allania.world.ball.Ball;

public class TouchController implements GestureHandler {

    private Ball vehicle;
    private ChaseCamera camera;
    private boolean enabled;
    private long lastTapTime;

    /**
     * Normalized pan position where the mode was last chosen. Movement since then decides whether
     * a pan has changed direction.
     */
    private Vector2 lastPan = new Vector2();
    private Vector2 panPosition = new Vector2();
    private Vector2 dragDelta = new Vector2();
    private Vector2 previousDrag = new Vector2();
    private Vector2 panOffset = new Vector2();
    private Vector2 localOffset = new Vector2();

    private Vector2 flingVelocity = new Vector2();
    private Vector2 flingVelocityRaw = new Vector2();

    private Vector2 swipeDirection = new Vector2();

    private Vector2 up = new Vector2(0, 1);
    private Vector2 left = new Vector2(-1, 0);
    /**
     * Set on touch down and cleared by the first snap, so each touch snaps the camera at most
     * once.
     */
    private boolean snapPending;
    private GestureMode mode = GestureMode.None;
    private long touchDownTime = 0;
    private boolean torqueSteering = true;
    private boolean active = true;
    /**
     * Compared with fling speed after scaling and the adaptive transform.
     */
    private float flingThreshold = 0.5f;
    private Vector3 tmpAxis = new Vector3();
    private Vector2 tmpVector = new Vector2();
    private boolean doubleTapJump = false;
    private float sensitivity = 1f;
    private Vector2 touchPoint = new Vector2();
    private boolean dragged = false;

    /**
     * Rotates screen-space input by the learned angles; it is the identity while adaptive gameplay
     * is off.
     */
    private Matrix3 adaptiveTransform = new Matrix3();
    private Vector2 adaptiveVertical = new Vector2();
    private Vector2 adaptiveHorizontal = new Vector2();
    private float adaptiveAngleV = 0;
    private float adaptiveAngleH = 0;
    /**
     * Angular speed above which vertical pans add no more torque.
     */
    private float maxSpinSpeed = 20;
    private boolean adaptiveGameplay = true;

    private int screenHeight;
    private int screenWidth;
    private int screenMin;

    public TouchController() {
        JProperties properties = GameProperties.getInstance().getProperties();

        doubleTapJump = properties.doubleTabJump;
        sensitivity = properties.sensitivity;
        adaptiveGameplay = properties.adaptiveGameplay;
        adaptiveAngleV = properties.adaptiveGameplayAngleV;
        adaptiveAngleH = properties.adaptiveGameplayAngleH;

        screenHeight = Gdx.graphics.getHeight();
        screenWidth = Gdx.graphics.getWidth();
        // Shorter screen side, read once here. All gesture distances are divided by it.
        screenMin = screenHeight < screenWidth ? screenHeight : screenWidth;
        updateAdaptiveTransform();
    }

    private void adaptSteering(Vector2 direction, boolean vertical) {

        if (!adaptiveGameplay) return;

        swipeDirection.set(direction).nor();


        if (vertical) {
            // Flips a downward swipe upward, so both directions are measured against the up axis.
            if (swipeDirection.y<=0) {
                swipeDirection.scl(-1);
            }

            float newOffsetAngle = swipeDirection.angle() - up.angle();
            // The raw difference in degrees goes through ValueUtil.scaleAndOffset with the current
            // angle and 0.1 before it is checked.
            newOffsetAngle = ValueUtil.scaleAndOffset(newOffsetAngle, adaptiveAngleV, 0.1f, adaptiveAngleV);

            // The new angle is accepted only within ±22.5 degrees and within 22.5 of the other
            // angle, which keeps the two rotated axes at least 67.5 degrees apart. A rejected
            // value leaves the transform unchanged.
            if (newOffsetAngle <= 22.5f && newOffsetAngle >= -22.5f && Math.abs(newOffsetAngle - adaptiveAngleH) < 22.5f) {
                adaptiveAngleV = newOffsetAngle;
            } else {
                return;
            }

        } else {
            // Flips a rightward swipe to the left, so both directions are measured against the
            // left axis.
            if (swipeDirection.x>0) {
                swipeDirection.scl(-1);
            }

            float newOffsetAngle = swipeDirection.angle() - left.angle();
            newOffsetAngle = ValueUtil.scaleAndOffset(newOffsetAngle, adaptiveAngleH, 0.1f, adaptiveAngleH);

            if (newOffsetAngle <= 22.5f && newOffsetAngle >= -22.5f && Math.abs(newOffsetAngle - adaptiveAngleV) < 22.5f) {
                adaptiveAngleH = newOffsetAngle;
            } else {
                return;
            }
        }

        updateAdaptiveTransform();
    }

    private void applyTorque(float angleDelta) {
        // Rolling axis from the camera's up and right. The impulse is scaled by the frame scale
        // and is four times stronger while the ball has contacts.
        Vector3 axis = tmpAxis.set(camera.getUp()).crs(camera.getRight()).nor();
        //torque force depending on contacts
        float force = vehicle.getContactCount() >= 1 ? 4.8f : 1.2f;
        axis.scl(GameUtils.getFrameScale() * (force * angleDelta));
        vehicle.getBody().activate();
        vehicle.getBody().applyTorqueImpulse(axis);
    }

    private float getSpinSpeed() {
        // Overwrites tmpAxis, which applyTorque also uses as scratch.
        return tmpAxis.set(vehicle.getBody().getAngularVelocity()).len();
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return true;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        if (enabled && vehicle != null) {
            // Makes pointer1 the finger that started further right.
            if (initialPointer2.x > initialPointer1.x) {
                initialPointer1 = initialPointer2;
                pointer1 = pointer2;
            }

            GestureMode nextMode = GestureMode.CAM;

            mode = nextMode;
            vehicle.startBoost(1);
            camera.setSmoothFollow(false);

            if (mode.equals(nextMode)) {
                // Offset from the pinch start in screen-min units, times 335, used as degrees of
                // yaw and converted to radians for pitch. For example, 0.1 gives 33.5 degrees, or
                // about 0.58 rad.
                Vector2 delta = tmpVector.set(initialPointer1).sub(pointer1);
                delta.scl(1f / screenMin);
                camera.setYawTarget(delta.x * 67 * 5);
                camera.setPitchTarget(delta.y * 67 * 5 / 180 * MathUtils.PI);
            }

        }
        return false;
    }

    @Override
    public void pinchStop() {
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        if (enabled && active && vehicle != null) {
            // Arms one camera snap and records the time and place of the touch for checkDoubleTap.
            snapPending = true;
            touchDownTime = TimeUtils.millis();
            vehicle.startBoost(1);

            touchPoint.set(x, y);
            dragged = false;
        }
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        if (enabled && active) {
            vehicle.stopBoost();
        }
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        if (enabled && active) {

            float frameScale = GameUtils.getFrameScale();
            float density = GameUtils.getScaledDensity();

            // Fling speed is scaled by the frame scale, the shorter screen side, density and
            // sensitivity, in that order.
            flingVelocity.set(velocityX * frameScale, velocityY * frameScale);

            flingVelocity.scl(1f / screenMin);
            flingVelocity.scl(1f / density);

            flingVelocity.scl(sensitivity);

            // A copy taken before the adaptive transform, since the learned angles are measured in
            // screen space.
            flingVelocityRaw.set(flingVelocity);

            flingVelocity.mul(adaptiveTransform);

            if (Math.abs(flingVelocity.x) > Math.abs(flingVelocity.y)) {

                // A rightward fling spins the camera −90 degrees. On the first snap of a touch it
                // also teaches the horizontal angle.
                if (flingVelocity.x > flingThreshold) {
                    if (snapPending) {
                        adaptSteering(flingVelocityRaw, false);
                    }
                    snapCamera(-90);
                    return true;
                }

                if (flingVelocity.x < -flingThreshold) {
                    if (snapPending) {
                        adaptSteering(flingVelocityRaw, false);
                    }
                    snapCamera(90);
                    return true;
                }
            } else {
                // Vertical flings are clamped to ±3, and the torque fades as spin speed nears 14.
                // For example, fl 3 at spin 4 gives addForce 10 and applyTorque(−0.4).
                float fl = flingVelocity.y;
                if (fl > 3) fl = 3;
                if (fl < -3) fl = -3;

                float addForce = 14 - Math.abs(getSpinSpeed());
                if (addForce > 0) {
                    applyTorque(-fl / 3f * addForce * .04f);
                }
            }
        }

        return false;
    }

    private void snapCamera(float angle) {
        if (snapPending) {
            snapPending = false;
            camera.spin(angle);
        }
    }

    @Override
    public boolean pan(float x, float y, float delta_x, float delta_y) {

        if (enabled && active && vehicle != null) {
            if (GestureMode.DRAGBALL.equals(mode)) {
                return false;
            }

            if (delta_x == 0 && delta_y == 0) return false;
            float density = GameUtils.getScaledDensity();

            //calc delta x, delta y and distance from pivot

            dragDelta.set(delta_x, delta_y).scl(1f / screenMin).scl(1f / density).scl(sensitivity);
            previousDrag.set(dragDelta);

            dragDelta.mul(adaptiveTransform);

            // Absolute position in the same units but without sensitivity, used to measure a
            // change of direction.
            panPosition.set(x, y).scl(1f / screenMin).scl(1f / density);
            // Movement above 0.01 on either axis marks the touch as a drag, so checkDoubleTap
            // ignores it.
            if (Math.abs(dragDelta.x) > 0.01f || Math.abs(dragDelta.y) > 0.01f) dragged = true;

            panOffset.set(panPosition).sub(lastPan);
            localOffset.set(panOffset);
            // localOffset keeps the untransformed offset for adaptSteering.
            panOffset.mul(adaptiveTransform);

            if (mode.equals(GestureMode.None)) {
                // The first movement picks the mode by its dominant axis. Horizontal mode starts a
                // boost and frees the camera from smooth follow.
                if (Math.abs(dragDelta.y) >= Math.abs(dragDelta.x)) {
                    mode = GestureMode.V;
                } else {
                    mode = GestureMode.H;
                    vehicle.startBoost(1);
                    camera.setSmoothFollow(false);
                }
                lastPan.set(panPosition);
            } else {
                if (mode.equals(GestureMode.V)) {
                    // A vertical pan that turns horizontal teaches the vertical angle from the
                    // finished stroke and switches to horizontal mode.
                    if (Math.abs(panOffset.x) > Math.abs(panOffset.y)) {
                        lastPan.set(panPosition);
                        mode = GestureMode.None;
                        vehicle.stopBoost();

                        adaptSteering(localOffset, true);

                        mode = GestureMode.H;
                        vehicle.startBoost(1);
                        camera.setSmoothFollow(false);
                    }
                } else if (mode.equals(GestureMode.H)) {
                    // A horizontal pan that turns vertical settles the camera before switching to
                    // vertical mode.
                    if (Math.abs(panOffset.y) > Math.abs(panOffset.x)) {
                        lastPan.set(panPosition);

                        settleCamera();
                        mode = GestureMode.V;
                    }
                }
            }

            if (mode.equals(GestureMode.V)) {
                if (torqueSteering) {
                    // Torque is applied only for negative y while airborne or positive y while
                    // upside down, with a light boost, and only below maxSpinSpeed. Otherwise the
                    // boost stops.
                    if ((dragDelta.y < 0 && vehicle.isAirborne()) || (dragDelta.y > 0 && vehicle.isUpsideDown())) {

                        vehicle.startBoost(0.3f);

                        if (getSpinSpeed() <= maxSpinSpeed) {
                            applyTorque(-dragDelta.y);
                        }

                    } else {
                        vehicle.stopBoost();
                    }
                } else {
                    // Without torque steering the ball is pushed along the camera's right axis by
                    // dy·350.
                    Vector3 torque = tmpAxis.set(camera.getRight()).scl(dragDelta.y * 350f);
                    vehicle.getBody().activate();
                    vehicle.getBody().applyCentralForce(torque);
                }
            }

            if (mode.equals(GestureMode.H)) {
                // 270 degrees of yaw per normalized unit, counted from the current yaw. For
                // example, dx 0.1 turns the target by 27 degrees.
                camera.setYawTarget(camera.getYaw() - dragDelta.x * 90 * 3);
            }

        }
        return false;

    }

    private void settleCamera() {
        mode = GestureMode.None;
        vehicle.stopBoost();

        // Teaches the horizontal angle from the last pan offset before snapping.
        adaptSteering(localOffset, false);

        float yaw = camera.getYaw();
        camera.setSmoothFollow(true);

        //snap on turns
        if (yaw > 135) {
            snapCamera(180);
        } else if (yaw > 45) {
            snapCamera(90);
        }
        if (yaw < -135) {
            snapCamera(-180);
        } else if (yaw < -45) {
            snapCamera(-90);
        }
    }

    private void updateAdaptiveTransform() {
        if (!adaptiveGameplay) {
            adaptiveTransform.idt();
            return;
        }

        // Matrix3 reads the array column by column. A screen x of 1 therefore maps to
        // adaptiveHorizontal and a y of 1 to adaptiveVertical, and both angles at 0 give the
        // identity.
        adaptiveVertical.set(0, 1).rotate(-adaptiveAngleV);
        adaptiveHorizontal.set(1, 0).rotate(-adaptiveAngleH);

        adaptiveTransform.set(new float[]{
                adaptiveHorizontal.x, adaptiveHorizontal.y, 0,
                adaptiveVertical.x, adaptiveVertical.y, 0,
                0, 0, 1
        });
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        if (enabled && active && vehicle != null) {
            if (GestureMode.DRAGBALL.equals(mode)) {
                Vector2 dragEnd = new Vector2(x, y).sub(null);

                float len = dragEnd.len();

                mode = GestureMode.None;
            }

            // The end of a vertical pan stops the boost and teaches the vertical angle.
            if (mode.equals(GestureMode.V)) {
                mode = GestureMode.None;
                vehicle.stopBoost();

                adaptSteering(localOffset, true);
            }

            if (mode.equals(GestureMode.H)) {
                settleCamera();
            }

            // A pinch ends like a horizontal pan, with the camera snapping to the nearest turn
            // band.
            if (mode.equals(GestureMode.CAM)) {
                mode = GestureMode.None;
                vehicle.stopBoost();
                camera.setSmoothFollow(true);
                settleCamera();
            }

        }
        return false;
    }

    public void saveAdaptiveSettings() {
        if (!adaptiveGameplay) return;
        // Writes both learned angles back to the shared properties and saves them.
        GameProperties.getInstance().getProperties().adaptiveGameplayAngleV = adaptiveAngleV;
        GameProperties.getInstance().getProperties().adaptiveGameplayAngleH = adaptiveAngleH;
        GameProperties.getInstance().save();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVehicle(Ball vehicle) {
        this.vehicle = vehicle;
        // The camera is read from the ball now, so the ChaseCamera must already be built for that
        // ball.
        this.camera = vehicle.getChaseCamera();
    }

    public void checkDoubleTap(float x, float y, int pointer, int button) {

        // Counts as a tap when released within 80 pixels and 250 ms of touch down. With
        // doubleTapJump, a second tap within 500 ms jumps. Otherwise a tap jumps unless another
        // came within 500 ms. A dragged double-tap returns before lastTapTime is updated.
        if (touchPoint.sub(x, y).len() < 80 && TimeUtils.timeSinceMillis(touchDownTime) < 250) {

            if (doubleTapJump) {
                if (TimeUtils.timeSinceMillis(lastTapTime) < 500) {
                    if (!dragged) {
                        vehicle.jump(false);
                    }
                }
                if (dragged) return;
            } else {
                if (TimeUtils.timeSinceMillis(lastTapTime) > 500) {
                    if (!dragged) {
                        vehicle.jump(false);
                    }
                }
            }
            lastTapTime = TimeUtils.millis();
        }

    }

    /**
     * H and V are the pan modes and CAM is the pinch mode.
     */
    private enum GestureMode {None, H, V, DRAGBALL, CAM}

}
