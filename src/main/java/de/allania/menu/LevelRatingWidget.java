/*
 * Offers thumbs-up and thumbs-down buttons for rating a level and sends the vote to the server.
 * showForLevel decides visibility and rebuilds the prompt. A tap calls sendRating, which swaps the
 * buttons for a status label and posts a request whose RatingCallback sets the final text. The
 * widget starts hidden.
 */
package de.allania.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.input.TapListener;
import app.lang.Localization;
import de.allania.KulaGame;
import de.allania.dto.LevelRatingRequestDTO;
import de.allania.dto.LevelRatingResponseDTO;
import de.allania.economy.GameDatabase;
import de.allania.nav.ServerSession;

public class LevelRatingWidget extends Table {

    Label label;

    String levelKey;

    private ServerSession session;

    private Image thumbUp;

    private Image thumbDown;

    static void sendRating(LevelRatingWidget widget, boolean up) {

        // Without a level key, nothing is sent and the buttons stay in place.
        if (widget.levelKey != null) {

            // Removing the thumbs leaves only the status label, so no second vote can be tapped
            // while the request runs.
            widget.clearChildren();
            widget.add(widget.label).pad(4);
            widget.label.setAlignment(Align.center);

            LevelRatingRequestDTO dto = new LevelRatingRequestDTO();
            dto.levelKey = widget.levelKey;
            // A thumbs-up is sent as 100 and a thumbs-down as 0.
            dto.rating = up ? 100 : 0;
            widget.label.setText(Localization.translate("game.rate.sending"));

            widget.session.post(dto, "json/rateLevel", new RatingCallback(widget), LevelRatingResponseDTO.class);
        }
    }

    public void showForLevel(String levelKey) {

        this.levelKey = levelKey;

        // The widget is shown only when the game reports a busy listener and this level key is not
        // yet stored as rated; otherwise it is hidden and its children are left unchanged.
        boolean b = KulaGame.getInstance().anyListenerBusy() && !GameDatabase.getInstance().getData().isRated(levelKey);
        setVisible(b);

        if (b) {

            clearChildren();
            label.setText(Localization.translate("game.rate.ask"));
            label.setAlignment(Align.left);
            add(label).pad(4);
            add(thumbUp).pad(4);
            add(thumbDown).pad(4);
        }
    }

    public LevelRatingWidget(Skin skin, ServerSession session) {

        this.session = session;

        label = new Label("", skin);
        add(label).pad(4);

        thumbUp = new Image(skin.getDrawable("thumb_up"));
        add(thumbUp).pad(4);

        thumbDown = new Image(skin.getDrawable("thumb_down"));
        add(thumbDown).pad(4);

        thumbUp.addListener(new TapListener() {

            public void onTap() {

                sendRating(LevelRatingWidget.this, true);
            }
        });

        thumbDown.addListener(new TapListener() {

            public void onTap() {

                sendRating(LevelRatingWidget.this, false);
            }
        });

        setVisible(false);
    }
}
