/*
 * Handles the server's answer to a level rating and writes the outcome into the widget's label.
 */
package de.allania.menu;

import app.lang.Localization;
import app.net.client.HttpRequestException;
import app.net.client.ResponseCallback;
import de.allania.dto.LevelRatingResponseDTO;
import de.allania.economy.GameDatabase;
import de.valdelio.dto.Status;

class RatingCallback extends ResponseCallback {

    final LevelRatingWidget widget;

    @Override
    public void onSuccess(Object result) {

        LevelRatingResponseDTO response = (LevelRatingResponseDTO)result;

        // A missing response or a FAIL status counts as an error and leaves the level unrated, so
        // it can be asked about again.
        if (response == null || response.status == Status.FAIL) {
            widget.label.setText(Localization.translate("msg.error.title"));
        } else {
            // Success records the level key as rated and saves at once, so later showForLevel
            // calls keep the widget hidden for that level.
            GameDatabase.getInstance().getData().addRatedLevel(widget.levelKey);
            GameDatabase.getInstance().save();
            widget.label.setText(Localization.translate("game.rate.thanks"));
        }
    }

    RatingCallback(LevelRatingWidget levelRatingWidget) {

        super();
        this.widget = levelRatingWidget;
    }

    /**
     * Cancellation and transport failure show the same error text and store nothing.
     */
    public void onCancelled() {

        widget.label.setText(Localization.translate("msg.error.title"));
    }

    public void onFailure(HttpRequestException arg) {

        widget.label.setText(Localization.translate("msg.error.title"));
    }
}
