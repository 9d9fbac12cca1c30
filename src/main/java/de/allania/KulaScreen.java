/*
 * Runs a playable 3D level: the constructor clamps the UI scale and queues assets, show() builds
 * the cameras, sounds, batches, HUD and input, and renderFrame drives everything after that. While
 * assets load, renderFrame draws only the loading overlay. When loading first completes it calls
 * reloadAssets, which builds the ball and reads any level stream queued by setPendingLevel. It
 * then runs one setup frame that syncs the shadow light, and skips the frame after it. Later
 * frames update the HUD, camera rig and level, then draw the environment, an optional shadow pass,
 * the level and lens flares. Levels arrive as JSON through readLevel and setLevel, which swap the
 * level and load the scene named by it, and game events from the EventBus reach handleEvent, which
 * schedules respawns.
 */
package de.allania;

import app.event.EventBus;
import app.event.EventHandler;
import app.input.ForwardingGestureDetector;
import app.input.ParticleManager;
import app.input.Scheduler;
import app.lang.Localization;
import app.screen.StageScreen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import de.allania.block.CellSerializer;
import de.allania.block.grid.BlockWorld;
import de.allania.block.grid.Cell;
import de.allania.camera.CameraRig;
import de.allania.camera.CompletionListener;
import de.allania.economy.GameDatabase;
import de.allania.lensflare.LensFlareStage;
import de.allania.menu.level.LevelSaver;
import de.allania.game.ChaseCamera;
import de.allania.game.InputMode;
import de.allania.game.GameHud;
import de.allania.game.HudListener;
import de.allania.game.PlayerEventController;
import de.allania.game.TiltSteering;
import de.allania.game.TouchController;
import de.allania.game.properties.GameProperties;
import de.allania.game.properties.GraphicsOptions;
import de.allania.game.properties.QualityLevel;
import de.allania.game.sound.EventSoundHandler;
import de.allania.game.sound.GameSoundHandler;
import de.allania.game.sound.SoundPlayer;
import de.allania.render.NoOpRenderableSorter;
import de.allania.scene.EnvironmentRegistry;
import de.allania.scene.MenuEnvironment;
import de.allania.scene.SceneEnvironment;
import de.allania.shadow.ShadowRenderer;
import de.allania.ui.LoadingStage;
import de.allania.ui.PopupStage;
import de.allania.world.AttachedObject;
import de.allania.world.GameWorld;
import de.allania.world.LevelIO;
import de.allania.world.LevelSerializer;
import de.allania.world.WorldException;
import de.allania.world.WorldObject;
import de.allania.world.event.GameEvent;
import de.allania.world.ball.Ball;
import de.allania.world.bounce.BallRespawn;
import de.allania.world.bounce.FinishObject;
import de.allania.world.bounce.TrampolineBehavior;
import de.allania.world.pickup.KeyPickup;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Map;

/**
 * Base game screen: hosts the 3D scene, the level, the player ball, the HUD,
 * the input pipeline, the camera rig, sound and the loading overlay.
 */
public abstract class KulaScreen extends StageScreen implements CompletionListener
{
    // Initialization flags
    private boolean started = false;
    /**
     * Cleared by loadScene when a new environment starts loading, and set together with started
     * once GameAssets.update() reports completion; while either flag is false, renderFrame draws
     * only the loading overlay and setPendingLevel queues the stream instead of reading it.
     */
    private boolean ready = false;
    
    // 3D Rendering infrastructure
    private ModelBatch modelBatch;
    /**
     * Created in show() only when shadow mapping is enabled, with a depth shader, and used only
     * for the shadow pass in renderFrame.
     */
    private ModelBatch shadowBatch;
    /**
     * Non-null only when lightmapping is enabled; it gates both clearLightmap and the lightmap
     * bake in updateEffects.
     */
    private ShadowRenderer lightmapRenderer;
    protected Camera camera;  // Active camera for the 3D scene
    private LensFlareStage flareStage;  // Stage for lens flare overlay
    /**
     * Created in show(), so it is null until then; readLevel, loadScene and createLevelIO all hand
     * it on to the serializers and the environment registry.
     */
    public ModelBuilder modelBuilder;
    /**
     * setScene replaces this with the scene object itself, so level.render lights the level with
     * the scene's lights; until a scene is set, this empty environment is used.
     */
    private Environment environment = new Environment();  // Used for model rendering
    protected Viewport viewport;
    protected GraphicsOptions settings;
    /**
     * Handed to each new scene's loadAssets in loadScene.
     */
    private QualityLevel quality = QualityLevel.HIGH;
    
    // Light configuration
    private Vector3 shadowDirection = new Vector3(0, -1f, 0);
    /**
     * Scratch vector that checkFellOut reuses each frame to hold the ball position.
     */
    private Vector3 tmpPosition = new Vector3();
    /**
     * Makes checkFellOut edge-triggered: FELL_DOWN is dispatched only on the frame the ball goes
     * from inside the level bounds to outside, not on every frame it stays outside.
     */
    private boolean wasInsideBounds = true;

    public Skin skin;
    /**
     * Clamped in the constructor and used in show() to size the gesture detector's first argument.
     */
    protected float scale;

    
    // UI and interaction
    protected InputMultiplexer inputMultiplexer;
    protected GestureDetector gestureDetector;
    protected TouchController touchHandler;

    /**
     * Created at field initialization rather than in show(), so readLevel, loadScene and
     * setLoadingMessage can set messages before the stage is built.
     */
    private LoadingStage loadingStage = new LoadingStage();

    protected GameHud gameHud;
    private PopupStage messageStage;
    
    // 3D objects
    protected SceneEnvironment scene;  // Environment scene and lighting
    protected MaterialRegistry materialRegistry;
    protected WorldRegistry worldRegistry;
    protected Ball ball;  // Player-controlled ball
    protected ChaseCamera followCamera;  // Third-person ball camera
    private PlayerEventController playerEvents;  // Forwards player events to the ball
    private TiltSteering tiltSteering;  // Accelerometer steering
    protected GameWorld level;
    
    // Core game loop state

    protected CameraRig cameraRig;
    public LevelSaver previewSaver;
    /**
     * Starts true and is set again by every setLevel; renderFrame consumes it on its first frame
     * after loading, where it calls onSetup and syncs the shadow light.
     */
    private boolean pendingReset = true;
    /**
     * Holds a level stream that arrived before loading finished; reloadAssets reads it, and
     * readLevel clears it first, so each stream is read at most once.
     */
    private InputStream pendingLevelStream;

    /**
     * Set by the setup frame so that the frame after it is dropped as well.
     */
    private boolean skipFrame;
    
    /**
     * When false, show() creates no input multiplexer, so the gesture add and remove calls do
     * nothing and startGame leaves the input processor unchanged.
     */
    private boolean inputEnabled = true;

    /**
     * Tracks the application lifecycle (pause/resume) and is separate from the level's own pause;
     * while it is true, renderFrame stops updating the HUD, rig and level but still updates tilt
     * steering and the camera.
     */
    private boolean paused = false;

    private boolean showDebug = false;


    /**
     * Created in show(), which also subscribes it to the EventBus; reloadAssets refreshes its
     * sound table after loading.
     */
    private EventSoundHandler soundHandler;

    /**
     * Applies the material settings and queues the world assets before any loading frame runs,
     * then stores the registries that readLevel, createLevelIO and reloadAssets rely on.
     */
    public KulaScreen(MaterialRegistry materialRegistry, WorldRegistry worldRegistry, Skin skin, float scale, boolean inputEnabled) {
        this.skin = skin;
        this.inputEnabled = inputEnabled;
        materialRegistry.applySettings();
        worldRegistry.queueAssets();
        // keep the UI scale within [0.75, 2.5]
        if (scale < 0.75F) {
            scale = 0.75F;
        }
        // For example, 0.5 becomes 0.75, 3.0 becomes 2.5 and 1.2 is kept as it is.
        this.scale = scale > 2.5F ? 2.5F : scale;
        this.materialRegistry = materialRegistry;
        this.worldRegistry = worldRegistry;
    }

    /**
     * Parses a level from JSON using two custom serializers, CellSerializer for BlockWorld and
     * LevelSerializer for GameWorld, then installs it through setLevel and notifies onLevelLoaded.
     * On a WorldException the current level is kept and onLevelLoadFailed is called instead.
     */
    private void readLevel(InputStream inputStream) {
        loadingStage.setMessage(Localization.translate("msg.loading.level"));
        pendingLevelStream = null;
        try {

            Json json = new Json();
            json.setSerializer(BlockWorld.class, new CellSerializer(materialRegistry));
            LevelSerializer serializer = new LevelSerializer<>(worldRegistry, materialRegistry, modelBuilder);
            // Requires setSettings to have been called; the serializer receives whatever settings
            // object is current.
            serializer.setProperties(settings);
            json.setSerializer(GameWorld.class, serializer);
            GameWorld level = json.fromJson(GameWorld.class, new InputStreamReader(inputStream));
            setLevel(level);
            onLevelLoaded();
        } catch (WorldException e) {
            onLevelLoadFailed();
        }
    }

    /**
     * Passes the scene's lights to the ball and the finish object.
     */
    private void updateWorldBindings() {
        // Nothing to bind until createBall has run.
        if (ball == null) {
            return;
        }
        if (scene == null) {
            ball.setLights(null, null);
        } else {
            ball.setLights(scene.getKeyPointLight(), scene.getMainLight());
        }
        // This relies on level being non-null whenever a ball exists. With no scene the finish
        // gets no light, as the ball does.
        FinishObject finish = level.getComponent(FinishObject.class);
        if (finish != null) {
            finish.setLight(scene == null ? null : scene.getFillPointLight());
        }
    }

    /**
     * Loads or switches the environment scene.
     *
     * @param name environment registry identifier
     * @param disposePrevious if true, the previous scene is disposed
     * @return true if scene was changed
     */
    public boolean loadScene(String name, boolean disposePrevious) 
    {
        // Asking for the scene that is already active changes nothing; setLevel relies on this
        // false result to run updateEffects and notifyLevelStart itself.
        if (scene != null && scene.getName().equals(name)) {
            return false;
        }
        // An unknown name yields null, and the current scene stays in place.
        SceneEnvironment env = EnvironmentRegistry.getInstance().create(name, modelBuilder);
        if (env == null) return false;
        loadingStage.setMessage(Localization.translate("msg.loading.env"));
        env.loadAssets(quality);
        // Clearing ready sends renderFrame back to the loading overlay until the new scene's
        // assets finish. renderFrame then initializes the scene, updates effects and calls
        // notifyLevelStart.
        ready = false;
        setScene(env, disposePrevious);
        updateShadowLight();
        return true;
   }

    /**
     * Replaces the current scene, optionally disposing the previous one,
     * and updates the world bindings and the shadow light.
     */
    public void setScene(SceneEnvironment scene, boolean disposePrevious) {
        // Setting the same instance again is a no-op, which avoids disposing a scene that is still
        // in use.
        if (this.scene == scene) {
            return;
        }
        // When disposePrevious is set, the old scene's assets and shadow light are released
        // before the new scene replaces it. Without the flag, the old scene is dropped without
        // being unloaded.
        if (disposePrevious && this.scene != null) {
            this.scene.unloadAssets();
            this.scene.releaseShadowLight();
            this.scene = null;
        }
        this.scene = scene;
        // Keeps the render environment and the scene as the same object, so later level renders
        // use this scene's lights.
        this.environment = scene;
        // flareStage is null before show() or when lens flares are off.
        scene.setFlareStage(flareStage);
        updateWorldBindings();
        updateShadowLight();
    }

    /**
     * Replaces the current level, recreates the ball if one exists and loads
     * the level's environment.
     * @param level The level loaded for display
     */
    public void setLevel(GameWorld level) {
        // The old level is disposed here, so callers must not keep using it after the swap.
        if (this.level != null) {
            this.level.dispose();
        }
        this.level = level;
        // The ball is rebuilt only if one already existed; createBall reads this.level, which is
        // why the level is assigned first.
        if (ball != null) {
            createBall();
        }
        worldRegistry.updateAll();
        level.resetAll();
        // The ball is null here until createBall has run for the first time.
        level.setSelectedEntity(ball);
        level.updateBounds();
        level.updateCamera(camera);
        // shouldUpdateEffects is true when the scene did not change, either because the name
        // matched or because it was unknown. When a new scene was loaded, ready is false and
        // renderFrame runs the same steps once loading ends.
        boolean shouldUpdateEffects = !loadScene(level.getLevelName(), true);
        if (scene != null) {
            scene.setWorld(level);
        }
        updateWorldBindings();
        updateShadowLight();
        if (shouldUpdateEffects) {
            updateEffects();
            notifyLevelStart();
        }
        pendingReset = true;
    }

    /**
     * Renders a 128x128 PNG preview of the level to the provided output stream.
     * @param out OutputStream to write the preview to
     * @throws IOException if writing fails
     */
    public void writePreview(OutputStream out) throws IOException {
        // Default view direction for levels without a respawn point. With a respawn, the view
        // starts from the respawn direction, is tilted 15 degrees about the axis perpendicular to
        // up and direction, and is then turned 30 degrees about up.
        Vector3 direction = new Vector3(1f, -0.52f, 0.36f);
        Vector3 up = new Vector3(0f, 1f, 0f);
        AttachedObject respawn = level.getComponent(BallRespawn.class);
        if (respawn != null) {
            respawn.getAnchor().getNormal().toVector(up);
            respawn.getDirection(direction);
            direction.rotate(new Vector3(up).crs(direction), 15);
            direction.rotate(up, 30);
        }
        OrthographicCamera renderCam = new OrthographicCamera();
    	Vector3 point = new Vector3();
    	LinkedList<Vector3> verts = new LinkedList<Vector3>();
        BoundingBox bb = new BoundingBox();
        // Each cell position is doubled and copied into verts; the box around these points gives
        // the camera centre.
        for (Cell cell : level.getLevelData().getCells()) {
			cell.getPosition().toVector(point);
            point.scl(2);
            verts.add(point.cpy());
        }
        bb.set(verts);
        bb.getCenter(renderCam.position);
        renderCam.direction.set(direction);
        // A temporary unit camera, used only to move the points into the view's frame before the
        // real extent is known.
        renderCam.viewportHeight = 1f;
        renderCam.viewportWidth = 1f;
        renderCam.near = -0.5f;
        renderCam.far = 0.5f;
        renderCam.up.set(up);
        renderCam.update();
        bb.clr();
        for (Vector3 vec : verts) {
            point.set(vec);
            // With a 1×1 viewport offset by -0.5 matching the 1×1 camera viewport, project returns
            // each point's x and y in camera-space units, and z changes linearly with depth along
            // the view direction.
            point = renderCam.project(point, -0.5f, -0.5f, 1f, 1f);
            vec.set(point);
        }
        bb.set(verts);
        Vector3 size =  bb.getDimensions(new Vector3());
        renderCam.near = bb.min.z;
        renderCam.far = bb.max.z;
        // Squares the frame on the larger extent and adds a 4-unit margin. For example, extents of
        // 10 by 6 give a 14 by 14 viewport, and near and far are each pushed out by 4.
        float width = Math.max(size.x, size.y);
        renderCam.viewportWidth = width;
        renderCam.viewportHeight = width;
        renderCam.viewportWidth = width + 4;
        renderCam.viewportHeight = width + 4;
        renderCam.near -= 4;
        renderCam.far += 4;
        renderCam.update();
        // Renders at 512×512 with a depth buffer; the image is later scaled down to 128×128 with
        // bilinear filtering.
        FrameBuffer fb = new FrameBuffer(Pixmap.Format.RGBA8888, 512, 512, true );
        fb.begin();
        Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl20.glEnable(GL20.GL_BLEND);
        Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl20.glViewport(0, 0, 512, 512);
        // A fully transparent clear colour leaves the PNG background transparent wherever no level
        // geometry is drawn.
        Gdx.gl20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        MenuEnvironment menuEnv = new MenuEnvironment(renderCam);
        Gdx.gl20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        Gdx.gl20.glViewport(0, 0, 512, 512);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        ModelBatch modelBatch = new ModelBatch();
        // All three flags are false here, whereas the main pass in renderFrame passes the debug
        // flag, false and true.
        level.render(this.modelBatch, menuEnv, renderCam, false, false, false);
        modelBatch.dispose();
         // Pack alignment 1 lets glReadPixels write the RGBA rows tightly into the pixmap's
         // buffer.
         Gdx.gl20.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
         Pixmap pixmap = new Pixmap(512, 512, Pixmap.Format.RGBA8888);
         ByteBuffer buffer = pixmap.getPixels();
         // The read happens before fb.end(), so it takes its pixels from the offscreen framebuffer
         // rather than the screen.
         Gdx.gl20.glReadPixels(0, 0, 512, 512, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, buffer);
        fb.end();
        fb.dispose();
        Pixmap resultPixmap = new Pixmap(128, 128, pixmap.getFormat());
        resultPixmap.setFilter(Pixmap.Filter.BiLinear);
        resultPixmap.setBlending(Pixmap.Blending.SourceOver);
        resultPixmap.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, 128, 128);
        pixmap.dispose();
        PixmapIO.PNG writer = new PixmapIO.PNG();
        // glReadPixels returns rows bottom-up, so the PNG is written with Y flipped to come out
        // upright.
        writer.setFlipY(true);
        writer.write(out, resultPixmap);
        writer.dispose();
        resultPixmap.dispose();
    }

    /**
     * Clears the lightmap buffer to white when lightmapping is enabled.
     */
    public void clearLightmap() {
        if (lightmapRenderer != null) {
            // The source blend factor is switched to GL_ONE for the clear and then restored to
            // GL_SRC_ALPHA; updateEffects brackets the lightmap bake the same way.
            materialRegistry.setSourceFunction(GL20.GL_ONE);
            GLFrameBuffer buffer = this.materialRegistry.getLightmapBuffer();
            buffer.begin();
            Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            Gdx.gl20.glEnable(GL20.GL_BLEND);
            Gdx.gl20.glViewport(0, 0, buffer.getWidth(), buffer.getHeight());
            Gdx.gl20.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
            Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
            Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST);
            buffer.end();
            materialRegistry.setSourceFunction(GL20.GL_SRC_ALPHA);
        }
    }

    /**
     * Builds a LevelIO that shares this screen's registries, model builder and settings, so
     * setSettings and show() must have run first.
     */
    public LevelIO createLevelIO(boolean editor) {
        LevelIO io = new LevelIO(editor, worldRegistry, materialRegistry, modelBuilder);
        io.setProperties(settings);
        return io;
    }

    /**
     * Screen activation: Initialize camera, render, audio and input.
     */
    @Override
    public void show() {
        // Order matters here: the camera and rig must exist before setLevel, setCamera or resize
        // use them, and playerEvents must exist before it is registered on the bus at the end.
        resumeOverlay();
        this.camera = new PerspectiveCamera();
        this.cameraRig = new CameraRig(this);
        playerEvents = new PlayerEventController();
        // The first four sounds are only loaded; the rest are also mapped to event types. Once
        // subscribed to the bus below, the handler plays the mapped sound for each matching event.
        GameSoundHandler sounds = new GameSoundHandler();
        soundHandler = sounds;
        sounds.loadSound("ball_hit_0.mp3");
        sounds.loadSound("ball_hit_1.mp3");
        sounds.loadSound("ball_hit_2.mp3");
        sounds.loadSound("grill.mp3");
        sounds.registerSound(GameEvent.EventType.COLLECT_KEY, "collect_key.mp3");
        sounds.registerSound(GameEvent.EventType.COLLECT_COIN, "collect_coin.mp3");
        sounds.registerSound(GameEvent.EventType.COLLECT_TIMEPILL, "collect_timepill.mp3");
        sounds.registerSound(GameEvent.EventType.JUMP, "jump.mp3");
        sounds.registerSound(GameEvent.EventType.TRAMPOLINE_JUMP, "jump_trampoline.mp3");
        sounds.registerSound(GameEvent.EventType.FELL_DOWN, "ball_die_felldown.mp3");
        sounds.registerSound(GameEvent.EventType.SPIKE, "ball_die_spiked.mp3");
        sounds.registerSound(GameEvent.EventType.GRILLED, "ball_die_grilled.mp3");
        sounds.registerSound(GameEvent.EventType.RESPAWN, "start_beam.mp3");
        sounds.registerSound(GameEvent.EventType.FINISH, "finish_enter.mp3");
        sounds.registerSound(GameEvent.EventType.COLLECT_DIAMOND, "collect_diamond.mp3");
        sounds.registerSound(GameEvent.EventType.FINISH_OPENED, "open_finish.mp3");
        sounds.registerSound(GameEvent.EventType.STAR_LANDING, "starbam.mp3");
        sounds.registerSound(GameEvent.EventType.STAR_LANDING_FINAL, "starbam2.mp3");
        sounds.registerSound(GameEvent.EventType.EDITOR_ADD, "put.mp3");
        // Both textures are only queued here and fetched in createBall, which first runs from
        // reloadAssets after GameAssets.update() completes; ballSkinPath must return the same path
        // at both points.
        GameAssets.getInstance().loadTexture(ballSkinPath());
        GameAssets.getInstance().loadTexture("data/effects/ballGlow.jpg");

        // Requires setSettings to have been called before show().
        GraphicsOptions opt = this.settings;
        // Bullet is initialized before any physics body, such as the ball or the level, is
        // created.
        Bullet.init();
        if (opt.shadowMapping) {
            shadowBatch = new ModelBatch(new DepthShaderProvider());
        }
        if (opt.lightmapping) {
            lightmapRenderer = new ShadowRenderer();
        }
        viewport = new FillViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        GameUtils.updateViewport(viewport);
        setViewport(viewport);
        setOverlayViewport(viewport);
        if (opt.lensFlares) {
            flareStage = new LensFlareStage(skin);
            if (scene != null) {
                scene.setFlareStage(flareStage);
            }
        }
        loadingStage.build(skin);
        loadingStage.setViewport(viewport);
        loadingStage.setMessage(Localization.translate("msg.loading.blixa"));
        gameHud = new GameHud(skin);
        gameHud.setViewport(viewport);
        // When time runs out, TIME_OVER is dispatched; handleEvent treats it as fatal and respawns
        // the ball at once.
        gameHud.addTimerListener(new HudListener() {

			@Override
			public void onTimeUp() {
				EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.TIME_OVER));
			}
			
			@Override
			public void onResume() {
	            // The rig is stopped unless the level itself is paused.
	            if (level == null || !level.getPaused()) {
	                cameraRig.stop();
	            }
			}
			
			@Override
			public void onRewind() {
			}

			@Override
			public void onPause() {
				pauseGame();
				
			}

			@Override
			public boolean onPlay() {
				// Play always starts here: the game resumes.
				resumeGame();
				return true;
			}
        });
        
        DefaultShaderProvider provider = new DefaultShaderProvider(Gdx.files.internal("data/shaders/default.vertex.glsl"), Gdx.files.internal("data/shaders/default.fragment.glsl"));
        // NoOpRenderableSorter leaves renderables in the order they are submitted.
        modelBatch = new ModelBatch(provider, new NoOpRenderableSorter());
        modelBuilder = new ModelBuilder();
        touchHandler = new TouchController();
        gestureDetector = new ForwardingGestureDetector(scale * 5, 0.5f, 2, 0.5f, touchHandler);
        tiltSteering = new TiltSteering();
        
        // Control mode 0 selects touch and 1 selects the accelerometer; any other value, and every
        // platform other than Android, falls back to touch with tilt steering off.
        if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
        	InputMode selectedControl = null;
        	switch(GameProperties.getInstance().getProperties().controlMode) {
        	case 0:
        		selectedControl = InputMode.TOUCH;
        		break;
        	case 1:
        		selectedControl = InputMode.ACCELEROMETER;
        		break;
        	}
        	if(selectedControl != null) {
        		touchHandler.setEnabled(selectedControl.equals(InputMode.TOUCH));
            	tiltSteering.setEnabled(selectedControl.equals(InputMode.ACCELEROMETER));
        	}
        	else
        	{
                tiltSteering.setEnabled(false);
                touchHandler.setEnabled(true);
        	}
        }
        else
        {
            tiltSteering.setEnabled(false);
            touchHandler.setEnabled(true);
        }
        // The HUD is added first, so it sees input before CaptureInputHandler; the gesture
        // detector is appended only while playing, by addGestureProcessor.
        if(inputEnabled) {
        	inputMultiplexer = new InputMultiplexer();
        	inputMultiplexer.addProcessor(gameHud);
        	inputMultiplexer.addProcessor(new CaptureInputHandler(this));
        	Gdx.input.setInputProcessor(inputMultiplexer);
    	}
        messageStage = new PopupStage(skin);
        messageStage.setViewport(viewport);
        // The particle effect is loaded with the particle manager's batches, so copies made in
        // createBall can be added to that manager.
        ParticleEffectLoader.ParticleEffectLoadParameter loadParameter = new ParticleEffectLoader.ParticleEffectLoadParameter(ParticleManager.getInstance().getBatches()); 
        GameAssets.getInstance().load("data/particles/grillExplode.pfx", ParticleEffect.class, loadParameter);
        EventBus bus = EventBus.getInstance();
        // Clearing the bus first drops any subscribers left from an earlier show(), so each show()
        // starts with only this screen's handler, playerEvents and the sound handler.
        bus.clear();
        bus.register(new EventHandler<GameEvent>() {
            @Override
            public boolean handle(GameEvent event) {
                handleEvent(event);
                return false;
            }
        });
        bus.register(playerEvents);
        soundHandler.subscribe(bus);
    }

    

    /**
     * Switches to the camera rig's camera and starts it.
     */
    public void restart()
    {
        // Switches to the rig's camera before starting it, so the intro flight is what gets
        // rendered; onComplete runs when the rig finishes.
        setCamera(cameraRig.getCamera());
        gameHud.setSkipIntroVisible(true);
        cameraRig.start();
        refreshBodies();
    }

    /**
     * Queues the level stream while assets are still loading, otherwise reads it at once.
     *
     * @param inputStream serialized level
     */
    public void setPendingLevel(InputStream inputStream) {
        // Before loading finishes, the stream is kept and read by reloadAssets; if several arrive,
        // only the last one is kept.
        if (!started || !ready) {
            pendingLevelStream = inputStream;
        } else {
            readLevel(inputStream);
        }
    }


    /**
     * Runs once, on the first completed load. It builds the ball, reloads materials and world
     * assets, and reads a queued level. It then replaces each loaded sound with the instance
     * GameAssets holds under "data/sounds/" plus the same key.
     */
    public void reloadAssets() {
        createBall();
        materialRegistry.reload();
        worldRegistry.loadAssets();
        // createBall returns early when no level exists yet, so after a queued level is read here
        // the ball stays null until startGame creates it.
        if (pendingLevelStream != null) {
            readLevel(pendingLevelStream);
        }
        SoundPlayer player = soundHandler;
        for (Map.Entry<String, Sound> entry : player.loadedSounds.entrySet()) {
            Sound sound = GameAssets.getInstance().get("data/sounds/" + entry.getKey(), Sound.class);
            player.loadedSounds.put(entry.getKey(), sound);
          }
    }

    protected boolean startGame()
    {
        // Without a respawn point the game cannot start, and false is returned with nothing
        // changed.
        BallRespawn respawn = getRespawn();
        if (respawn == null) {
            return false;
        }
        refreshBodies();
        if (ball == null) {
            createBall();
        }
        // The ball is inserted into the level before its body is tuned and before it is respawned.
        level.insertEntity(ball, true);
        ball.getBody().setFriction(3);
        ball.getBody().setHitFraction(0.95f);
        // A restitution of 1 with a friction of 3 gives the ball full bounce along with a strong
        // grip.
        ball.getBody().setRestitution(1f);
        // Play switches rendering to the chase camera, which follows the ball.
        setCamera(followCamera);
        respawn.respawnBall(ball);

        if (inputMultiplexer != null) {
            Gdx.input.setInputProcessor(inputMultiplexer);
        }

        gameHud.setPlaying(true);
        addGestureProcessor();
        level.resume();
        // Calibration takes the current device tilt as neutral, so the ball does not roll off at
        // start.
        tiltSteering.calibrate();
        return true;
    }

    public void drawHud() {
        gameHud.act();
        gameHud.draw();
    }

    /**
     * Copies the main light's direction for updateShadowLight, and re-bakes the lightmap when
     * lightmapping is on and a level exists.
     */
    public void updateEffects() {
        if (scene == null) {
            return;
        }
        shadowDirection.set(scene.getMainLight().direction);
        if (lightmapRenderer != null && level != null) {
            materialRegistry.setSourceFunction(GL20.GL_ONE);
            lightmapRenderer.renderShadows(level, this.scene, this.materialRegistry.getLightmapBuffer());
            materialRegistry.setSourceFunction(GL20.GL_SRC_ALPHA);
        }
    }

    protected void drawUi() {
        loadingStage.act();
        loadingStage.draw();
    }

    public void drawMessages() {
        if (messageStage.visible) {
            messageStage.act();
            messageStage.draw();
        }
    }

    /**
     * Does nothing without a ball or a respawn point; otherwise it resets every level object, puts
     * the ball back and recalibrates tilt.
     */
    public void respawnBall() {
        if (ball == null) {
            return;
        }
        BallRespawn respawn = getRespawn();
        if (respawn == null) {
            return;
        }
        level.resetAll();
        respawn.respawnBall(ball);
        tiltSteering.calibrate();
    }

    /**
     * Sizes the camera to the current window in pixels and hands perspective cameras to the scene
     * for flares and lighting.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        camera.viewportHeight = Gdx.graphics.getHeight();
        camera.viewportWidth = Gdx.graphics.getWidth();
        if (scene != null && camera instanceof PerspectiveCamera) {
            scene.setViewCamera((PerspectiveCamera) camera);
        }
        if (level != null) {
            level.updateCamera(camera);
        }
    }

    public void setLoadingMessage(String loading) {
        loadingStage.setMessage(Localization.translate(loading));
    }

    public void setSettings(GraphicsOptions settings) {
        this.settings = settings;
    }

    public void setDebug (boolean showDebug) {
        this.showDebug = showDebug;
    }

    public void showActor(Actor actor, float duration) {
        messageStage.showActor(actor, duration);
    }

    /**
     * Shows a colored popup message.
     */
    public void showText(String caption, Color color, float time) {
        messageStage.showMessage(caption, color, time);
    }

    /** When set, it is notified before each frame and the frame uses a fixed delta. */
    private FrameCapture renderListener;

    /** Set a listener that is triggered before each frame. */
    public void setRenderListener(FrameCapture listener) {
        // Makes render() call saveNext() before each frame and run at a fixed 1/60 s step.
        renderListener = listener;
    }

    /** Remove the render listener. */
    public void clearRenderListener() {
        renderListener = null;
    }

    /**
     * Unlike startGame, this neither respawns the ball nor switches the camera; it only restarts
     * HUD play, gestures, the level and tilt calibration.
     */
    public void resumeGame() {
        if (level == null) {
            return;
        }
        gameHud.setPlaying(true);
        addGestureProcessor();
        level.resume();
        tiltSteering.calibrate();
    }

    /**
     * Rebuilds the links between the finish and the keys each time it runs: the finish's
     * activators become exactly the keys now in the level, and each key points at the finish,
     * which may be null.
     */
    public void refreshBodies() {
        if (level == null) {
            return;
        }
        FinishObject finish = level.getComponent(FinishObject.class);
        LinkedList<KeyPickup> keys = level.getComponentsOfType(KeyPickup.class);
        if (finish != null) {
            finish.clearActivators();
            finish.addActivators(keys);
            finish.refreshState();
            // With no scene loaded the finish gets no light.
            finish.setLight(scene == null ? null : scene.getFillPointLight());
        }
        for (KeyPickup key : keys) {
            key.setLinkedDoor(finish);
        }
        LinkedList<TrampolineBehavior> trampolines = level.getComponentsOfType(TrampolineBehavior.class);
        for (TrampolineBehavior trampoline : trampolines) {
            // Trampoline bounds are refreshed so they match the current level.
            trampoline.updateBounds();
        }
    }

    public void updateShadowLight() {
        // Returns early unless shadow mapping is on and a camera and a shadow-capable scene exist.
        if (!settings.shadowMapping || camera == null || scene == null || !scene.hasShadowLight()) {
            return;
        }
        if (shadowDirection == null) {
            return;
        }
        DirectionalShadowLight shadowLight = scene.getShadowLight();
        shadowLight.getCamera().direction.set(shadowDirection);
        // The shadow camera keeps the main light's direction and is placed around the view
        // camera's position, so shadows follow the player.
        shadowLight.update(camera.position, null);
    }


    /**
     * Called when the camera rig finishes; hides the skip button and resumes the game.
     */
    @Override
    public void onComplete()
    {
        // Runs when the camera rig finishes; this callback is what starts play after the intro.
        gameHud.setSkipIntroVisible(false);
        resumeGame();
    }

    private void addGestureProcessor() {
        if (inputMultiplexer == null) {
            return;
        }
        // The identity check stops the detector from being added twice when both startGame and
        // resumeGame run.
        if (!inputMultiplexer.getProcessors().contains(gestureDetector, true)) {
            inputMultiplexer.addProcessor(gestureDetector);
        }
    }
    /**
     * Disposes the level and the lightmap renderer and clears the event bus.
     */
    @Override
    public void dispose() {
        // Disposes the level and the lightmap renderer, drops the chase camera and clears every
        // bus subscriber, including the sound handler.
        super.dispose();
        if (followCamera != null) {
            followCamera = null;
        }
        if (level != null) {
            level.dispose();
            level = null;
        }
        if (lightmapRenderer != null) {
            lightmapRenderer.dispose();
        }
        EventBus.getInstance().clear();
    }

    @Override
    public void hide() {
        super.hide();
    }

    private String ballSkinPath() {
        // The file name comes from the active ball skin in GameDatabase, so changing the skin
        // between show() and createBall changes which texture is looked up.
        return "data/textures/ballSkins/" + GameDatabase.getInstance().getData().getActiveBallSkin() + ".jpg";
    }

    /**
     * Removing the gesture detector stops gesture input while paused; resumeGame adds it back.
     */
    public void pauseGame() {
        gameHud.setPlaying(false);
        if (inputMultiplexer != null) {
            inputMultiplexer.removeProcessor(gestureDetector);
        }
        if (level != null) {
            level.pause();
        }
    }

    /**
     * Creates the player ball and its chase camera for the current level.
     */
    protected void createBall()
    {
        // Builds a white, textured ball with its glow and its own copy of the grill explosion,
        // then binds the chase camera, both steering inputs, the player events and the lights to
        // it.
        if (level == null) {
            return;
        }
        Material material = new Material(
            ColorAttribute.createDiffuse(Color.WHITE),
            ColorAttribute.createSpecular(Color.WHITE)
        );
        material.set(TextureAttribute.createDiffuse(GameAssets.getInstance().get(ballSkinPath(), Texture.class)));
        Texture glowTexture = GameAssets.getInstance().get("data/effects/ballGlow.jpg", Texture.class);
        TextureRegion ballGlow = new TextureRegion(glowTexture);
        ParticleEffect grillExplode = GameAssets.getInstance().get("data/particles/grillExplode.pfx");
		// Each ball gets its own initialized copy of the effect, registered with the particle
		// manager, rather than sharing the loaded asset.
		grillExplode = grillExplode.copy();
		grillExplode.init();
		ParticleManager.getInstance().addEffect(grillExplode);
		int segments = 12;
		// The sphere uses 12 segments by default and 32 when high-poly models are enabled.
		if (GameProperties.getInstance().getProperties().highPolyModels){
			segments = 32;
		}
        ball = new Ball(segments, material, ballGlow, grillExplode);
        followCamera = new ChaseCamera(ball);
        followCamera.setCollisionWorld(level);
        followCamera.updateChaseCamera(0);
        touchHandler.setVehicle(ball);
        tiltSteering.setVehicle(ball);
        level.setSelectedEntity(ball);
        playerEvents.setTarget(ball);
        updateWorldBindings();
    }

    public BallRespawn getRespawn() {
        if (level == null) {
            return null;
        }
        // Only the first respawn point in the list is used.
        LinkedList<BallRespawn> respawns = level.getComponentsOfType(BallRespawn.class);
        if (respawns.isEmpty()) {
            return null;
        }
        return respawns.getFirst();
    }

    @Override
    public void pause() {
        super.pause();
        // Sets the lifecycle pause flag that renderFrame checks; the level's own pause state is
        // left unchanged.
        paused = true;
    }

    public GameWorld getLevel() {
        return level;
    }

    /**
     * Main game loop called every frame by libGDX.
     * Delegates to {@link #renderFrame(float)} for actual rendering.
     * @param delta time since last frame in seconds
     */
    @Override
    public void render(float delta) {
        // The listener is read once into a local. While it is set, every frame uses a fixed delta
        // of 1/60 s (about 0.0167 s), whatever the real frame time.
        FrameCapture listener = renderListener;
        if (listener != null) {
            listener.saveNext();
            delta = 1f / 60f;
        }
        renderFrame(delta);
    }

    /**
     * Renders a single frame: updates game state, performs 3D rendering,
     * and draws overlays.
     *
     * @param delta time since last frame in seconds
     * @return true if a frame was actually rendered, false if skipped
     */
    public boolean renderFrame(float delta) {
        // Skip frame if flagged from previous frame
        if (skipFrame) {
            // The skipped frame is not cleared or drawn, and the flag is reset so only one frame
            // is dropped.
            skipFrame = false;
            return false;
        }

        // Clear buffers at start of frame
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // While loading, draw the loading UI and update assets
        if (!started || !ready) {
            drawUi();
            // update() returns true once every queued asset has finished loading.
            if (GameAssets.getInstance().update()) {
                boolean wasStarted = started;
                boolean wasReady = ready;
                started = true;
                ready = true;
                // reloadAssets runs only on the first completed load; later loads, such as a scene
                // switch, skip it.
                if (!wasStarted) {
                    reloadAssets();
                }
                // Since ready has just been set to true, this runs whenever ready was false
                // before, which includes every load started by loadScene.
                if (!wasReady && ready) {
                    if (scene != null) {
                        scene.setWorld(level);
                        if (!scene.isInitialized()) {
                            scene.initialize();
                        }
                        if (scene != null && camera instanceof PerspectiveCamera) {
                            scene.setViewCamera((PerspectiveCamera) camera);
                        }
                        updateShadowLight();
                        updateEffects();
                        notifyLevelStart();
                        updateWorldBindings();
                    }
                }
            }
            // Still loading, so the frame ends after the overlay.
            if (!started || !ready) {
                return false;
            }
        }

        // Handle pending reset
        if (pendingReset) {
            // Shadow state is synced with the settings before the first real frame; with no scene
            // loaded (no level yet, or an unknown environment) there is none to sync.
            pendingReset = false;
            // This setup frame draws the overlay, syncs the shadow light with the settings and
            // sets skipFrame, so the first real level frame is two frames after loading ends.
            onSetup();
            drawUi();
            // Sync shadow light state with current settings
            if (scene != null) {
                if (settings.shadowMapping) {
                    if (!scene.hasShadowLight()) {
                        scene.getOrCreateShadowLight();
                    }
                } else {
                    if (scene.hasShadowLight()) {
                        scene.disposeShadowMap();
                    }
                }
                scene.initialize();
            }
            skipFrame = true;
            return false;
        }


        // Update level and camera
        GameWorld currentLevel = level;
        if (currentLevel != null) {
            // The HUD timer and camera rig advance only when neither the application nor the level
            // is paused; the level itself updates whenever the application is not paused.
            if(!paused) {
            	if(!currentLevel.getPaused()) {
            		gameHud.update(delta);
                    cameraRig.update(delta);
            	}
        		currentLevel.update(delta);
            }
            // Tilt steering and the camera keep updating even while paused.
            tiltSteering.update(delta);
            // Chase cameras need the frame delta to follow the ball; other cameras only recompute
            // their matrices.
            if (camera instanceof ChaseCamera) {
                ((ChaseCamera) camera).updateChaseCamera(delta);
            } else {
                camera.update();
            }
        }

        // PHASE 1: Environment render
        if (scene != null) {
            // The environment is drawn first, then the depth buffer is cleared below, so the level
            // is never hidden behind environment geometry.
            scene.updateFlare(delta);
            scene.renderScene(modelBatch);
        } else {
            Gdx.gl20.glClearColor(0, 0, 0, 0);
            Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
        }



        // Update the shadow light camera
        updateShadowLight();

        // PHASE 2: Clear depth and render the level
        Gdx.gl20.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        if (level != null) {
        	checkFellOut();
            boolean debug = showDebug;
            // Shadow pass into the light's map, using the shadow camera and the depth-shader
            // batch.
            if (settings.shadowMapping && scene != null && scene.hasShadowLight()) {
                DirectionalShadowLight shadowLight = scene.getShadowLight();
                // When hasShadows() is false, begin and end still run on the light, but nothing is
                // rendered between them.
                if (hasShadows()) {
                    Camera curCam = shadowLight.getCamera();
                    shadowLight.begin();
                    level.render(shadowBatch, environment, curCam, showDebug, true, false);
                }
                else
                {
                    shadowLight.begin();
                }
                shadowLight.end();
            }
            Gdx.gl20.glClearColor(0, 0, 0, 1);
            // Main pass with the view camera; the last two flags differ from the shadow pass
            // (false, true instead of true, false).
            level.render(modelBatch, environment, camera, debug, false, true);
        }

        // PHASE 3: Lens flares (overlay, rendered after scene)
        if (flareStage != null) {
            // Flares are drawn last, over the rendered level.
            flareStage.act();
            flareStage.draw();
        }



        return true;
    }

    /**
     * Dispatches FELL_DOWN once when the ball leaves the level bounds. For example, positions
     * inside, outside, outside dispatch one event on the second check, and none on the third.
     */
    private void checkFellOut() {
		GameWorld levelReference = level;
		if (levelReference == null) {
		    return;
		}
		BoundingBox bounds = levelReference.getBounds();
		if (bounds == null) {
		    return;
		}
		WorldObject ballRef = ball;
		if (ballRef == null) {
		    return;
		}
		ballRef.getPosition(tmpPosition);
		boolean isInBounds = bounds.contains(tmpPosition);
		if (wasInsideBounds && !isInBounds) {
			// followCamera is created together with the ball in createBall, so it exists whenever
			// ball is non-null.
			followCamera.pause();
			EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.FELL_DOWN));
		}
		wasInsideBounds = isInBounds;
	}

	/**
     * Screen resize handler, adjusts viewports and camera aspect.
     * @param width new screen width in pixels
     * @param height new screen height in pixels
     */
    @Override
    public void resize(int width, int height) {
        // Returns early before show() has created the viewport.
        if (viewport == null) {
            return;
        }
        if (flareStage != null) {
            // The flare aspect ratio is width over height; for example, 1920×1080 gives about
            // 1.78.
            flareStage.setAspectRatio((float) width / (float) height);
        }
        GameUtils.updateViewport(viewport);
        // camera is set in show before viewport, so it is non-null whenever this point is
        // reached.
        camera.viewportHeight = height;
        camera.viewportWidth = width;
    }

    /**
     * Resume from pause state.
     */
    @Override
    public void resume() {
        super.resume();
        paused = false;
    }

    /**
     * Clears any pending popup messages.
     */
    public void clearMessages() {
        // Resets the popup timer to clear pending messages.
        messageStage.resetTimer();
    }


    public abstract void onLevelLoadFailed();

    /**
     * Every event goes to the HUD first. Fatal events then respawn the ball: TIME_OVER does so at
     * once, while other fatal types first let the ball react and schedule the respawn after 2
     * seconds.
     */
    public void handleEvent(GameEvent event) {
        gameHud.onEvent(event);

        if (event.getType() == GameEvent.EventType.SHOW_INFOTEXT) {
            // Requires a ball to exist whenever this event type arrives.
            ball.startBoost(1.0f);
        }
        if (GameEvent.isFatal(event.getType())) {
        	if(GameEvent.EventType.TIME_OVER.equals(event.getType())) {
        		respawnBall();
        		return;
        	}
        	ball.handleEvent(event.getType());
			Scheduler.getInstance().schedule(new Scheduler.Task() {
				@Override
				public void run() {
					respawnBall();
				}
			}, 2f);
        }
    }

    protected void onSetup() {}

    /** Called once a loaded level is set. */
    public void onLevelLoaded() {}

    /**
     * Builds the camera rig's intro path through the current level.
     */
    protected void onReset() {
        if (level != null) {
            cameraRig.buildPath(level);
        }
    }

    /**
     * Rebuilds the level's models, which renderFrame runs after a scene finishes loading and
     * setLevel runs when the scene is unchanged.
     */
    public void notifyLevelStart() {
        if (level != null) {
            level.rebuildModels();
        }
    }

    protected boolean hasShadows() {
        // Shadows are cast only when a scene exists and reports itself available.
        return scene != null && scene.isAvailable();
    }

}
