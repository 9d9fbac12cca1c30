package app.lang;

/**
 * An error that can say what went wrong in the player's language.
 */
public interface LocalizedException {

    /**
     * Returns the message already translated, for showing to the player.
     */
    String getTranslatedMessage();
}
