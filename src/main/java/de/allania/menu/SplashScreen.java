/*
 * Fades the spacerok image in, slides the bar across it with a cosine ease, then fades the image
 * out, over about four seconds, and calls onComplete once when the timeline ends or the user cuts
 * it short. show builds the stage, images, renderer and input handling, and must run before
 * render, resize or dispose, which use what it creates. Each render advances elapsed and places
 * the bar until finish sets finished; after that frames are still drawn but nothing moves. A touch
 * release or the action input reaches the same finish call.
 */
package de.allania.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import de.allania.GameUtils;
import app.input.ActionInputAdapter;

public abstract class SplashScreen implements Screen
{
    private Stage stage;
    private Table table;
    private Image bar;
    private Image spacerok;
    /**
     * Seconds counted from the second render call; only grows while the timeline is unfinished,
     * and every phase is chosen from it.
     */
    private float elapsed;
    private ShapeRenderer renderer;
    /**
     * Copied from white so changing its alpha leaves the shared Color.WHITE constant untouched.
     */
    private Color tint = Color.WHITE.cpy();
    /**
     * Set once by finish; stops the timeline and keeps onComplete from running again.
     */
    private boolean finished = false;
    private boolean firstFrame = true;
    private Skin skin;

    @Override
    public void render(float delta)
    {
        // The first call only clears the flag: nothing is drawn and its delta is not added to
        // elapsed.
        if(firstFrame)
        {
            firstFrame = false;
            return;
        }

        // animation
        if(!finished)
        {
            elapsed += delta;
            // Bar offset as a fraction of 270 pixels: -1 puts it 270 pixels left of its rest spot,
            // 0 at rest.
            float x = -1;
            if(elapsed < 1)
            {
                tint.a = elapsed;
            }
            else if(elapsed > 1 && elapsed < 3)
            {
                tint.a = 1;
                // Cosine ease from -1 to 0: at elapsed 1.5, v is 0.35, cos(0.35π) is about 0.45,
                // so x is about -0.73, or about -196 pixels after scaling. v passes 1 near elapsed
                // 2.43, after which x stays 0.
                float v = (elapsed-1) * 0.7f;
                // the slide progress is clamped to 1
                f_if: {
                    if (v > 1f) {
                        x = -1 + (-0.5f * MathUtils.cos(MathUtils.PI * 1f) + 0.5f);
                        break f_if;
                    }
                    x = -1 + (-0.5f * MathUtils.cos(MathUtils.PI * v) + 0.5f);
                }
            }
            else if(elapsed > 3 && elapsed < 4)
            {
                // The image fades out linearly, for example alpha 0.5 at elapsed 3.5, while the
                // bar stays at rest.
                tint.a = 1 - (elapsed-3);
                x = 0;
            }
            else
            {
                tint.a = 0;
                x = 0;
            }
            x = x * 270;
            // The bar follows the image, 30 pixels left of it and 21 up, shifted by the slide
            // offset.
            bar.setPosition(spacerok.getX() - 30 + x, spacerok.getY() + 21);
            spacerok.setColor(tint);

            // Past four seconds the timeline ends; once finished is set this block is skipped,
            // while later frames still draw the stage.
            if (elapsed > 4)
            {
                finish();
            }
        }

        // render
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
        table.drawDebug(renderer);
    }
    /**
     * Called at most once, from finish, whether the splash ends by time or by input.
     */
    public abstract void onComplete();
    /**
     * Can be called several times: by the timeline, by an action and by a touch. Only the first
     * call invokes onComplete.
     */
    public void finish()
    {
        if (finished)
        {
            return;
        }
        finished = true;
        onComplete();
    }

    /**
     * Only keeps the skin; the stage, images and renderer are built later in show.
     */
    public SplashScreen(Skin skin, float overallTime)
    {
        this.skin = skin;
    }
    @Override
    public void dispose()
    {
        stage.dispose();
        renderer.dispose();
    }

    @Override
    public void hide()
    {

    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resize(int width, int height)
    {
        GameUtils.updateViewport(stage.getViewport());
    }

    @Override
    public void resume()
    {

    }

    @Override
    public void show()
    {
        stage = new Stage();

        table = new Table();
        table.row().expandX();
        // The bar goes straight onto the stage rather than into the table, so render can place it
        // freely against the centered image.
        bar = new Image(skin.getDrawable("spacerok_bar"));
        bar.setWidth(280);
        bar.setHeight(12);
        spacerok = new Image(skin.getDrawable("spacerok"));
        spacerok.setOrigin(Align.center);
        table.add(spacerok).center();
        table.row().expandX();


        table.setFillParent(true);
        stage.addActor(table);
        stage.addActor(bar);
        renderer = new ShapeRenderer();

        // The multiplexer replaces the current input processor and does not include the stage, so
        // only these two processors receive input.
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(new ActionInputAdapter()
        {
            @Override
            public boolean onAction()
            {
                finish();
                return true;
            }

            @Override
            public boolean scrolled(float amountX, float amountY) {
                return false;
            }
        });
        multiplexer.addProcessor(new InputProcessor()
        {
                 @Override
                 public boolean keyDown(int keycode) {
                     return false;
                 }

                 @Override
                 public boolean keyUp(int keycode) {
                     return false;
                 }

                 @Override
                 public boolean keyTyped(char character) {
                     return false;
                 }

                 @Override
                 public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                     return true;
                 }

                 @Override
                 public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                     finish();
                     return true;
                 }
                 @Override
                 public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
                     return false;
                 }

                 @Override
                 public boolean touchDragged(int screenX, int screenY, int pointer) {
                     return false;
                 }

                 @Override
                 public boolean mouseMoved(int screenX, int screenY) {
                     return false;
                 }

                 @Override
                 public boolean scrolled(float amountX, float amountY) {
                     return false;
                 }
             }
        );
        Gdx.input.setInputProcessor(multiplexer);

    }
}
