/*
 * An invisible trigger that dispatches an InfoTextEvent when the ball enters it. The message is
 * the translation of its key when the key is non-empty, otherwise the text stored for the current
 * language. Because Pickup.onEnter marks it collected first, it fires once until it is reset.
 */
package de.allania.world.pickup;

import java.util.HashMap;

import app.event.EventBus;
import app.lang.Language;
import app.lang.Localization;
import de.allania.block.grid.Face;
import de.allania.world.GameWorld;
import de.allania.world.ball.Ball;
import de.allania.world.event.GameEvent;
import de.allania.world.event.InfoTextEvent;

public class InfoPickup extends Pickup {

    private String key;
    private HashMap<Language, String> texts;

    public InfoPickup(Face parent) {
        super(parent);
        this.texts = new HashMap<>();
        this.needsUpdate = true;
        this.visible = false;
    }

    @Override
    public void reset() {
        super.reset();
        // Reapplied after super.reset, which sets visible to true, so the pickup stays hidden
        // across resets.
        this.visible = false;
    }

    public HashMap<Language, String> getTexts() {
        return texts;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String putText(Language language, String text) {
        return texts.put(language, text);
    }

    @Override
    protected void onAdded(GameWorld world) {
        // Half extent is 0.4 + 0.3744 = 0.7744 per axis, centred 0.5 above the anchor.
        initHitbox(0.4f, 0.5f);
    }

    @Override
    public void updateTransform() {
        super.updateTransform();
        transform.translate(0f, 0.5f, 0f);
    }

    @Override
    public void collect(Ball ball) {
        // Use the key if present
        String toUse;
        if (key != null && !key.isEmpty()) {
            toUse = Localization.translate(key);
        } else {
            // Use the current language text
            toUse = texts.get(Localization.getCurrentLanguage());
        }
        // Check if it exists (or is longer than zero)
        if (toUse == null || toUse.isEmpty()) {
            // For example, with no key and texts only for a language other than the current one,
            // texts.get yields null and no event is sent.
            return;
        }

        EventBus.getInstance().dispatchAs(new InfoTextEvent(toUse), GameEvent.class);
    }

    // Getters

    public String getKey() {
        return key;
    }

    public String getText(Language language) {
        return texts.get(language);
    }
}
