/*
 * Callback run once when a camera fly-through finishes or is stopped.
 */
package de.allania.camera;

public interface CompletionListener {

    public void onComplete();

}
