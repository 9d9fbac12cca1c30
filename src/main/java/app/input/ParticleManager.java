/*
 * A lazily created singleton that holds particle batches and effects for 3D rendering. Each frame,
 * updateEffects advances the effects. Then begin, drawVisible and end fill the batches, and
 * getRenderables passes their output on to the renderer.
 */
package app.input;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.RenderableProvider;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.batches.ParticleBatch;
import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

/**
 * a class which will render every added particle effect
 */
public final class ParticleManager implements RenderableProvider {
	
	/**
	 * reset sets this to null, so the next getInstance builds a fresh manager with no batches or
	 * effects.
	 */
	private static ParticleManager instance;
	
	private Array<ParticleBatch<?>> batches;
	private Array<ParticleEffect> effects;
	
	private ParticleManager(){
		batches = new Array<ParticleBatch<?>>();
		effects = new Array<ParticleEffect>();
	}
	
	public static ParticleManager getInstance(){
		if(instance == null){
			instance = new ParticleManager();
		}
		return instance;
	}
	
	public static void reset(){
		instance = null;
	}
	
	public void addEffect(ParticleEffect effect){
		effects.add(effect);
	}
	
	public void addBatch(ParticleBatch<?> batch){
		batches.add(batch);
	}
	
	/**
	 * Must come before drawVisible, because the effects draw into these batches and end finishes
	 * them.
	 */
	public void begin(){
		for(ParticleBatch<?> batch : batches){
			batch.begin();
		}
	}

	public void drawVisible(final Frustum frustum) {
		for(ParticleEffect effect : effects){
			// An effect is skipped once it has completed, or when its bounding box lies wholly
			// outside the camera frustum.
			if(!effect.isComplete() && frustum.boundsInFrustum(effect.getBoundingBox())){
				effect.draw();
			}
		}
	}

	public Array<ParticleBatch<?>> getBatches() {
		return batches;
	}
	
	public void end(){
		for(ParticleBatch<?> batch : batches){
			batch.end();
		}
	}
	
	public void removeEffect(ParticleEffect effect) {
	    // Removal is by identity and drops only the first matching entry.
	    effects.removeValue(effect, true);
	}
	
	public void clearEffects() {
	    effects.clear();
	}

	/**
	 * Batches are asked in the order they were added, and each appends its renderables to the
	 * shared array.
	 */
	@Override
	public void getRenderables(Array<Renderable> renderables, Pool<Renderable> pool) {
		for(ParticleBatch<?> batch : batches){
			batch.getRenderables(renderables, pool);
		}
	}
	
	/**
	 * updates all effects, returns true while any of them is still running
	 */
	public boolean updateEffects(float delta) {
	    // Every effect is updated, completed ones too. One effect still running is enough to make
	    // the result true, and an empty list gives false.
	    boolean isRendering = false;
		for(ParticleEffect effect : effects){
			effect.update(delta);
			if (!effect.isComplete()) {
			    isRendering = true;
            }
		}
		return isRendering;
	}

	
}
