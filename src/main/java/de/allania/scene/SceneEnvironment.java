/*
 * Base class for a background scene. It is an Environment that holds the lights and a private
 * perspective camera, and that camera copies the view camera's orientation each frame. With
 * background effects on, it also manages sun and flare decals and a LensFlareStage fed from the
 * sun's screen position. Subclasses call addDirectionalLight, setSunTexture, initialize and then
 * setupFlare. setWorld and updateTransform rotate every stored light direction and the decals by
 * the world rotation. A shadow light can stand in for the main light on demand.
 */
package de.allania.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;

import de.allania.game.properties.GameProperties;
import de.allania.game.properties.QualityLevel;
import de.allania.lensflare.LensFlareStage;
import de.allania.world.GameWorld;

import app.input.DistanceComparator;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class SceneEnvironment extends Environment {
	protected PerspectiveCamera sceneCamera;
	private DirectionalLight mainLight;
	private Array<Decal> decals;
	private CameraGroupStrategy cameraStrategy;
	private DecalBatch decalBatch;
	private DistanceComparator cameraSorter;
	private Decal sunDecal;
	private Decal flareDecal;
	private float time;
	private Texture sunTexture;
	protected PerspectiveCamera viewCamera;
	protected GameWorld world;
	private Ray sunRay;
	private boolean initialized = false;
	protected Matrix4 baseTransform = new Matrix4();

	protected Matrix4 transform = new Matrix4();

	private DirectionalShadowLight shadowLight;

	/**
	 * Maps each directional light to its original direction. updateTransform always rotates from
	 * these originals, so repeated calls do not build up rotation. Insertion order is kept when
	 * lights are removed and re-added.
	 */
	private LinkedHashMap<DirectionalLight, Vector3> lightDirections = new LinkedHashMap<>();

	private Vector3 sunDirection = new Vector3(-0.17f, 0.2f, 1.0f);

	/**
	 * Size of the box around the sun decal used for the frustum visibility test.
	 */
	private Vector3 sunBounds = new Vector3(0.2f, 0.2f, 0.2f);

	private Vector3 decalPosition = new Vector3();

	private float elapsed = 0;

	private boolean visible = false;

	private boolean occluded = false;

	private Vector3 sideAxis = new Vector3();

	private Vector3 rotatedAxis = new Vector3();

	private Matrix4 decalTransform = new Matrix4();

	private Quaternion decalRotation = new Quaternion();

	protected boolean backgroundEffects;

	private Vector3 flarePosition = new Vector3();

	private LensFlareStage flareStage;

	private boolean firstLight = true;

	protected boolean released = false;

	private String name;

	private PointLight keyPointLight;
	private PointLight fillPointLight;

	public SceneEnvironment(ModelBuilder modelBuilder, String name) {
		this.name = name;

		// init point lights.
		keyPointLight = new PointLight();
		// Both point lights start at zero intensity and do nothing until a caller sets them
		// through the getters.
		keyPointLight.set(Color.WHITE, Vector3.Zero, 0);
		add(keyPointLight);

		fillPointLight = new PointLight();
		fillPointLight.set(Color.WHITE, Vector3.Zero, 0);
		add(fillPointLight);

		// Background effects are read once, so a later change to the property does not affect this
		// instance.
		this.backgroundEffects = GameProperties.getInstance().getProperties().backgroundEffects;

		baseTransform.scl(80);
	}

	public abstract void loadAssets(QualityLevel quality);

	public abstract void unloadAssets();

	public void initialize() {
		sceneCamera = new PerspectiveCamera(67f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// Decal objects exist only with effects on. The other methods check backgroundEffects,
		// decalBatch or sunDecal before they use them.
		if(backgroundEffects) {
			cameraSorter = new DistanceComparator();
			cameraSorter.setCamera(sceneCamera);
			cameraStrategy = new CameraGroupStrategy(sceneCamera, cameraSorter);
			decalBatch = new DecalBatch(cameraStrategy);
			decals = new Array<Decal>();
		}
		updateTransform(transform);
		initialized = true;
	}

	public abstract void renderModels(ModelBatch modelBatch);

	public void renderScene(ModelBatch batch) {
		if(sceneCamera == null) {
			return;
		}
		// Only orientation, field of view and viewport are copied, so the scene camera stays at
		// the origin and the skybox stays centred on the viewer.
		if(viewCamera != null) {
			sceneCamera.up.set(viewCamera.up);
			sceneCamera.direction.set(viewCamera.direction);
			sceneCamera.fieldOfView = viewCamera.fieldOfView;
			sceneCamera.viewportWidth = viewCamera.viewportWidth;
			sceneCamera.viewportHeight = viewCamera.viewportHeight;
			sceneCamera.near = 0.01f;
			sceneCamera.far = 200f;
			sceneCamera.update();
		}

		if(mainLight != null) {
			// The shadow light repeats the main light's colour and direction every frame, so
			// changes made by updateTransform reach the shadows.
			if(shadowLight != null) {
				shadowLight.set(
						mainLight.color.r, mainLight.color.g, mainLight.color.b,
						mainLight.direction.x, mainLight.direction.y, mainLight.direction.z);
			}
		}

		renderModels(batch);
		
		Gdx.gl20.glFrontFace(GL20.GL_CCW);
	}

	public void renderFlares() {
		if(!backgroundEffects) {
			return;
		}
		if(sceneCamera == null) {
			return;
		}
		// visible and occluded come from the last updateFlare call.
		if(!visible || occluded) {
			return;
		}
		if(backgroundEffects && decalBatch != null) {
			// Clearing depth and disabling the depth test let the decals draw over everything, and
			// ONE, ONE blending adds their colour.
			Gdx.gl20.glClear(GL20.GL_DEPTH_BUFFER_BIT);
			Gdx.gl20.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE);
			Gdx.gl20.glEnable(GL20.GL_BLEND);
			Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST);
			for(int i=0; i<decals.size; i++) {
				Decal decal = decals.get(i);
				decalBatch.add(decal);
			}
			decalBatch.flush();
		}
	}

	public void setWorld(GameWorld world) {
		this.world = world;
		if(world == null) {
			return;
		}
		world.setLevelName(name);
		transform.idt();
		transform.rotate(world.getRotation());
		updateTransform(transform);
	}

	/**
	 * Both decals use sunTexture, so setSunTexture must come first. The flare decal is placed at
	 * 0.99 of the sun position, just in front of it.
	 */
	public void setupFlare(Vector3 sunDir, float scale) {
		if(!backgroundEffects) {
			return;
		}
		sunDirection = sunDir.cpy();
		sunDecal = Decal.newDecal(new TextureRegion(sunTexture));
		sunDecal.setScale(scale);
		if(decals != null) {
			decals.add(sunDecal);
		}
		flareDecal = Decal.newDecal(new TextureRegion(sunTexture));
		flareDecal.setScale(scale);
		if(decals != null) {
			decals.add(flareDecal);
		}
		sunRay = new Ray(Vector3.Zero, sunDir);

		positionDecals(sunDir);
	}

	/**
	 * Only the first light added becomes mainLight. A copy of its direction is saved so it can
	 * later be rotated from the original.
	 */
	public DirectionalLight addDirectionalLight(DirectionalLight light) {
		if(firstLight) {
			firstLight = false;
			this.mainLight = light;			
		}

		super.add(light);
		lightDirections.put(light, light.direction.cpy());
		return light;

	}

	public void disposeShadowMap() {
		if(shadowLight == null) {
			return;
		}
		System.out.println("dispose " + shadowLight);

		// Removing every stored light and adding them back in stored order returns the original
		// main light to the place the shadow light took.
		shadowMap = null;
		super.remove(shadowLight);
		for (Map.Entry<DirectionalLight, Vector3> entry : lightDirections.entrySet()) {
			super.remove(entry.getKey());
		}
		for (Map.Entry<DirectionalLight, Vector3> entry : lightDirections.entrySet()) {
			super.add(entry.getKey());
		}
		shadowLight.dispose();
		shadowLight = null;
	}

	public boolean isAvailable() {
		return true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void positionDecals(Vector3 sunDir) {
		sunDecal.setPosition(sunDir);
		flarePosition.set(sunDir).scl(0.99f);
		flareDecal.setPosition(flarePosition);
	}

	public void setSunTexture(Texture sunTexture) {
		this.sunTexture = sunTexture;
	}

	/**
	 * With no world, this returns before copying the transform. Each light direction is its
	 * original direction multiplied by the matrix, so for example a 90-degree yaw turns (1, 0, 0)
	 * toward the z axis.
	 */
	public void updateTransform(Matrix4 transform) {
		if(world == null) {
			return;
		}

		this.transform.set(transform);
		Vector3 tmp = new Vector3();
		for(Map.Entry<DirectionalLight, Vector3> entry : lightDirections.entrySet()) {
			entry.getKey().direction.set(
					tmp.set(entry.getValue()).mul(transform));
		}

		// The rotation is written into the world's own quaternion and then set back on the world.
		world.setRotation(this.transform.getRotation(world.getRotation()));
		if(backgroundEffects && sunDecal != null) {
			decalTransform.set(transform);
			sunDecal.setPosition(
					decalPosition.set(sunDirection).mul(decalTransform));
			// This reuses decalPosition, so the flare sits at 0.9 of the sun decal position.
			flareDecal.setPosition(
					decalPosition.scl(0.9f));
			decalRotation.setFromAxis(decalPosition, 0);
			sunDecal.lookAt(Vector3.Zero, sceneCamera.up);
			flareDecal.lookAt(Vector3.Zero, sceneCamera.up);
		}
	}

	public void updateFlare(float deltaTime) {
		if(!backgroundEffects) {
			return;
		}
		time += deltaTime;
		if(sunDecal == null) {
			return;
		}
		// Visibility is recomputed every frame from the sun decal inside the scene camera frustum.
		visible = sceneCamera.frustum.boundsInFrustum(sunDecal.getPosition(), sunBounds);
		if(visible) {
			elapsed += deltaTime;
			// Occlusion is tested only after 0.4 seconds of visible time have built up. elapsed is
			// not reset here, so after that the test runs on every visible frame.
			if(elapsed >= 0.4f) {
				if(world != null) {
					sunRay.origin.set(viewCamera.position);
					// The ray runs from the view camera against the main light direction with
					// length 50. Any hit from the world counts as occlusion.
					sunRay.direction.set(mainLight.direction).scl(-50);
					occluded = world.rayTestRay(sunRay, null) != null;
				}
			}
		}
		if(backgroundEffects) {
			if(visible) {

				// The side axis is spun around the sun position, by time * 4 degrees for the sun
				// and -time * 3 for the flare, so the two decals turn in opposite directions.
				sideAxis.set(sceneCamera.direction).crs(sceneCamera.up);
				rotatedAxis.set(sideAxis).rotate(sunDecal.getPosition(), time * 4);
				sunDecal.lookAt(
						sceneCamera.position,
						rotatedAxis);
				rotatedAxis.set(sideAxis).rotate(sunDecal.getPosition(), -time * 3);
				flareDecal.lookAt(
						sceneCamera.position,
						rotatedAxis);
			}
			if(flareStage != null) {
				// The 2D flare stage draws only while the sun is in view and unblocked.
				if(visible && !occluded) {
					flareStage.updateSunPosition(sceneCamera, sunDecal.getPosition());
					flareStage.setEnabled(true);
				} else {
					flareStage.setEnabled(false);
				}
			}
		}
	}

	public void setFlareStage(LensFlareStage flareStage) {
		this.flareStage = flareStage;		
	}

	public DirectionalShadowLight getOrCreateShadowLight() {
		if(shadowLight != null) {
			return shadowLight;
		}
		// Before initialize this returns null and creates nothing.
		if(!initialized) {
			return null;
		}
		// A 2048 x 2048 shadow map covering a 10 x 10 area between depth -20 and 20.
		shadowLight = new DirectionalShadowLight(2048, 2048, 10, 10, -20, 20);
		shadowMap = shadowLight;

		for (Map.Entry<DirectionalLight, Vector3> entry : lightDirections.entrySet()) {
			super.remove(entry.getKey());
		}
		for (Map.Entry<DirectionalLight, Vector3> entry : lightDirections.entrySet()) {
			DirectionalLight light = entry.getKey();
			// The shadow light takes the main light's slot in the same order, and the main light
			// itself is left out.
			if(light == mainLight) {
				light = shadowLight;
			}
			super.add(light);
		}
		return shadowLight;		
	}

	public boolean hasShadowLight() {
		return shadowLight != null;		
	}

	/**
	 * Disposes and forgets the shadow light and sets released. Unlike disposeShadowMap, it does
	 * not restore the original lights or clear shadowMap.
	 */
	public void releaseShadowLight() {
		this.released  = true;
		if(shadowLight != null) {
			shadowLight.dispose();
		}
		shadowLight = null;
	}

	public void setViewCamera(PerspectiveCamera viewCamera) {
		this.viewCamera = viewCamera;		
	}

	public PerspectiveCamera getViewCamera() {
		return viewCamera;
	}

	public Matrix4 getTransform() {
		return transform;
	}

	public DirectionalLight getMainLight() {
		return mainLight;
	}

	public DirectionalShadowLight getShadowLight() {
		return shadowLight;
	}

	public String getName() {
		return name;
	}

	public PointLight getKeyPointLight() {
		return keyPointLight;
	}

	public PointLight getFillPointLight() {
		return fillPointLight;
	}
}
