/*
 * Checks in the editor whether a level can be completed. It tracks every CoinPickup in the
 * CountingWorld as a requirement and, when a run finishes, compares collected coins and per-type
 * object counts against the WorldRegistry. BALL_SPAWNED starts tracking and resets the pickups
 * from the stored flags, and FINISH_COMPLETE records which coins were collected and builds the
 * result panel. Leaving play state after a tracked run stops tracking, and it and any world
 * modification rebuild the requirements. The result goes to the world through setValidated and is
 * shown by the editor as a headline above messages.
 */
package de.allania.editor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.event.EventBus;
import app.event.EventHandler;
import app.lang.Localization;
import app.util.ValueUtil;
import de.allania.WorldRegistry;
import de.allania.world.ModificationListener;
import de.allania.world.ObjectType;
import de.allania.world.StateListener;
import de.allania.world.event.GameEvent;
import de.allania.world.pickup.CoinPickup;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Validator extends EventHandler<GameEvent> implements ModificationListener, StateListener {
    private boolean finished = false;
    /**
     * Maps each pickup to whether it was collected in the last finished run.
     */
    private HashMap<CoinPickup, Boolean> requirements = new HashMap<CoinPickup, Boolean>();
    private int requirementCount = 0;
    private int metRequirementCount = 0;
    private boolean ballSpawned = false;
    /**
     * True from BALL_SPAWNED until play state ends, while ballSpawned stays true once set.
     */
    private boolean tracking = false;

    private CountingWorld world;
    private Skin skin;
    private LevelEditor editor;
    private Table messages;
    private WorldRegistry typeRegistry;
    private Table container;
    private Label headline;

    public Validator(CountingWorld level, Skin skin, LevelEditor editor, WorldRegistry typeRegistry) {
        this.world = level;
        this.skin = skin;
        this.editor = editor;
        this.messages = new Table();
        this.typeRegistry = typeRegistry;

        this.container = new Table();
        this.headline = new Label("", skin, "headline");
        this.container.add(this.headline).row();
        this.container.add(this.messages);

        // Subscribes to world modifications, state changes and game events, then takes the first
        // coin snapshot.
        level.addModificationListener(this);
        level.addValidationListener(this);
        EventBus.getInstance().register(this);

        collectRequirements();
    }

    /**
     * Rebuilds the map with every flag false and both counters at zero. For example, three
     * CoinPickups give three entries, requirementCount 3 and metRequirementCount 0.
     */
    public void collectRequirements() {
        requirements.clear();
        requirementCount = 0;
        metRequirementCount = 0;
        for (Object component : world.getComponents()) {
            if (component instanceof CoinPickup) {
                requirements.put((CoinPickup)component, false);
                requirementCount++;
            }
        }
    }

    @Override
    public void onModified() {
        collectRequirements();
    }

    @Override
    public boolean handle(GameEvent event) {
        // Flags are copied from the pickups only while tracking. metRequirementCount is recounted
        // from zero so that repeated finishes do not add up.
        if (event.getType() == GameEvent.EventType.FINISH_COMPLETE) {
            finished = true;
            if (tracking) {
                metRequirementCount = 0;
                for (Map.Entry<CoinPickup, Boolean> entry : requirements.entrySet()) {
                    boolean collected = entry.getKey().isCollected();
                    entry.setValue(collected);
                    if (collected) metRequirementCount++;
                }
            }
            updateStatus();
        }
        if (event.getType() == GameEvent.EventType.BALL_SPAWNED) {
            ballSpawned = true;
            tracking = true;
            // Sets each pickup from its stored flag: false after a rebuild, or the value recorded
            // at the last finish.
            for (Map.Entry<CoinPickup, Boolean> entry : requirements.entrySet()) {
                CoinPickup item = entry.getKey();
                item.setCollected(entry.getValue());
            }
        }
        return false;
    }

    @Override
    public void onStateChanged(boolean oldState, boolean newState) {
        // Only a change to false is handled. A tracked run that ends this way shows the
        // changedRepeat message and drops the recorded coin results.
        if (!newState) {
            finished = false;
            if (ballSpawned && tracking) {
                tracking = false;
                setHeadline(false);
                messages.reset();
                messages.add(new Label(Localization.translate("editor.validator.changedRepeat"), skin));
                editor.showActor(container, 5);
                collectRequirements();
            }
            updateStatus();
        }
    }

    private void updateStatus() {
        if (!tracking) return;

        if (!finished) {
            setHeadline(false);
            messages.add(new Label(Localization.translate("editor.validator.playLevel"), skin));
            editor.showActor(container, 5f);
            world.setValidated(false, false);
        } else {
            messages.reset();
            boolean checkOk = true;

            // A type fails when getCount() exceeds how many the world holds. It then adds a row
            // with that number and the drawable named thumb- plus the type's name.
            Collection<ObjectType<?>> types = typeRegistry.getEntries();
            for (ObjectType<?> type : types) {
                if (type.getCount() > world.getTypeCount(type)) {
                    Table table = new Table();
                    table.add(new Label("" +Localization.format("editor.validator.add1", ValueUtil.newBuilder("").append(type.getCount()).toString()), skin));
                    table.add(new Image(skin.getDrawable(ValueUtil.newBuilder("thumb-").append(type.getName()).toString()))).size(48);
                    table.add(new Label(Localization.translate("editor.validator.add2"), skin));
                    messages.add(table).row();
                    checkOk = false;
                }
            }

            // With no coins, both counts are zero and this passes; with three coins and two
            // collected, it fails.
            boolean collectedAllStars = requirementCount == metRequirementCount;
            if (!collectedAllStars) {
                messages.add(new Label(Localization.translate("editor.validator.collectStars"), skin));
                checkOk = false;
            }

            if (!checkOk) {
                setHeadline(false);
            } else {
                setHeadline(true);
                messages.add(new Label(Localization.translate("editor.validator.remíndShare"), skin));
            }
            editor.showActor(container, 5f);
            // The validated flag follows checkOk, and only a passing check also marks the world
            // modified.
            world.setValidated(checkOk, false);

            if (checkOk) {
                world.setModified(true);
            }
        }
    }

    /**
     * Shows the translated valid text in green or the invalid text in red.
     */
    private void setHeadline(boolean isValid) {
        if (isValid) {
            headline.setText(Localization.translate("editor.validator.valid"));
            headline.setColor(Color.GREEN);
        } else {
            headline.setText(Localization.translate("editor.validator.invalid"));
            headline.setColor(Color.RED);
        }
    }
}
