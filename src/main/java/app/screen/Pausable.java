/*
 * Receives the pause and resume calls that GameScreen passes on.
 */
package app.screen;

public interface Pausable {
    public void pause();
    public void resume();
}
