package de.allania.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import de.allania.GameListener;
import de.allania.KulaGame;

/**
 * Starts the game in a desktop window. Run it with the assets folder as the working directory.
 */
public class DesktopLauncher {

    /**
     * Desktop side of the platform callbacks: share links go to the clipboard, mail links to the
     * system's mail program.
     */
    public static class DesktopListener implements GameListener {
        /**
         * Store status text only goes to the log on desktop.
         */
        @Override
        public void onStatus(String str) {
            Gdx.app.log("Store", str);
        }

        @Override
        public void onShareLink(String str) {
            Gdx.app.getClipboard().setContents(str);
            Gdx.app.log("Share", str);
        }

        @Override
        public void onMessage(String str) {
            Gdx.net.openURI(str);
        }

        @Override
        public boolean isBusy() {
            return true;
        }
    }

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Kula");
        config.setWindowedMode(1280, 720);
        config.useVsync(true);
        // The listener is added before the application starts, so it is in place when create runs.
        KulaGame game = new KulaGame(null);
        game.addListener(new DesktopListener());
        // This constructor runs the game loop and returns only after the window closes.
        new Lwjgl3Application(game, config);
    }
}
