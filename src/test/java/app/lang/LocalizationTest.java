/*
 * Loads the strings under data/i18n/ with English selected and checks a lookup, the fallback for
 * an unknown key, plural forms and a switch to German.
 */
package app.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;

import org.junit.jupiter.api.Test;

/** The shipped strings: lookups per language, the key as fallback, plurals. */
class LocalizationTest {

    @Test
    void translatesWithFallbackAndPlurals() {
        // A headless file backend lets Localization read its files without a window.
        Gdx.files = new HeadlessFiles();
        Localization.init("data/i18n/", Language.EN);
        assertEquals(2, Localization.getAvailableLanguages().size());
        assertEquals("Episodes", Localization.translate("menu.episodes"));
        assertEquals("no.such.key", Localization.translate("no.such.key"));
        // A count of zero gives an empty string for this key. For one and three the texts must
        // differ, and the one for three must contain the number.
        assertEquals("", Localization.getPlural("game.finish.nextRequires", 0));
        String one = Localization.getPlural("game.finish.nextRequires", 1);
        String three = Localization.getPlural("game.finish.nextRequires", 3);
        assertEquals(true, three.contains("3") && !one.equals(three), one + " / " + three);
        Localization.setLanguage(Language.DE);
        assertEquals("Episoden", Localization.translate("menu.episodes"));
    }
}
