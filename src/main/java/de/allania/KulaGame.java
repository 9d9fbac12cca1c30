/*
 * Top-level libGDX game. create loads saved data and settings, fixes a device id, loads shared
 * sounds and the particle texture, and builds the skin, materials, music playlists and menu
 * screens, then shows a splash screen that hands over to the menu. Every screen change through
 * setScreen also picks the music: menu playlist on the menu screen, game playlist on a level,
 * silence in the editor. Level and editor screens are built fresh on each open, borrow the menu's
 * scene, and hand it back when disposed in returnToMenu. The constructor stores a static instance
 * so other code can reach the game and its listeners.
 */
package de.allania;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvent;
import app.input.ParticleManager;
import app.input.Scheduler;
import app.lang.Language;
import app.lang.Localization;
import app.music.Playlist;
import app.music.PlaylistMusicPlayer;
import app.platform.VersionLoader;
import app.ui.transition.ViewTransition;

import de.allania.economy.GameDatabase;
import de.allania.economy.ProgressData;
import de.allania.editor.LevelEditor;
import de.allania.game.GameScreen;
import de.allania.game.WorldComponents;
import de.allania.game.properties.GameProperties;
import de.allania.menu.CurrencyBar;
import de.allania.menu.EarthScreen;
import de.allania.menu.LevelItem;
import de.allania.menu.LocalLevelItem;
import de.allania.menu.MainMenuScreen;
import de.allania.menu.RatingReminderDialog;
import de.allania.menu.SplashScreen;
import de.allania.menu.UserEpisodeItem;
import de.allania.menu.level.LevelSaver;
import de.allania.nav.ServerSession;
import de.allania.ui.TimedDialog;
import de.fentavel.ui.list.ItemList;

import java.util.LinkedList;

public class KulaGame extends Game {

    private Skin skin;
    /**
     * Listeners are notified in the order they were added; none are ever removed.
     */
    private LinkedList<GameListener> listeners = new LinkedList<>();
    private MaterialRegistry materials;
    private GameScreen levelScreen;
    private MainMenuScreen mainMenu;
    private EarthScreen menuScreen;
    private LevelEditor editorScreen;
    private WorldRegistry worldRegistry;
    private Texture particleTexture;
    private BillboardParticleBatch particleBatch;
    private PlaylistMusicPlayer musicPlayer;
    private float uiScale;
    /**
     * Set at the end of create; openLevel uses it to hold back a playable level requested before
     * startup finished.
     */
    private boolean started = false;
    /**
     * Device id passed to the constructor; when null, create reads the saved one or generates and
     * saves a new one.
     */
    private String deviceId;

    @Override
    public void create() {
        GameDatabase.getInstance().getData();
        ProgressData data = GameDatabase.getInstance().getData();

        String currentVersion = VersionLoader.getVersion(KulaGame.class).toString();
        String dbVersion = data.getVersion().toString();

        if (dbVersion.equals("1.23.0")) {
            // Databases of version 1.23.0 get a reset UI scale and specular mapping enabled
            GameProperties.getInstance().getProperties().uiScale = 1.0f;
            GameProperties.getInstance().getProperties().specularMapping = true;
            GameProperties.getInstance().save();
        }
        if (!currentVersion.equals(data.getVersion())) {
            data.setVersion(currentVersion);
            GameDatabase.getInstance().save();
        }

        // English is the base language, then the saved language code is applied.
        Localization.init("data/i18n/", Language.EN);
        Localization.setLanguage(Language.fromCode(GameProperties.getInstance().getProperties().language));

        if (deviceId == null) {
            deviceId = GameProperties.getInstance().getProperties().uniqueDeviceID;
            if (deviceId == null) {
                // The id is the application type, a dash, and a random non-negative int, for
                // example "Desktop-123456". It is saved so later launches reuse it.
                deviceId = Gdx.app.getType() + "-" + MathUtils.random.nextInt(Integer.MAX_VALUE);
                GameProperties.getInstance().getProperties().uniqueDeviceID = deviceId;
                GameProperties.getInstance().save();
            }
        }

        // The server URL can be pointed elsewhere, e.g. at a local stand-in.
        serverApi = new ServerSession(System.getProperty("kula.server", "https://game.example/"), deviceId);

        // Any manager left from an earlier create is released first, so assets load into a fresh
        // one.
        GameAssets.disposeInstance();
        GameAssets.getInstance().load("data/sounds/tick.mp3", Sound.class);
        GameAssets.getInstance().load("data/sounds/tack.mp3", Sound.class);
        GameAssets.getInstance().loadTexture("data/particles/pre_particle.png");
        // Blocks until the two sounds and the particle texture are loaded, so the get call below
        // finds the texture.
        GameAssets.getInstance().finishLoading();

        ParticleManager.reset();
        ParticleManager particleManager = ParticleManager.getInstance();
        particleManager.clearEffects();
        particleTexture = GameAssets.getInstance().get("data/particles/pre_particle.png", Texture.class);
        particleBatch = new BillboardParticleBatch();
        particleBatch.setTexture(particleTexture);
        particleBatch.setUseGpu(true);

        particleManager.addBatch(particleBatch);
        ParticleEffectLoader loader = new ParticleEffectLoader(new InternalFileHandleResolver());

        // This replaces the particle effect loader that the GameAssets constructor registered with
        // a new instance.
        GameAssets.getInstance().setLoader(ParticleEffect.class, loader);

        skin = new Skin(Gdx.files.internal("data/skin/uiskin.json"));

        for (Texture t : skin.getAtlas().getTextures()) {
            // Skin textures use nearest filtering when shrunk and linear filtering when enlarged.
            t.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
        }

        TextureRegion backgroundTexture = skin.getRegion("modalBG");
        GameUtils.fixBleeding(backgroundTexture);

        TextureRegion darkBackground = skin.getRegion("dark-background");
        GameUtils.fixBleeding(darkBackground);

        materials = new MaterialRegistry();
        worldRegistry = new WorldComponents();

        serverApi.loadSkinTextures();

        musicPlayer = new PlaylistMusicPlayer();
        // The volume is set before any track is requested; at 0.05 or less no track is opened
        // until the volume is raised.
        musicPlayer.setVolume(GameProperties.getInstance().getProperties().musicVolume);

        String musicExtension = ".ogg";
        // iOS gets mp3 files and every other platform ogg.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            musicExtension = ".mp3";
        }

        Playlist menuPlaylist = new Playlist("menu");
        // The menu playlist has one track, so each completion wraps back to that same track with a
        // new fade-in.
        menuPlaylist.addTrack("data/music/menu" + musicExtension);
        musicPlayer.addPlaylist(menuPlaylist);

        Playlist gamePlaylist = new Playlist("game");
        gamePlaylist.addTrack("data/music/Soundtrack" + musicExtension);
        gamePlaylist.addTrack("data/music/Rise" + musicExtension);
        gamePlaylist.addTrack("data/music/Memories" + musicExtension);
        gamePlaylist.addTrack("data/music/Constellation" + musicExtension);
        gamePlaylist.addTrack("data/music/Kuiperbelt" + musicExtension);
        gamePlaylist.addTrack("data/music/Pyrrhos" + musicExtension);
        gamePlaylist.addTrack("data/music/Voyager" + musicExtension);
        // The game tracks are shuffled once per create.
        gamePlaylist.shuffle();
        musicPlayer.addPlaylist(gamePlaylist);

        CurrencyBar currencyBar = new CurrencyBar(skin);

        uiScale = GameProperties.getInstance().getProperties().uiScale;

        mainMenu = new MainMenuScreen(skin, serverApi, materials, musicPlayer, currencyBar);
        menuScreen = new EarthScreen(skin, mainMenu, currencyBar, serverApi);
        menuScreen.refresh(uiScale);
        menuScreen.setHeaderHeight(48);

        // When the splash finishes, the menu screen is shown and either the rating reminder is
        // overlaid or the main menu zooms in.
        setScreen(new SplashScreen(skin, uiScale) {
            @Override
            public void onComplete() {
                KulaGame.this.setScreen(menuScreen);
                if (RatingReminderDialog.shouldShowReminder()) {
                    RatingReminderDialog dialog = new RatingReminderDialog(KulaGame.this.skin);
                    menuScreen.showOverlay(dialog, dialog, false);
                } else {
                    menuScreen.startTransition(null, mainMenu, true, ViewTransition.zoom, 1);
                }
            }
        });

        uiScale = GameProperties.getInstance().getProperties().uiScale;
        menuScreen.refresh(uiScale);
        started = true;

        // A playable level that was requested before startup finished is opened now.
        if (pendingSharedLevel != null) {
            openLevel(pendingSharedLevel, null, "SharedLevel/", true);
        }

        Scheduler.getInstance().schedule(new Scheduler.Task() {
            @Override
            public void run() {
            }
        }, 4.0f);
    }

    /**
     * A new editor replaces any existing one; switching to it stops the music.
     */
    public void openEditor() {
        if (editorScreen != null)
            editorScreen.dispose();
        editorScreen = new LevelEditor(materials, worldRegistry, skin, uiScale, serverApi);
        editorScreen.previewSaver = new LevelSaver();
        setScreen(editorScreen);
        Analytics.send(new AnalyticsEvent("Editor", "click", "Create new Level"));
    }

    public void loadEditorLevel(FileHandle file) {
        if (editorScreen != null) {
            editorScreen.dispose();
            editorScreen = null;
        }
        editorScreen = new LevelEditor(materials, worldRegistry, skin, uiScale, file, serverApi);
        editorScreen.previewSaver = new LevelSaver();
        // The editor takes over the menu's scene; returnToMenu hands it back.
        editorScreen.setScene(menuScreen.getScene(), true);
        setScreen(editorScreen);
        Analytics.send(new AnalyticsEvent("Editor", "click", "Load Level"));
    }

    private LevelItem pendingSharedLevel;

    /**
     * Playable items are cast to UserEpisodeItem and all others to LocalLevelItem, so item must be
     * one of these two. levelList may be null.
     */
    public void openLevel(LevelItem item, ItemList<LevelItem> levelList, String sourcePath, boolean addActionLine) {

        if (item.isPlayable()) {
            if (!started) {
                // Only the latest early request is kept; it is opened at the end of create.
                pendingSharedLevel = (UserEpisodeItem) item;
                return;
            }
            UserEpisodeItem userItem = (UserEpisodeItem) item;
            // User episodes are saved under the "UserEpisode" key and may overwrite existing
            // files.
            LevelSaver online = new LevelSaver("UserEpisode");
            online.allowOverwrite();
            levelScreen = new GameScreen(sourcePath, materials, worldRegistry, serverApi, skin, uiScale);
            levelScreen.previewSaver = online;
            levelScreen.openOnlineLevel(userItem, levelList);
            levelScreen.setScene(menuScreen.getScene(), true);
            // levelScreen is assigned before setScreen, so the override recognizes it and switches
            // to the game playlist.
            setScreen(levelScreen);

        } else {

            LocalLevelItem localItem = (LocalLevelItem) item;
            // Local levels are saved under their own episode key.
            LevelSaver localSaver = new LevelSaver(localItem.getEpisodeKey());

            levelScreen = new GameScreen(sourcePath, materials, worldRegistry, serverApi, skin, uiScale);
            levelScreen.previewSaver = localSaver;
            levelScreen.openLocalLevel(localItem, levelList);
            levelScreen.setScene(menuScreen.getScene(), true);
            setScreen(levelScreen);
        }
    }

    /**
     * Only one open screen is closed per call, the editor before the level. Its scene goes back to
     * the menu before the screen is disposed.
     */
    public void returnToMenu(boolean updateInBackground) {
        if (editorScreen != null) {
            menuScreen.setScene(editorScreen.scene);
            editorScreen.dispose();
            editorScreen = null;
        } else if (levelScreen != null) {
            menuScreen.setScene(levelScreen.scene);
            levelScreen.dispose();
            levelScreen = null;
        }

        if (updateInBackground) {
            // The switch is posted, so setScreen runs on the render thread at a later frame rather
            // than inside this call.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    setScreen(menuScreen);
                }
            });
        } else {
            setScreen(menuScreen);
        }
    }

    public static KulaGame getInstance() {
        return instance;
    }

    public void addListener(GameListener l) {
        listeners.add(l);
    }

    public KulaGame(String deviceId) {
        // Each construction replaces the static instance that getInstance returns.
        instance = this;
        this.deviceId = deviceId;
    }

    @Override
    public void dispose() {
        // Music, the level and editor screens and the menu are released before super.dispose, the
        // skin and the asset manager they draw with.
        if (musicPlayer != null)
            musicPlayer.dispose();

        if (editorScreen != null) {
            editorScreen.dispose();
        }

        if (levelScreen != null) {
            levelScreen.dispose();
        }

        // Assumes create ran, since menuScreen is used without a null check.
        menuScreen.dispose();
        super.dispose();
        skin.dispose();
        GameAssets.disposeInstance();
    }

    public boolean anyListenerBusy() {
        // Stops at the first busy listener; with no listeners the result is false.
        for (GameListener l : listeners)
            if (l.isBusy())
                return true;
        return false;
    }

    public void broadcastMessage(String m) {
        for (GameListener l : listeners)
            l.onMessage(m);
    }

    public void broadcastStatus(String m) {
        for (GameListener l : listeners)
            l.onStatus(m);
    }

    public void playSharedLevel(String key, Long version) {
        // A locked item is built from the key and version and opened with no level list.
        UserEpisodeItem item = new UserEpisodeItem(0L);
        item.setValue("key", key);
        item.setValue("v", version);
        item.setLocked(true);
        openLevel(item, null, "PlaySharedLevel", true);
    }

    public void shareLevel(String id, Short version) {
        // The version is appended as text, for example id "abc" and version 3 give id=abc&v=3; a
        // null version prints "null".
        final String shareUrl = "http://levels.example/level?id=" + id + "&v=" + version;
        for (GameListener l : listeners)
            l.onShareLink(shareUrl);
    }

    private static KulaGame instance;
    private ServerSession serverApi;

    public void showScreen(Screen screen) {
        // Calling super.setScreen here means the music playlist is not changed, and showing the
        // current screen again does nothing.
        if (getScreen() != screen)
            super.setScreen(screen);
    }

    public void setUiScale(float scale) {
        this.uiScale = scale;
        // Only the menu is refreshed now; level and editor screens take the new value when they
        // are next built.
        menuScreen.refresh(scale);
    }

    @Override
    public void pause() {
        super.pause();
    }

    public void showDialog(final String title, final String message, final float autohideSeconds) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs on the render thread; any open level or editor is closed
                // before the dialog is overlaid on the menu.
                returnToMenu(false);

                TimedDialog d = new TimedDialog(title, message, autohideSeconds, skin);
                menuScreen.showOverlay(d, d, false);
            }
        });
    }

    @Override
    public void render() {
        super.render();
        // Fades advance after the screen renders, using the same frame delta.
        if (musicPlayer != null)
            musicPlayer.update(Gdx.graphics.getDeltaTime());
    }

    @Override
    public void resume() {
        super.resume();
        // Any assets queued before the pause are loaded before play continues.
        GameAssets.getInstance().finishLoading();
    }

    @Override
    public void setScreen(Screen screen) {
        super.setScreen(screen);

        // Screens are matched by identity. switchPlaylist ignores a repeat of the current
        // playlist, so returning to the menu again keeps its track playing.
        if (screen == menuScreen)
            musicPlayer.switchPlaylist("menu");

        if (screen == levelScreen)
            musicPlayer.switchPlaylist("game");
        else if (screen == editorScreen)
            musicPlayer.stop();
    }
}
