/*
 * Shows a rotating 3D earth scene behind the navigation menus, with a fade-in from black and a
 * lens-flare overlay. show() creates the scene once and starts asset loading. render() polls
 * GameAssets each frame until loading ends, then initializes the scene and gives it the camera and
 * flare stage. After that, each frame renders the scene, spins the camera, draws the fading black
 * cover and the flares, and only then draws the menu frame. setScene can swap in another
 * environment, whose own camera then replaces the one built in the constructor and sized by
 * resize.
 */
package de.allania.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.screen.Menu;
import app.screen.NavigationScreen;
import de.allania.GameAssets;
import de.allania.GameUtils;
import de.allania.economy.GameDatabase;
import de.allania.lensflare.LensFlareStage;
import de.allania.game.properties.QualityLevel;
import de.allania.nav.ServerSession;
import de.allania.scene.EnvironmentRegistry;
import de.allania.scene.SceneEnvironment;

public class EarthScreen extends NavigationScreen {

    private ModelBatch modelBatch;

    private PerspectiveCamera camera;

    private SceneEnvironment scene;

    private SpriteBatch spriteBatch;

    private TextureRegion whiteRegion;

    private boolean loading;

    private boolean needsSetup = true;

    /**
     * Opacity of the black cover; it falls by delta each frame, so starting at 1f the cover is
     * gone after about one second of frame time.
     */
    private float fadeAlpha = 1f;

    private boolean fading = true;

    private LensFlareStage flareStage;

    private ServerSession session;

    private CurrencyBar currencyBar;

    @Override
    public void render(float delta) {

        Gdx.gl20.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        Gdx.gl20.glClearColor(0, 0, 0, 1);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // While assets load, the screen stays cleared to black and returns early, so neither the
        // scene nor the menus are drawn.
        if (loading) {

            if (GameAssets.getInstance().update()) {

                loading = false;
                // The scene is initialized only when loading first completes, and only then gets
                // the camera and flare stage.
                if(!scene.isInitialized()) {
                    scene.initialize();
                }
                scene.setViewCamera(camera);
                scene.setFlareStage(flareStage);
            }

            return;
        }

        // Without a scene, only the base navigation screen is rendered.
        if (scene == null) {

            super.render(delta);
            return;
        }

        scene.updateFlare(delta);

        scene.renderScene(modelBatch);

        // Spins the camera about its own up vector by delta degrees, which is one degree per
        // second of frame time.
        camera.rotate(delta, camera.up.x, camera.up.y, camera.up.z);

        if (fading) {
            spriteBatch.begin();
            spriteBatch.setColor(0, 0, 0, fadeAlpha);
            // whiteRegion is tinted black at the current alpha and stretched over the camera's
            // viewport, covering the scene.
            spriteBatch.draw(whiteRegion, 0, 0, camera.viewportWidth, camera.viewportHeight);
            spriteBatch.end();

            fadeAlpha -= delta;
            if (fadeAlpha <= 0) {
                fading = false;
            }
        }

        if (flareStage != null) {

            flareStage.act();
            flareStage.draw();
            scene.renderFlares();
        }

        // Menus appear once the cover is half transparent: at 60 frames per second (delta about
        // 0.0167) that takes about 30 frames, or half a second.
        if (fadeAlpha <= 0.5f) {
            drawFrame(delta);
        }
    }

    @Override
    public void show() {

        super.show();

        // needsSetup ensures the scene is created and its high-quality assets queued only on the
        // first show; later shows reuse it.
        if (needsSetup) {
            needsSetup = false;
            scene = EnvironmentRegistry.getInstance().create("earth", new ModelBuilder());
            scene.loadAssets(QualityLevel.HIGH);
            loading = true;
        }

        currencyBar.setDiamonds(GameDatabase.getInstance().getData().getNumDiamonds());

        // Any exception from refreshAccount is caught and dropped, so show() still completes.
        try {
            session.refreshAccount();
        } catch (Exception ex) {

        }
    }

    public EarthScreen(Skin skin, Menu firstMenu, CurrencyBar currencyBar, ServerSession session) {

        super(skin, firstMenu, currencyBar);

        this.currencyBar = currencyBar;

        this.session = session;

        setBackButtonVisible(true);

        // Routes input to the base screen's input processor as soon as the screen is built.
        Gdx.input.setInputProcessor(input);

        modelBatch = new ModelBatch();
        camera = new PerspectiveCamera();
        spriteBatch = new SpriteBatch();
        whiteRegion = skin.getRegion("white");
        GameUtils.fixBleeding(whiteRegion);

        flareStage = new LensFlareStage(skin);
        flareStage.setEnabled(true);
    }

    @Override
    public void dispose() {

        super.dispose();
        modelBatch.dispose();
    }

    @Override
    public void pause() {

    }

    public SceneEnvironment getScene() {

        return scene;
    }

    @Override
    public void resize(int width, int height) {

        super.resize(width, height);

        if (flareStage != null) {
            // The flare stage follows the new width-to-height ratio; for example, 1920 by 1080
            // gives about 1.78.
            flareStage.setAspectRatio((float)width / (float)height);
        }

        camera.viewportHeight=height;
        camera.viewportWidth=width;
        camera.update();
    }

    @Override
    public void resume() {

    }

    public void setScene(SceneEnvironment scene) {

        this.scene = scene;
        // The adopted scene has its world cleared and receives this screen's flare stage; its
        // camera becomes the one rotated in render and resized here.
        this.scene.setWorld(null);
        this.scene.setFlareStage(flareStage);
        camera = this.scene.getViewCamera();
    }
}
