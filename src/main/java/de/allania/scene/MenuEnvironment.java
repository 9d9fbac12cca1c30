/*
 * Fixed lighting for menu scenes, made of grey ambient light and a key light derived from the
 * orthographic camera at construction. Moving the camera later does not change the lights.
 */
package de.allania.scene;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.Vector3;

public class MenuEnvironment extends Environment {

	// color definitions.
	private static final float COLOR_DIR_AMBIENT = 0.175f;
	private static final float COLOR_DIR_MAIN = 0.71999997f;

	public MenuEnvironment(OrthographicCamera orthoCamera) {
		set(new ColorAttribute(ColorAttribute.AmbientLight, COLOR_DIR_AMBIENT, COLOR_DIR_AMBIENT, COLOR_DIR_AMBIENT, 1f));

		Vector3 mainDirection = new Vector3(orthoCamera.direction);

		// A light with zero colour and zero direction adds no illumination.
		add(new DirectionalLight().set(0, 0, 0, 0, 0, 0));

		// main light.
		Vector3 upSide = new Vector3();
		// The key light points against the camera's up, tilted 0.6 toward the view direction, then
		// is normalised. The scl call changes only the copied vector, not the camera.
		upSide.set(orthoCamera.up).scl(-1.0f);
		upSide.add(mainDirection.scl(0.6f));
		upSide.nor();
		add(new DirectionalLight().set(COLOR_DIR_MAIN, COLOR_DIR_MAIN, 0.76f, upSide.x, upSide.y, upSide.z));
	}

}
