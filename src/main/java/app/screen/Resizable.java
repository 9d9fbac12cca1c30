/*
 * Receives the new window size in pixels after GameScreen has updated its viewport.
 */
package app.screen;

public interface Resizable {
	public void resize(int width, int height);
}
