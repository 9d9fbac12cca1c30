/*
 * A base Screen that keeps a viewport and passes resize, pause, resume and dispose on to its
 * listener lists. render, show and hide do nothing.
 */
package app.screen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.LinkedList;

public class GameScreen implements Screen {
	
	private LinkedList<Resizable> resizeListeners;
	private LinkedList<Disposable> disposables;
	private LinkedList<Pausable> pauseListeners;
	private Viewport viewport;

	public GameScreen(){
		resizeListeners = new LinkedList<Resizable>();
		disposables = new LinkedList<Disposable>();
		pauseListeners = new LinkedList<Pausable>();
		// The default viewport is an 800 by 600 FillViewport until setViewport replaces it.
		viewport = new FillViewport(800, 600);
	}
	
	public void setViewport(Viewport viewport){
		this.viewport = viewport;
	}
	
	@Override
	public void show() {
	}

	@Override
	public void render(float delta) {
	}

	@Override
	public void resize(int width, int height) {
		// Making the world size equal to the pixel size gives one world unit per pixel; at
		// 1280x720 the world is 1280 by 720. true centres the camera on it.
		viewport.setWorldSize(width, height);
		viewport.update(width, height, true);
		for (Resizable r : resizeListeners){
			r.resize(width, height);
		}
	}

	@Override
	public void pause() {
		for (Pausable p : pauseListeners){
			p.pause();
		}
	}

	@Override
	public void resume() {
		for (Pausable p : pauseListeners){
			p.resume();
		}
	}
	
	@Override
	public void hide() {
		
	}

	@Override
	public void dispose() {
		// Disposables are released in the order they were added.
		for (Disposable d : disposables){
			d.dispose();
		}
	}

}
