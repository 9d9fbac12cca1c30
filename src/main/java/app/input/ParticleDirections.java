/*
 * Holds six fixed (phi, theta) pairs and writes one of them into every polar acceleration of a 3D
 * particle effect, which sets the direction the particles are pushed in.
 */
package app.input;

import com.badlogic.gdx.graphics.g3d.particles.ParticleController;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.influencers.DynamicsInfluencer;
import com.badlogic.gdx.graphics.g3d.particles.influencers.DynamicsModifier;
import com.badlogic.gdx.graphics.g3d.particles.influencers.DynamicsModifier.PolarAcceleration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * class to manage the particle directions
 */
public class ParticleDirections {
    /**
     * Each x is the phi value and each y the theta value that applyDirection writes. For example,
     * index 2 gives phi 0 and theta -90.
     */
    private static Vector2[] directions = new Vector2[6];
	
	static {
		for (int i = 0; i < directions.length; i++) {
			directions[i] = new Vector2();
		}
		directions[0].set(0, 0);
		directions[1].set(0, 90);
		directions[2].set(0, -90);
		directions[3].set(0, -90);
		directions[4].set(0, 90);
		directions[5].set(0, 180);
	}
	
	/**
	 * index must be 0 to 5 or the array access throws. The effect is changed in place.
	 */
	public static void applyDirection(ParticleEffect effect, int index) {
        float phi = directions[index].x;
        float theta = directions[index].y;
        
		Array<ParticleController> controllers = effect.getControllers();
		for (ParticleController controller : controllers) {
		    // Every controller must have a DynamicsInfluencer; a controller without one gives null
		    // here, and the loop below then fails.
		    DynamicsInfluencer influencer = controller.findInfluencer(DynamicsInfluencer.class);
		    for (int i = 0; i < influencer.velocities.size; i++) {
                DynamicsModifier velocity = influencer.velocities.get(i);
                // Only polar accelerations are changed; any other velocity modifier keeps its
                // settings.
                if (velocity instanceof PolarAcceleration) {
                    PolarAcceleration polarAcceleration = (PolarAcceleration) velocity;
                    // Passing the same number twice collapses the high range to that single value.
                    polarAcceleration.phiValue.setHigh(phi, phi);
                    polarAcceleration.thetaValue.setHigh(theta, theta);
                }
            }
		}
	}

}
