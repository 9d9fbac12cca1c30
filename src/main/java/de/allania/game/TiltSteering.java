/*
 * Steers the ball from the accelerometer while enabled. Sideways tilt, measured from a calibrated
 * base angle, pushes the ball along the camera's right axis. Tilting forward or back past 8
 * degrees switches to a recentering mode, in which the camera yaw turns toward the tilt. calibrate
 * stores the base angle and a reference reading, and update runs per frame on the ball given to
 * setVehicle, reaching the camera through that ball.
 */
package de.allania.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import de.allania.world.ball.Ball;

public class TiltSteering {


    private Ball vehicle;

    private Vector3 currentTilt = new Vector3();
    private Vector3 tiltOffset = new Vector3();
    Vector2 tiltVector = new Vector2();
    Vector3 worldUp = new Vector3();
    float baseAngle = 0;
    private boolean recentering = false;
    private boolean enabled = false;

    public void update (float delta) {

        if (!enabled) return;
        if (vehicle == null || vehicle.getBody() == null) return;


        Vector3 tilt = currentTilt;

        readAccelerometer(tilt);


        float tiltAngle = getTiltAngle() - baseAngle;

        // Steering strength: sin of the relative angle times 15. For example, a tilt of 0.52 rad
        // gives about 7.5.
        float steer = MathUtils.sin(tiltAngle) * 15;

        readAccelerometer(tilt);

        // Angle in degrees between the Y axis and the reading, minus 90. It is 0 when the reading
        // is perpendicular to Y and −90 when it lies along Y.
        float forwardAngle = (float) (Math.acos(worldUp.set(Vector3.Y).dot(tilt) / tilt.len()) / Math.PI * 180) - 90;


        // A reading that points away from the calibrated reference, with a negative dot product,
        // makes the ball jump.
        if (tilt.dot(tiltOffset) < 0) {
            //get back in action
            vehicle.jump(false);
        }

        ChaseCamera camera = vehicle.getChaseCamera();
        Vector3 right = camera.getRight();

        Vector3 linearVelocity = vehicle.getBody().getLinearVelocity();
        float len = linearVelocity.len();
        float vel = right.dot(linearVelocity);

        // True when the sideways velocity has the same sign as the steering.
        boolean forward = vel * steer > 0;

        if (!recentering && vehicle.getState().equals(Ball.State.ROLLING)) {
            if (forward || Math.abs(vel)<0.3f) {

                if (vehicle.isBoosting()) {
                    vehicle.stopBoost();
                }

                vehicle.getBody().activate();
                // The push shrinks linearly with speed and reaches zero at a speed of 5. Steering
                // against the motion starts a boost instead.
                vehicle.getBody().applyCentralForce(force.set(right).scl(steer * (1-len / 5)));

            } else {
                if (!vehicle.isBoosting()) {
                    vehicle.startBoost(1);
                }
            }
        }

        if (Math.abs(forwardAngle)>8) {
            if (!recentering) {
                //switch to recenter mode
                camera.setSmoothFollow(false);
                recentering = true;
                vehicle.startBoost(1);

            } else {

                //lock camera to forward pointing direction
                float target = forwardAngle;
                // Removes the 8-degree dead zone, so 20 gives 12; the yaw target then advances by
                // 12·30·delta degrees.
                if (forwardAngle < 0)  {
                    target = forwardAngle + 8;
                } else if (forwardAngle>0) {
                    target = forwardAngle - 8;
                }

                float yaw = camera.getYaw();
                camera.setYawTarget(yaw + target * 30 * delta);
            }

        } else {
            if (recentering) {

                // On leaving recenter mode the camera snaps to the nearest multiple of 90 degrees,
                // e.g. a yaw of 130 spins by 90.
                recentering = false;
                camera.setSmoothFollow(true);

                //snap on turns
                float yaw = camera.getYaw();
                camera.setYawTarget(0);
                camera.spin(MathUtils.round((yaw/90f)) * 90f);

                vehicle.stopBoost();
            }
        }

    }

    private void readAccelerometer(Vector3 out) {
        out.set(Gdx.input.getAccelerometerX(), Gdx.input.getAccelerometerY(), Gdx.input.getAccelerometerZ());
    }

    public float getTiltAngle() {
        float x = -Gdx.input.getAccelerometerX();
        float y = Gdx.input.getAccelerometerZ();
        // Radians of the (−x, z) accelerometer vector, negated.
        return -tiltVector.set(x, y).angleRad();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVehicle(Ball vehicle) {
        this.vehicle = vehicle;
    }

    private Vector3 force = new Vector3();

    /**
     * Call while the device is held in its neutral pose; the tilt angle and the jump check are
     * both measured against these readings.
     */
    public void calibrate() {
        baseAngle = getTiltAngle();
        readAccelerometer(tiltOffset);

    }
}
