/*
 * Asks the player to rate the game in a modal dialog with OK, Later and No-thanks buttons, and
 * decides when that dialog is due. Building the dialog logs a show event and stamps the current
 * time as the last reminder, saving progress. shouldShowReminder combines platform, an opt-out
 * flag, a star threshold and that timestamp. Each button writes the flag, saves, logs its choice
 * and closes.
 */
package de.allania.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvent;
import app.lang.Localization;
import app.screen.Overlay;
import de.allania.KulaGame;
import de.allania.economy.GameDatabase;
import de.allania.economy.ProgressData;

public class RatingReminderDialog extends Overlay {

    private Table content = new Table();

    public RatingReminderDialog(Skin skin) {

        // The full-screen content table carries the modal backdrop and centers the 530-wide
        // dialog.
        content.setBackground(skin.getDrawable("modalBG"));

        Table dialog = new Table();
        dialog.setBackground(skin.getDrawable("windowBG"));
        dialog.align(Align.center);

        dialog.add(new Label(Localization.translate("menu.msg.rateReminder.title"), skin, "headline")).left().colspan(3).padBottom(16);
        dialog.row();
        Label textLabel = new Label(Localization.translate("menu.msg.rateReminder.text"), skin);
        textLabel.setWrap(true);
        dialog.add(textLabel).width(500).left().colspan(3);
        dialog.row();
        dialog.row();

        TextButton yes = new TextButton(Localization.translate("msg.ok"), skin);
        yes.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                super.clicked(event, x, y);
                // OK and No thanks turn reminders off for good; only Later leaves them on.
                GameDatabase.getInstance().getData().setShowRateReminder(false);
                GameDatabase.getInstance().save();
                Analytics.send(new AnalyticsEvent("RatingReminder", "click", "ok"));

                // After recording the choice, OK hands a fixed string to the game's
                // broadcastStatus before closing.
                KulaGame.getInstance().broadcastStatus("com.example.game.android");
                close();
            }
        });

        TextButton later = new TextButton(Localization.translate("msg.later"), skin);
        later.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                super.clicked(event, x, y);
                // Later keeps the flag on. Because the constructor already stamped the time, the
                // next reminder is due 40 hours after this one appeared.
                GameDatabase.getInstance().getData().setShowRateReminder(true);
                GameDatabase.getInstance().save();
                Analytics.send(new AnalyticsEvent("RatingReminder", "click", "later"));
                close();
            }
        });

        TextButton no = new TextButton(Localization.translate("msg.noThanks"), skin);
        no.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                super.clicked(event, x, y);
                GameDatabase.getInstance().getData().setShowRateReminder(false);
                GameDatabase.getInstance().save();
                Analytics.send(new AnalyticsEvent("RatingReminder", "click", "no"));
                close();
            }
        });

        dialog.add(yes).center().width(80).padTop(16).padBottom(8);
        dialog.add(later).center().width(160).padTop(16).padBottom(8);
        dialog.add(no).center().width(240).padTop(16).padBottom(8);

        content.add(dialog).width(530);
        content.setFillParent(true);
        content.layout();

        addActor(content);

        Analytics.send(new AnalyticsEvent("Menu", "show", "ratingReminder"));
        // Stamping at construction makes the 40-hour wait count from when the dialog appeared,
        // whichever button is pressed.
        markReminderShown();
    }

    private static void markReminderShown() {

        GameDatabase.getInstance().getData().setLastRateReminderTime(System.currentTimeMillis());
        GameDatabase.getInstance().save();
    }

    public static boolean shouldShowReminder() {

        // iOS never gets the reminder.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            return false;
        }

        ProgressData pd = GameDatabase.getInstance().getData();
        if (!pd.isShowRateReminder()) {
            return false;
        }

        // Fewer than 50 stars, for example 49, means no reminder yet.
        if (pd.getNumStars() < 50) {
            return false;
        }

        // First check only starts the timer; the reminder comes later.
        if (pd.getLastRateReminderTime() == 0) {

            markReminderShown();
            return false;

        }

        // The reminder is due once the last stamp is more than 40 hours old. 1000*60*60*40 is
        // 144,000,000 ms, which still fits in an int, so a stamp set at time T qualifies from T
        // plus 144,000,001 ms.
        return pd.getLastRateReminderTime() < System.currentTimeMillis() - 1000 * 60 * 60 * 40;
    }
}
