/*
 * Orders decals by distance from a camera, farthest first, for example for back-to-front drawing.
 */
package app.input;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.decals.Decal;

import java.util.Comparator;

public class DistanceComparator implements Comparator {

	private Camera camera;
	
	/**
	 * Returns the sign of distance2 minus distance1, so decals 10 and 4 away give -1 and the
	 * farther one sorts first. The camera must be set beforehand.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		Decal d1 = (Decal)o1;
		Decal d2 = (Decal)o2;
		float distance1 = camera.position.dst(d1.getPosition());
		float distance2 = camera.position.dst(d2.getPosition());
        return (int)Math.signum(distance2 - distance1);
	}
	
	public void setCamera(Camera camera){
		this.camera = camera;
	}

}
