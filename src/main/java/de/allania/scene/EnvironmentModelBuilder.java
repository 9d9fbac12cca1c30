/*
 * A ModelBuilder subclass that adds nothing and behaves exactly like ModelBuilder.
 */
package de.allania.scene;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

public class EnvironmentModelBuilder extends ModelBuilder {
}
