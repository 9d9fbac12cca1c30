/*
 * A marker type for gesture listeners handed to ForwardingGestureDetector.
 */
package app.input;

import com.badlogic.gdx.input.GestureDetector;

public interface GestureHandler extends GestureDetector.GestureListener {

}
