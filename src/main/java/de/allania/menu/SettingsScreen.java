/*
 * Builds a settings menu whose gameplay, audio and graphics tabs edit the shared JProperties
 * object held by GameProperties. Each control writes its new value into that object and then calls
 * saveAndRefresh, which persists the properties and rebuilds the diagnostic text in infoLabel.
 * Sliders commit only when the touch is released, checkboxes on tap, and the language box on
 * change. A few controls also push the value into a running system: UI scale, music volume and the
 * material reload. The layout is built once in the constructor, and onShow/onHide toggle the
 * currency bar and refresh the info text.
 */
package de.allania.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import app.input.TapListener;
import app.lang.Language;
import app.lang.Localization;
import app.music.MusicPlayer;
import app.screen.Menu;
import app.util.ValueUtil;
import de.allania.GameAssets;
import de.allania.KulaGame;
import de.allania.MaterialRegistry;
import de.allania.game.properties.GameProperties;
import de.allania.game.properties.JProperties;
import de.allania.ui.SafeAreaTable;
import de.fentavel.ui.tabs.TabView;

public class SettingsScreen extends Menu {
    /**
     * Kept as a field because its stop-propagation listener is attached later, after the audio
     * block, and its touchUp handler reads it back.
     */
    private Slider uiScaleSlider;
    /**
     * Hidden while this screen is shown and made visible again on hide.
     */
    private CurrencyBar currencyBar;

    /**
     * Static helper that the anonymous listeners call with SettingsScreen.this. Every handler goes
     * through it after changing a property, so each committed change saves once and then refreshes
     * the info text.
     */
    static void saveAndRefresh(SettingsScreen settingsScreen) {
        GameProperties.getInstance().save();
        settingsScreen.updateInfoText();
    }

    private Slider sensitivitySlider;
    private Slider effectVolumeSlider;
    private Slider musicVolumeSlider;
    private SelectBox<String> languageBox;
    private Label infoLabel;

    public SettingsScreen(
        final Skin skin,
        final MaterialRegistry materialRegistry,
        final MusicPlayer musicPlayer,
        CurrencyBar currencyBar
    ) {
        this.currencyBar = currencyBar;
        // Declared final so the anonymous listeners below can write into its fields. All handlers
        // change this captured reference before saving.
        final JProperties properties = GameProperties.getInstance().getProperties();

        // Keeps touches on the sliders from reaching the parent actors
        final InputListener cancelListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.stop();
                // Returning false means this listener is not sent the matching touchUp. It only
                // stops propagation, and the commit listeners registered on the same slider still
                // handle the gesture.
                return false;
            }
        };
        final Table general = new Table();
        general.setBackground(skin.getDrawable("default-round"));
        general.align(Align.topLeft);

        general.add(new Label(Localization.translate("settings.uiScale"), skin)).top().left().pad(8);
        // The range 0.75 to 2.0 in steps of 0.25 gives six positions: 0.75, 1.0, 1.25, 1.5, 1.75
        // and 2.0.
        uiScaleSlider = new Slider(0.75f, 2.0f, 0.25f, false, skin);
        uiScaleSlider.setValue(GameProperties.getInstance().getProperties().uiScale);
        uiScaleSlider.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true claims the touch, so scene2d delivers the later touchUp to this
                // listener. Without it the value would never be committed. Saving on release also
                // avoids a save for every drag step.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                properties.uiScale = uiScaleSlider.getValue();
                // Unlike the other sliders, the scale is applied to the running game right away as
                // well as being stored.
                KulaGame.getInstance().setUiScale(uiScaleSlider.getValue());
                saveAndRefresh(SettingsScreen.this);
            }
        });
        general.add(uiScaleSlider).minWidth(250).fillX().expandX().top().left().pad(8);
        general.row();

        general.add(new Label(Localization.translate("settings.touchSensitivity"), skin)).top().left().pad(8);
        // The range 0.25 to 3.0 in steps of 0.25 gives twelve positions.
        sensitivitySlider = new Slider(0.25f, 3.0f, 0.25f, false, skin);
        sensitivitySlider.setValue(GameProperties.getInstance().getProperties().sensitivity);
        sensitivitySlider.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Only stored and saved here; nothing on this screen applies the sensitivity
                // directly.
                properties.sensitivity = sensitivitySlider.getValue();
                saveAndRefresh(SettingsScreen.this);
            }
        });
        sensitivitySlider.addListener(cancelListener);
        general.add(sensitivitySlider).minWidth(250).fillX().expandX().top().left().pad(8);
        general.row();

        final CheckBox doubleJumpBox = new CheckBox(Localization.translate("settings.doubleTabJump"), skin);
        doubleJumpBox.addListener(new TapListener() {
            @Override
            public void onTap() {
                // The handler copies the box's current isChecked state rather than flipping the
                // stored flag, so the stored value always matches what the box shows.
                properties.doubleTabJump = doubleJumpBox.isChecked();
                saveAndRefresh(SettingsScreen.this);
            }
        });
        // The stored value is loaded into the box after the listener is registered. The same
        // pattern repeats for every checkbox below.
        doubleJumpBox.setChecked(properties.doubleTabJump);
        general.add(doubleJumpBox).colspan(2).left().pad(8);
        general.row();

        final CheckBox adaptiveGameplay = new CheckBox(Localization.translate("settings.adaptiveGameplay"), skin);
        adaptiveGameplay.addListener(new TapListener() {
            @Override
            public void onTap() {
                properties.adaptiveGameplay = adaptiveGameplay.isChecked();
                saveAndRefresh(SettingsScreen.this);
            }
        });
        adaptiveGameplay.setChecked(properties.adaptiveGameplay);
        general.add(adaptiveGameplay).colspan(2).left().pad(8);
        general.row();

        languageBox = new SelectBox<String>(skin);
        general.add(new Label(Localization.translate("settings.language"), skin)).top().left().pad(8);
        general.add(languageBox).width(200).left().expandX().pad(8);
        // Labels are collected in the order getAvailableLanguages returns them. The change handler
        // depends on that same order to map an index back to a language.
        Array<String> languages = new Array<String>();
        int i = 0;
        int langIndex = 0;
        for (Language language : Localization.getAvailableLanguages()) {
            languages.add(language.getLabel());
            // Languages are matched by code. If the available list is [en, de] and the current
            // code is de, langIndex becomes 1. If no code matches, langIndex stays 0 and the first
            // language is shown.
            if (language.getCode().equals(Localization.getCurrentLanguage().getCode())) {
                langIndex = i;
            }
            i++;
        }
        languageBox.setItems(languages);
        languageBox.setSelectedIndex(langIndex);
        // The listener is added after setSelectedIndex, so setting the initial selection does not
        // save anything.
        languageBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The selected index is looked up in a fresh getAvailableLanguages list, and the
                // code is stored rather than the displayed label.
                properties.language = Localization.getAvailableLanguages().get(languageBox.getSelectedIndex()).getCode();
                saveAndRefresh(SettingsScreen.this);
            }
        });

        // region audio
        final Table audio = new Table();
        audio.setBackground(skin.getDrawable("default-round"));
        audio.align(Align.topLeft);

        audio.add(new Label(Localization.translate("settings.effectVolume"), skin)).top().left().pad(8);
        // The range 0.0 to 1.0 in steps of 0.02 gives 51 volume positions.
        effectVolumeSlider = new Slider(0.0f, 1.0f, 0.02f, false, skin);
        effectVolumeSlider.setValue(GameProperties.getInstance().getProperties().effectVolume);
        effectVolumeSlider.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The effect volume is only stored; no sound is adjusted here.
                properties.effectVolume = effectVolumeSlider.getValue();
                saveAndRefresh(SettingsScreen.this);
            }
        });
        effectVolumeSlider.addListener(cancelListener);
        audio.add(effectVolumeSlider).minWidth(250).fillX().expandX().top().left().pad(8);
        audio.row();

        audio.add(new Label(Localization.translate("settings.musicVolume"), skin)).top().left().pad(8);
        musicVolumeSlider = new Slider(0.0f, 1.0f, 0.02f, false, skin);
        musicVolumeSlider.setValue(GameProperties.getInstance().getProperties().musicVolume);
        musicVolumeSlider.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                properties.musicVolume = musicVolumeSlider.getValue();
                // The new volume is passed straight to the music player so the change is heard at
                // once, not only after a reload.
                musicPlayer.setVolume(properties.musicVolume);
                saveAndRefresh(SettingsScreen.this);
            }
        });
        musicVolumeSlider.addListener(cancelListener);
        audio.add(musicVolumeSlider).minWidth(250).fillX().expandX().top().left().pad(8);
        // The UI scale slider gets the stop-propagation listener here, after its commit listener,
        // matching the order used for the other sliders.
        uiScaleSlider.addListener(cancelListener);

        //endregion

        // region graphics
        final Table graphics = new Table();
        graphics.setBackground(skin.getDrawable("default-round"));
        graphics.align(Align.topLeft);

        // Each graphics checkbox follows the gameplay checkbox pattern: the tap handler copies
        // isChecked into the matching properties flag and saves, then setChecked loads the stored
        // value.
        CheckBox showFPS = new CheckBox(Localization.translate("settings.showFPS"), skin);
        showFPS.addListener(new TapListener() {
            @Override
            public void onTap() {
                properties.showFPS = showFPS.isChecked();
                saveAndRefresh(SettingsScreen.this);
            }
        });
        showFPS.setChecked(properties.showFPS);
        graphics.add(showFPS).left().pad(8);
        graphics.row();

        CheckBox levelShading = new CheckBox(Localization.translate("settings.levelShading"), skin);
        levelShading.addListener(new TapListener() {
            @Override
            public void onTap() {
                properties.levelShading = levelShading.isChecked();
                saveAndRefresh(SettingsScreen.this);
            }
        });
        levelShading.setChecked(properties.levelShading);
        graphics.add(levelShading).left().pad(8);
        graphics.row();

        CheckBox particles = new CheckBox(Localization.translate("settings.particleEffects"), skin);
        particles.addListener(new TapListener() {
            @Override
            public void onTap() {
                properties.particleEffects = particles.isChecked();
                saveAndRefresh(SettingsScreen.this);
            }
        });
        particles.setChecked(properties.particleEffects);
        graphics.add(particles).left().pad(8);
        graphics.row();

        CheckBox glowEffects = new CheckBox(Localization.translate("settings.glowEffects"), skin);
        glowEffects.addListener(new TapListener() {
            @Override
            public void onTap() {
                properties.glowEffects = glowEffects.isChecked();
                saveAndRefresh(SettingsScreen.this);
            }
        });
        glowEffects.setChecked(properties.glowEffects);
        graphics.add(glowEffects).left().pad(8);
        graphics.row();

        CheckBox background = new CheckBox(Localization.translate("settings.backgroundEffects"), skin);
        background.addListener(new TapListener() {
            @Override
            public void onTap() {
                properties.backgroundEffects = background.isChecked();
                saveAndRefresh(SettingsScreen.this);
            }
        });
        background.setChecked(properties.backgroundEffects);
        graphics.add(background).left().pad(8);
        graphics.row();

        CheckBox specularMapping = new CheckBox(Localization.translate("settings.specularMapping"), skin);
        specularMapping.addListener(new TapListener() {
            @Override
            public void onTap() {
                // The flag is saved before the materials are touched, so the registry steps below
                // run after the new value is already in properties.
                properties.specularMapping = specularMapping.isChecked();
                saveAndRefresh(SettingsScreen.this);
                // Materials depend on this setting, so they are reloaded
                materialRegistry.applySettings();
                GameAssets.getInstance().finishLoading();
                materialRegistry.reload();
                materialRegistry.updateMaterials();
            }
        });
        specularMapping.setChecked(properties.specularMapping);
        graphics.add(specularMapping).left().pad(8);
        graphics.row();

        CheckBox highPolyModels = new CheckBox(Localization.translate("settings.highPolyModels"), skin);
        highPolyModels.addListener(new TapListener() {
            @Override
            public void onTap() {
                properties.highPolyModels = highPolyModels.isChecked();
                saveAndRefresh(SettingsScreen.this);
            }
        });
        highPolyModels.setChecked(properties.highPolyModels);
        graphics.add(highPolyModels).left().pad(8);
        graphics.row();

        CheckBox lensFlare = new CheckBox(Localization.translate("settings.lensFlares"), skin);
        lensFlare.addListener(new TapListener() {
            @Override
            public void onTap() {
                properties.lensFlares = lensFlare.isChecked();
                saveAndRefresh(SettingsScreen.this);
            }
        });
        lensFlare.setChecked(properties.lensFlares);
        graphics.add(lensFlare).left().pad(8);
        graphics.row();

        CheckBox lightmapping = new CheckBox(Localization.translate("settings.lightmapping"), skin);
        lightmapping.addListener(new TapListener() {
            @Override
            public void onTap() {
                properties.lightmapping = lightmapping.isChecked();
                saveAndRefresh(SettingsScreen.this);
                // Lightmapping runs the same four-step material refresh as specular mapping, in
                // the same order.
                materialRegistry.applySettings();
                GameAssets.getInstance().finishLoading();
                materialRegistry.reload();
                materialRegistry.updateMaterials();
            }
        });
        lightmapping.setChecked(properties.lightmapping);
        graphics.add(lightmapping).left().pad(8);
        graphics.row();

        CheckBox shadowMapping = new CheckBox(Localization.translate("settings.shadowMapping"), skin);
        shadowMapping.addListener(new TapListener() {
            @Override
            public void onTap() {
                properties.shadowMapping = shadowMapping.isChecked();
                saveAndRefresh(SettingsScreen.this);
            }
        });
        shadowMapping.setChecked(properties.shadowMapping);
        graphics.add(shadowMapping).left().pad(8);
        graphics.row();

        // endregion

        Table infoPanel = new Table();
        // infoLabel must be assigned before the first updateInfoText call below and before any
        // handler reaches saveAndRefresh, since both write to it.
        infoLabel = new Label("", skin);
        infoPanel.add(infoLabel);
        infoPanel.setBackground(skin.getDrawable("default-round"));
        updateInfoText();

        TabView tabView = new TabView(skin);
        // Existing tabs are cleared before the three panels are added.
        tabView.clearTabs();
        tabView.addTab("gameplay", Localization.translate("settings.gameplay"), general);
        tabView.addTab("audio", Localization.translate("settings.audio"), audio);
        tabView.addTab("graphics", Localization.translate("settings.graphics"), graphics);
        tabView.addFiller();
        // Selected by its id "gameplay", not by the translated title, so the choice does not
        // depend on the language.
        tabView.selectTab("gameplay");

        Table rightView = new Table();

        // An empty 4-pixel-high cell acts as a top spacer above the tab view.
        rightView.add().height(4);
        rightView.row();
        rightView.add(tabView).fill().expand().padTop(8);

        SafeAreaTable safeAreaTable = new SafeAreaTable(rightView);

        // The safe-area wrapper fills the menu so the tabs stretch to the whole screen inside the
        // insets.
        safeAreaTable.setFillParent(true);
        safeAreaTable.layout();
        addActor(safeAreaTable);
    }

    /**
     * Reads the properties and Gdx.graphics again on every call, so density, pixel size and safe
     * insets reflect the display at that moment. The text is built step by step by feeding the
     * running string into ValueUtil.buildPair and appending to the result.
     */
    private void updateInfoText() {
        final JProperties properties = GameProperties.getInstance().getProperties();

        String info = "Settings: \n";
        info = ValueUtil.buildPair(info, "Unique Device ID: ").append(properties.uniqueDeviceID).append("\n").toString();
        info = ValueUtil.buildPair(info, "UI Scale: ").append(properties.uiScale).append("\n").toString();
        info = ValueUtil.buildPair(info, "Sensitivity: ").append(properties.sensitivity).append("\n").toString();
        info = ValueUtil.buildPair(info, "Adaptive Gameplay Angle V: ").append(properties.adaptiveGameplayAngleV).append("\n").toString();
        info = ValueUtil.buildPair(info, "Adaptive Gameplay Angle H: ").append(properties.adaptiveGameplayAngleH).append("\n").toString();
        // An extra blank line separates the stored-settings block from the display block.
        info = ValueUtil.appendString(info, "\n");
        info = ValueUtil.appendString(info, "Display: \n");
        info = ValueUtil.buildPair(info, "Density: ").append(Gdx.graphics.getDensity())
            .append("\nPPC-x: ").append(Gdx.graphics.getPpcX())
            .append("\nPPC-y: ").append(Gdx.graphics.getPpcY())
            .append("\nPPI-x: ").append(Gdx.graphics.getPpiX())
            .append("\nPPI-y: ").append(Gdx.graphics.getPpiY())
            .append("\n").toString();
        info = ValueUtil.buildPair(info, "Width: ").append(Gdx.graphics.getWidth()).append("\n").toString();
        info = ValueUtil.buildPair(info, "Height: ").append(Gdx.graphics.getHeight()).append("\n").toString();
        // The insets are listed in the order left, right, top, bottom.
        info = ValueUtil.buildPair(info, "Safe Area: ").append(Gdx.graphics.getSafeInsetLeft()).append(", ")
            .append(Gdx.graphics.getSafeInsetRight()).append(", ")
            .append(Gdx.graphics.getSafeInsetTop()).append(", ")
            .append(Gdx.graphics.getSafeInsetBottom()).append("\n").toString();

        infoLabel.setText(info);
    }

    @Override
    public String getTitle() {
        // A fixed path-style identifier that is not run through Localization.
        return "Main/Settings";
    }

    @Override
    public void onHide() {
        currencyBar.setVisible(true);
    }

    @Override
    public void onShow() {
        currencyBar.setVisible(false);
        // Rebuilt on each show because the display values may have changed since the text was last
        // built.
        updateInfoText();
    }
}
