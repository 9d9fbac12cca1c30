/*
 * Builds the main menu: a column of buttons for episodes, own levels, shop and settings, plus a
 * bottom row with a privacy link, social icons and credits, all inside a safe-area table. Each
 * button opens a submenu that is created on first use and kept in a field, so later taps push the
 * same instance with a transition. The own-levels button is enabled only once the player has
 * enough stars, and this is checked again on each show. Submenus receive the skin, session,
 * currency bar and other services passed to the constructor.
 */
package de.allania.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.input.TapListener;
import app.lang.Localization;
import app.music.MusicPlayer;
import app.screen.Menu;
import app.ui.transition.ViewTransition;
import app.util.ValueUtil;
import de.allania.MaterialRegistry;
import de.allania.economy.GameDatabase;
import de.allania.nav.ServerSession;
import de.allania.ui.SafeAreaTable;
import de.allania.ui.TimedDialog;

public class MainMenuScreen extends Menu {

    private Menu episodesScreen;

    private MaterialRegistry materialRegistry;

    private Skin skin;

    private TextButton yourLevelsButton;

    private Menu yourLevelsScreen;

    private ShopScreen shopScreen;

    private Menu settingsScreen;

    private CurrencyBar currencyBar;

    private ServerSession profile;

    private CreditsPage creditsScreen;

    private boolean policyEnabled = true;

    private PolicyScreen policyScreen;

    private MusicPlayer musicPlayer;

    /**
     * The static openers take the screen explicitly. Each builds its page only while its field is
     * still null, then pushes it with a zoom, slide or slide-fade transition.
     */
    static void openEpisodes(MainMenuScreen screen) {

        if (screen.episodesScreen == null) {

            screen.episodesScreen = new EpisodeSelectPage(screen.skin, screen.profile, screen.currencyBar);
        }

        screen.pushMenuWith(screen.episodesScreen, ViewTransition.zoom);
    }

    static void openYourLevels(MainMenuScreen screen) {

        if (screen.yourLevelsScreen == null) {

            screen.yourLevelsScreen = new LevelListScreen(screen.skin);
        }

        screen.pushMenuWith(screen.yourLevelsScreen, ViewTransition.zoom);
    }

    static void openSettings(MainMenuScreen screen) {

        if (screen.settingsScreen == null) {

            screen.settingsScreen = new SettingsScreen(screen.skin, screen.materialRegistry, screen.musicPlayer, screen.currencyBar);
        }

        screen.pushMenuWith(screen.settingsScreen, ViewTransition.slide);
    }

    static void openPolicy(MainMenuScreen screen) {

        if (screen.policyScreen == null) {

            screen.policyScreen = new PolicyScreen(screen.skin, screen.currencyBar);
        }

        screen.pushMenuWith(screen.policyScreen, ViewTransition.slideFade);
    }

    static void openCredits(MainMenuScreen screen) {

        if (screen.creditsScreen == null) {

            screen.creditsScreen = new CreditsPage(screen.skin, screen.currencyBar);
        }

        screen.pushMenuWith(screen.creditsScreen, ViewTransition.slideFade);
    }

    public MainMenuScreen(Skin skin, ServerSession profile, MaterialRegistry materialRegistry, MusicPlayer musicPlayer,
                          CurrencyBar currencyBar) {

        this.skin = skin;
        this.currencyBar = currencyBar;
        this.profile = profile;
        this.materialRegistry = materialRegistry;
        this.musicPlayer = musicPlayer;

        Table mainMenu = new Table();

        TextButton episodes = new TextButton(Localization.translate("menu.episodes"), skin);
        episodes.addListener(new TapListener() {

            @Override
            public void onTap() {

                openEpisodes(MainMenuScreen.this);
            }
        });

        // Every menu button gets the same 250-wide cell with padding of 8.
        mainMenu.add(episodes).width(250).pad(8);
        mainMenu.row();

        yourLevelsButton = new TextButton(Localization.translate("menu.yourLevels"), skin);
        yourLevelsButton.addListener(new TapListener() {

            @Override
            public void onTap() {

                // The tap listener still fires on a disabled button, so the disabled state is
                // checked here and turned into a locked-message dialog.
                if (!yourLevelsButton.isDisabled()) {
                    openYourLevels(MainMenuScreen.this);
                } else {
                    showOverlay(new TimedDialog(Localization.translate("msg.locked"),
                            Localization.translate("menu.msg.editorRequiresStars"), 5, skin));
                }
            }
        });

        mainMenu.add(yourLevelsButton).width(250).pad(8);
        mainMenu.row();

        TextButton shop = new TextButton(Localization.translate("menu.shop"), skin);
        shop.addListener(new TapListener() {

            @Override
            public void onTap() {

                openShop();
            }
        });

        mainMenu.add(shop).width(250).pad(8);
        mainMenu.row();

        TextButton settings = new TextButton(Localization.translate("menu.settings"), skin);
        settings.addListener(new TapListener() {

            @Override
            public void onTap() {

                openSettings(MainMenuScreen.this);
            }
        });

        mainMenu.add(settings).width(250).pad(8);
        mainMenu.row();

        Table iconsCenter = new Table();
        iconsCenter.row();

        Image fb = new Image(skin.getDrawable("facebook"));
        fb.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Each social icon logs a follow event with its own name before opening its page
                // through the platform's URI handler.
                ValueUtil.trackEvent("Menu", "follow", "facebook");
                Gdx.net.openURI("https://www.facebook.com/examplegame");
            }
        });

        Image tw = new Image(skin.getDrawable("twitter"));
        tw.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                ValueUtil.trackEvent("Menu", "follow", "twitter");
                Gdx.net.openURI("https://twitter.com/ExampleGame");
            }
        });

        iconsCenter.add(fb).size(48).pad(8);
        iconsCenter.add(tw).size(48).pad(8);

        Label privacyPolicy = new Label(Localization.translate("policy.button.title"), skin);
        privacyPolicy.setAlignment(Align.left);
        privacyPolicy.setFontScale(0.9f);
        privacyPolicy.addListener(new TapListener() {

            @Override
            public void onTap() {

                openPolicy(MainMenuScreen.this);
            }
        });

        Label creditsButton = new Label("Credits", skin);
        creditsButton.setAlignment(Align.right);
        creditsButton.setFontScale(0.9f);
        creditsButton.addListener(new TapListener() {

            @Override
            public void onTap() {

                openCredits(MainMenuScreen.this);
            }
        });

        // The inner table has three columns: a 48-high top spacer, an expanding spacer that pushes
        // the button column down, the buttons spanning all columns, and a bottom row of privacy
        // link, icons and credits.
        Table inner = new Table();
        inner.add().height(48).colspan(3);
        inner.row();
        inner.add().expandY().colspan(3);
        inner.row();
        inner.add(mainMenu).colspan(3);
        inner.row();

        // With the policy switched off, an empty 300-wide cell keeps the icons centered between
        // equally wide side cells; policyEnabled starts as true, so the link is added.
        if (!policyEnabled) {
            inner.add().width(300);
        } else {
            inner.add(privacyPolicy).width(300).bottom().left().pad(8);
        }

        inner.add(iconsCenter).expand().bottom();
        inner.add(creditsButton).width(300).bottom().right().pad(8);
        inner.row();

        WidgetGroup container = new SafeAreaTable(inner);
        container.setFillParent(true);

        addActor(container);
    }

    /**
     * This is protected and non-static, unlike the other openers, so subclasses can replace it; it
     * still creates the shop once and reuses it.
     */
    protected void openShop() {

        if (shopScreen == null) {

            shopScreen = new ShopScreen(skin, currencyBar);
        }

        pushMenuWith(shopScreen, ViewTransition.slideFade);
    }

    @Override
    public String getTitle() {

        return "Main";
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {

        // The own-levels button is disabled below 30 stars: 29 stars keeps it locked and 30
        // unlocks it. Running this on every show picks up stars earned since the last visit.
        yourLevelsButton.setDisabled(GameDatabase.getInstance().getData().getNumStars()<30);
    }
}
