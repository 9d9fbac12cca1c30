/*
 * Rotates the scene's transform, not the camera, in response to drags and two-finger pinches. A
 * pan turns the scene around the camera's right and up axes, and it is enabled only on desktop. A
 * pinch adds the movement of the pinch center plus a twist around the pick ray through that
 * center. Every handler returns false while input is disabled; otherwise the consumed flag decides
 * whether gestures are claimed. Rotation needs both camera and scene, and a set level is marked
 * modified on each turn.
 */
package de.allania.editor;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import de.allania.scene.SceneEnvironment;

public class SceneRotationController implements GestureDetector.GestureListener {
private PerspectiveCamera camera;
private boolean panEnabled = false;
private SceneEnvironment scene;
private Vector3 tmpVec = new Vector3();
private boolean inputEnabled = false;
private Vector3 up = new Vector3();
private Matrix4 rotation = new Matrix4();
private Matrix4 transform = new Matrix4();
private CountingWorld level;
private Vector2 firstPointer = new Vector2();
private Vector2 secondPointer = new Vector2();
private float lastPinchAngle;
private Vector2 panDelta = new Vector2();
private Vector2 pinchCenter = new Vector2();
private boolean consumed = false;

public SceneRotationController()
{
	// On desktop, consumed starts true, so every gesture is claimed from the start; elsewhere it
	// becomes true only once a pinch runs.
	panEnabled = Gdx.app.getType() == Application.ApplicationType.Desktop;
	consumed = panEnabled;
	
}

public void setInputEnabled(boolean value)
{
	inputEnabled=value;
}

public void setCamera(PerspectiveCamera camera)
{
	this.camera = camera;
}

/**
 * Turns the scene by composing a rotation onto the scene transform. refAxis is changed in
 * place.
 */
private void rotateScene(float deltaX, float deltaY, Vector3 refAxis, float refAngleDeg)
{

	// direction crossed with up gives the camera's right axis, and right crossed with direction
	// gives an up axis at right angles to both.
	Vector3 right = this.tmpVec.set(this.camera.direction).crs(this.camera.up);
	Vector3 up = this.up.set(right).crs(this.camera.direction);

	// Height over width, e.g. 1080/1920 = 0.5625.
	float rotateFactor = Gdx.graphics.getHeight() / (float)Gdx.graphics.getWidth();

	// Pixel deltas become degrees scaled by the field of view. With fov 67 on 1920x1080, a
	// 100-pixel horizontal drag gives 100*2*67/1920 ≈ 6.98, and a 100-pixel vertical drag gives
	// 100*(67/1920)/0.5625 ≈ 6.20.
	deltaX *= 2f * (this.camera.fieldOfView / (float)Gdx.graphics.getWidth());
	deltaY *= (this.camera.fieldOfView / (float)Gdx.graphics.getWidth()) / rotateFactor;

	Matrix4 val = this.scene.getTransform();
	
	
	// Matrix4.inv inverts in place, so inverting the copy keeps the scene matrix val intact.
	this.transform.set(val);
		// bring the camera axes into the scene's local space
		Matrix4 inv = this.transform.inv();
		right.mul(inv);
		up.mul(inv);
	if (refAxis!=null) refAxis.mul(inv);
		
		
	this.rotation.idt();
	this.rotation.rotate(right, deltaY);
	this.rotation.rotate(up, deltaX);
	if (refAxis!=null)this.rotation.rotate(refAxis, refAngleDeg);
	
	// Post-multiplying applies the rotation in the scene's local space, before its existing
	// transform.
	val.mul(rotation);
		
	
	
	this.scene.updateTransform(val);

	if (this.level != null)
	{
		this.level.setModified(true);
	}
}

@Override
public boolean touchDown(float x, float y, int pointer, int button)
{
	if (!this.inputEnabled)
	{
		return false;
	}
	return this.consumed;
}

@Override
public boolean tap(float x, float y, int count, int button)
{
	if (!this.inputEnabled)
	{
		return false;
	}
	return this.consumed;
}

@Override
public boolean longPress(float x, float y)
{
	if (!this.inputEnabled)
	{
		return false;
	}
	return this.consumed;
}

@Override
public boolean fling(float velocityX, float velocityY, int button)
{
	if (!this.inputEnabled)
	{
		return false;
	}
	return this.consumed;
}

@Override
public boolean pan(float x, float y, float deltaX, float deltaY)
{
	if (!this.inputEnabled)
	{
		return false;
	}
	if (this.camera == null || this.scene==null)
	{
		return this.consumed;
	}

	if (!this.panEnabled)
	{
		return this.consumed;
	}

	this.rotateScene(-deltaX, -deltaY, null,0f);
	return true;
}

@Override
public boolean panStop(float x, float y, int pointer, int button)
{
	if (!this.inputEnabled)
	{
		return false;
	}
	// panStop claims the end of a gesture once and clears consumed. After that, only pan and pinch
	// claim input until a pinch sets the flag again.
	if (this.consumed)
	{
		this.consumed = false;
		return true;
	}
	return this.consumed;
}

@Override
public boolean zoom(float initialDistance, float distance)
{
	if (!this.inputEnabled)
	{
		return false;
	}
	return this.consumed;
}

@Override
public boolean pinch(Vector2 p0, Vector2 p1, Vector2 p2, Vector2 p3)
{
	if (!this.inputEnabled)
	{
		return false;
	}
	if (this.camera != null && this.scene!=null)
	{
		// A pinch counts as continuing only while the initial pointers still match the stored ones
		// within 2. A new pair resets the stored state without rotating.
		if (this.firstPointer.epsilonEquals(p0, 2f) && this.secondPointer.epsilonEquals(p1, 2f))
		{
			// The twist is the change in angle of the vector from p2 to p3 since the last call.
			// The center is their midpoint: p2=(100,100) and p3=(300,100) give angle 0 and center
			// (200,100).
			this.pinchCenter.set(p3).sub(p2);
			
			float angle = pinchCenter.angle();
			
			pinchCenter.len();
			pinchCenter.scl(0.5f);
			pinchCenter.add(p2);
			
			// panDelta held the previous center, so it now holds the previous center minus the
			// current one. That is the center's movement with its sign flipped, matching the
			// negated deltas in pan.
			panDelta.sub(pinchCenter);
			float rotation = angle - this.lastPinchAngle;

			Ray r = this.camera.getPickRay(pinchCenter.x,pinchCenter.y);
			
			rotateScene(panDelta.x,panDelta.y, r.direction, rotation);
			
			this.lastPinchAngle = angle;
		}
		else
		{
			// pinch started: remember the initial pointers, angle and center
			this.firstPointer.set(p0);
			this.secondPointer.set(p1);
			
			this.pinchCenter.set(p1).sub(p0);
			lastPinchAngle = pinchCenter.angle();
			this.pinchCenter.len();
			this.pinchCenter.scl(0.5f);
			this.pinchCenter.add(p0);
		}
		
		// Stores this call's center for the next pinch call.
		this.panDelta.set(pinchCenter);
		
		this.consumed = true;
		return true;
	}
	return false;
}

@Override
public void pinchStop()
{
}

public void setScene(SceneEnvironment scene)
{
	this.scene = scene;
}

public void setLevel(CountingWorld level)
{
	this.level = level;
}


}
