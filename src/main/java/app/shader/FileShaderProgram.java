/*
 * Loads vertex and fragment shader sources by file name from the internal data/shaders folder,
 * compiles them, and fails during construction if compiling does not succeed.
 */
package app.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import app.util.ValueUtil;

public class FileShaderProgram extends ShaderProgram {

    public FileShaderProgram(String vertex, String fragment) {
        super(Gdx.files.internal(ValueUtil.appendString("data/shaders/", vertex)),
                Gdx.files.internal(ValueUtil.appendString("data/shaders/", fragment)));

        // A failed compile throws with the driver's log in the message, so the constructor never
        // returns a program that failed to compile.
        if (!isCompiled())
            throw new IllegalArgumentException(ValueUtil.newBuilder("Error compiling shader: ").append(getLog()).toString());
    }

}
