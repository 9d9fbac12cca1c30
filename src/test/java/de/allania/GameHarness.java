package de.allania;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the game as the desktop launcher does, in a real window (Xvfb in CI), on its own thread;
 * tests run their steps on the render thread.
 */
public final class GameHarness {
    /**
     * Set by the game thread when the application fails; check rethrows it on the test thread.
     */
    private static final AtomicReference<Throwable> failure = new AtomicReference<>();
    private static KulaGame game;

    private GameHarness() {
    }

    /** Starts the game once per test JVM and waits until the main menu is shown. */
    public static synchronized KulaGame start() throws Exception {
        // The game is started only once, because its thread stays inside the application for the
        // game's lifetime.
        if (game != null) return game;
        CompletableFuture<Void> created = new CompletableFuture<>();
        game = new KulaGame(null) {
            @Override
            public void create() {
                super.create();
                // Completed only after super.create, so start returns once create has finished.
                created.complete(null);
            }
        };
        game.addListener(new de.allania.desktop.DesktopLauncher.DesktopListener());
        // The Lwjgl3Application constructor blocks until the window closes, so it runs on its own
        // thread.
        Thread thread = new Thread(() -> {
            try {
                Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
                config.setWindowedMode(1280, 720);
                new Lwjgl3Application(game, config);
            } catch (Throwable t) {
                failure.set(t);
                // A failure before create releases the waiting start at once, instead of after the
                // timeout.
                created.completeExceptionally(t);
            }
        }, "game");
        // Daemon, so the open window does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        // Throws a TimeoutException when create has not finished within 60 seconds.
        created.get(60, TimeUnit.SECONDS);
        return game;
    }

    /** Runs the step on the render thread and returns its result. */
    public static <T> T call(Callable<T> step) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        // Gdx.app is set by the game thread, so start must have run before this.
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(step.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(60, TimeUnit.SECONDS);
        } finally {
            // Checked even on success, so a failure on the game thread during the step fails this
            // test.
            check();
        }
    }

    public static void run(Runnable step) throws Exception {
        call(() -> {
            step.run();
            return null;
        });
    }

    /** Lets the game render for the given seconds. */
    public static void play(float seconds) throws Exception {
        // Only the test thread sleeps; the game keeps rendering on its own thread meanwhile.
        Thread.sleep((long) (seconds * 1000));
        check();
    }

    /** Waits until the condition holds on the render thread. */
    public static void await(Callable<Boolean> condition, float seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        // Polled every 50 ms on the render thread. The last check may come just after the
        // deadline.
        while (!call(condition)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + seconds + " s");
            Thread.sleep(50);
        }
    }

    /** Fails when the game's thread has died. */
    public static void check() {
        Throwable t = failure.get();
        if (t != null) throw new AssertionError("the game failed", t);
    }
}
