/*
 * Leaves the renderables exactly as they are, so a ModelBatch that uses this sorter draws them in
 * the order they were added.
 */
package de.allania.render;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.utils.Array;

public class NoOpRenderableSorter implements RenderableSorter {

	@Override
	public void sort(Camera camera, Array<Renderable> renderables) {
		// intentionally does nothing
	}

}
