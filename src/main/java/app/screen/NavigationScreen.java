/*
 * Hosts a stack of menus with animated changes between them and a fixed header stage drawn on top.
 * showMenu records each menu for disposal, pushes the current one onto the back stack together
 * with its transition, and starts a 0.35 second transition. It also puts the new menu into the
 * input chain between the header stage and this screen. drawFrame runs each render: while a
 * transition runs, it eases progress and lets the ViewTransition move both menu roots, then resets
 * them when it ends. goBack pops the stack through showMenu, and any StageScreen overlay is drawn
 * last.
 */
package app.screen;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvent;
import app.input.TapListener;
import app.ui.transition.ViewTransition;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import de.allania.GameUtils;
import de.allania.ui.SafeAreaTable;

import java.util.LinkedList;

public class NavigationScreen extends StageScreen implements InputProcessor {

    /**
     * This list and backTransitions stay the same length; each transition is the one used when
     * leaving that menu, and it is used again to return.
     */
    private LinkedList<Menu> backStack = new LinkedList<>();
    private LinkedList<ViewTransition> backTransitions = new LinkedList<>();
    private TextButton backButton = null;
    private Viewport uiViewport;
    private Viewport screenViewport;
    private Stage stage;
    private Camera camera = new OrthographicCamera();
    private SpriteBatch batch;
    private float offset = 0;
    private float zoom = 1f;
    private float headerHeight = 32f;
    private Color clearColor = Color.BLACK;
    private boolean shown = false;
    private boolean showBackButton = false;
    private Menu current;
    private Menu outgoing;
    private Menu incoming;
    /**
     * Runs from 0 to 1 during a transition and grows by speed times delta on each frame.
     */
    private float progress;
    private float speed;
    private boolean reverse;
    private ViewTransition transition;
    /**
     * Holds every menu ever shown, without duplicates, so dispose releases all of them, including
     * those still on the back stack.
     */
    private LinkedList<Disposable> disposables = new LinkedList<Disposable>();
    /**
     * The order is header stage, current menu, then this screen, so this screen only gets key
     * events the other two did not handle.
     */
    protected InputMultiplexer input;
    protected boolean transitioning;
    public boolean firstFrame;

    public NavigationScreen(Skin skin, Menu firstMenu, Actor header) {
        // Both viewports stretch over the current pixel size: uiViewport holds the header stage,
        // and screenViewport holds the menus and overlays.
        uiViewport = new ScalingViewport(Scaling.stretch, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        screenViewport = new ScalingViewport(Scaling.stretch, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        stage = new Stage();
        stage.setViewport(uiViewport);
        setOverlayViewport(screenViewport);
        camera = new OrthographicCamera();
        camera.position.x = 0;
        camera.position.y = 0;
        // A one-unit-wide camera whose height resize later sets to the screen's aspect ratio.
        camera.viewportHeight = 1;
        camera.viewportWidth = 1;
        batch = new SpriteBatch();

        backButton = new TextButton("BACK", skin);
        backButton.addListener(new TapListener() {
            @Override
            public void onTap() {
                goBack();
            }
        });
        backButton.setVisible(false);

        // Catches the Android back key so it reaches keyDown and goBack instead of closing the
        // app.
        Gdx.input.setCatchBackKey(true);

        // The header fills the width with the back button at the top right, and the empty
        // expanding row below pushes both to the top.
        Table ui = new Table();
        ui.add(header).expandX().fillX();
        ui.add(backButton).width(140).height(56).top().right().pad(8);
        ui.row();
        ui.add().expand();
        WidgetGroup container = new SafeAreaTable(ui);
        container.setFillParent(true);
        stage.addActor(container);

        input = new InputMultiplexer();
        input.addProcessor(stage);
        input.addProcessor(this);

        // current is still null here, so the first menu appears without a transition or a
        // back-stack entry.
        this.showMenu(firstMenu, true, ViewTransition.zoom);
    }

    public void drawFrame(float delta) {
        if (current == null) return;

        if (transitioning) {

            // Skipping the first step draws frame zero at progress 0, even if that frame's delta
            // is large.
            if (firstFrame) {
                firstFrame = false;
            } else {
                progress += delta * speed;
            }

            Group clientOut = null;
            Group clientIn = null;

            if (outgoing != null) {
                clientOut = outgoing.getRoot();
            }
            if (incoming != null) {
                clientIn = incoming.getRoot();
            }

            // The last frame draws both menus where they stand and then resets each root to full
            // alpha, scale 1 and the origin for later use.
            if (progress >= 1) {
                transitioning = false;

                if (outgoing != null) {
                    outgoing.draw();
                    // In both directions the menu being left is the "from" menu (outgoing when
                    // reversing, incoming when pushing), so only that one gets onHidden.
                    if (reverse) outgoing.onHidden();
                }
                if (incoming != null) {
                    incoming.draw();
                    if (!reverse) incoming.onHidden();
                }
                stage.draw();

                if (clientOut != null) {
                    clientOut.getColor().a = 1;
                    clientOut.setScale(1);
                    clientOut.setPosition(0, 0);
                }
                if (clientIn != null) {
                    clientIn.getColor().a = 1;
                    clientIn.setScale(1);
                    clientIn.setPosition(0, 0);
                }
            } else {

                // cosine ease from 0 to 1
                float p = -((float) (Math.cos(Math.PI * progress) * 0.5d)) + 0.5f;
                // A push runs the back animation in reverse: startTransition swaps the roles and p
                // falls from 1 to 0. For example, progress 0.25 eases to about 0.146, which
                // becomes 0.854 for a push.
                p = reverse ? p : (1f - p);


                transition.apply(uiViewport, clientOut, clientIn, p);


                // Outgoing is drawn first and incoming on top, so the menu being left is on top
                // during a push and underneath when going back.
                if (outgoing != null) {
                    outgoing.draw();
                }

                if (incoming != null) {
                    incoming.draw();
                }

                stage.draw();
            }
        } else {
            // Menus only act while no transition runs; during a transition they are drawn but not
            // updated.
            current.act(delta);
            current.draw();

            stage.draw();
        }

        // Overlays are drawn after the menus and the header, so they always appear on top.
        updateOverlay(delta);
    }

    public void showMenu(Menu menu, boolean push, ViewTransition transition) {

        // Registered before the early return, so showing the same menu again adds no duplicate.
        if (!disposables.contains(menu)) {
            disposables.add(menu);
        }

        if (current == menu) return;

        if (current != null) {
            input.removeProcessor(current);

            // Only a push records the old menu; going back passes push=false, and goBack removes
            // the entry itself.
            if (push) {
                backStack.add(current);
                backTransitions.add(transition);
            }

            current.onHide();
            // A push gives reverse=false, and 0.35 seconds gives a speed of about 2.86 per second,
            // which is roughly 21 frames at 60 fps.
            startTransition(current, menu, !push, transition, 0.35f);

            // Sent only when switching menus, so the first menu in the constructor gets no "show"
            // event.
            Analytics.send(new AnalyticsEvent("Menu", "show", menu.getTitle()));
        }

        menu.setViewport(screenViewport);
        menu.setNavigator(this);

        current = menu;
        fitActors(menu);

        // This screen is removed and added again so that it stays last, behind the newly added
        // menu.
        input.removeProcessor(this);
        input.addProcessor(current);
        input.addProcessor(this);

        // Before show() the screen is not visible, so show() itself calls onShow for the menu that
        // is current then.
        if (shown) current.onShow();
        Analytics.logEvent(current.getTitle());

        updateBackButton();
    }

    @Override
    public void show() {
        // Input is set before resumeOverlay so that a resumed overlay saves the multiplexer as the
        // processor to restore when it closes.
        Gdx.input.setInputProcessor(input);
        if (current != null) {
            current.onShow();
            Analytics.logEvent(current.getTitle());
        }
        resumeOverlay();

        shown = true;

        updateBackButton();
    }

    private void fitActors(Stage stage) {
        if (stage == null) return;

        for (Actor a : stage.getActors()) {
            a.setPosition(0, 0);
            // Each top-level actor fills the width and the height minus the header; at 1080x1920
            // with a 32 header that gives 1080x1888.
            a.setSize(uiViewport.getWorldWidth(), uiViewport.getWorldHeight() - headerHeight);
        }
    }

    private void updateBackButton() {
        if (!showBackButton) {
            backButton.setVisible(false);
            return;
        }

        // The button shows only when enabled on the screen, when there is a menu to go back to,
        // and when the current menu allows going back.
        boolean visible = !backStack.isEmpty();
        if (visible && !current.isBackEnabled()) visible = false;

        if (visible) {
            backButton.setVisible(true);
            backButton.setText("<<");
        } else {
            backButton.setVisible(false);
        }
    }

    @Override
    public void dispose() {
        // Disposing every registered menu means no menu may be used after this screen is disposed.
        for (Disposable d : disposables) {
            d.dispose();
        }
        disposables.clear();
        stage.dispose();
        batch.dispose();
    }

    @Override
    public void hide() {
        shown = false;
        // StageScreen.hide clears its active flag, so an overlay shown while hidden does not take
        // the input.
        super.hide();
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back handles Android and Escape on key release handles desktop; returning false lets the
        // event go on, since this processor is last.
        if (keycode == Keys.BACK) goBack();

        if (keycode == Keys.D) {
            current.setDebugAll(!current.isDebugOn());
        }

        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        if (keycode == Keys.ESCAPE) goBack();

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

    public void refresh(float delta) {
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public void goBack() {
        // With an empty stack, back exits the app only when the back button is enabled; otherwise
        // it does nothing.
        if (backStack.isEmpty()) {
            if (showBackButton)
                Gdx.app.exit();
        } else {
            // showMenu with push=false leaves the stack alone, so the entry is removed afterwards
            // here.
            showMenu(backStack.getLast(), false, backTransitions.getLast());
            backStack.removeLast();
            backTransitions.removeLast();
            // Needed because the call inside showMenu ran while the popped menu was still on the
            // stack.
            updateBackButton();
        }
    }

    @Override
    public void render(float delta) {
        Gdx.gl20.glClearColor(clearColor.r, clearColor.g, clearColor.b, 1);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Alpha blending is switched on every frame, so fading menu roots draw with transparency.
        Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl20.glEnable(GL20.GL_BLEND);

        camera.update();

        drawFrame(delta);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        GameUtils.updateViewport(screenViewport);
        fitActors(current);
        GameUtils.updateViewport(uiViewport);
        // For example, 1080x1920 gives a camera 1 unit wide and 1.78 units high.
        camera.viewportHeight = (float) height / (float) width;
        camera.update();
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    public void setHeaderHeight(float v) {
        headerHeight = v;
    }

    public void setBackButtonVisible(boolean visible) {
        this.showBackButton = visible;
        updateBackButton();
    }

    /**
     * When reverse is false the roles are swapped, so "outgoing" holds the new menu and "incoming"
     * the old one.
     */
    public void startTransition(Menu from, Menu to, boolean reverse, ViewTransition transition, float dur) {
        if (reverse) {
            outgoing = from;
            incoming = to;
        } else {
            outgoing = to;
            incoming = from;
        }
        this.transition = transition;
        progress = 0;
        transitioning = true;
        // A duration of 0.35 gives a speed of 1/0.35, about 2.86, so progress reaches 1 after 0.35
        // seconds.
        speed = 1f / dur;
        firstFrame = true;
        this.reverse = reverse;
    }
}
