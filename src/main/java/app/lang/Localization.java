/*
 * Static front end over one active StringTable. init stores the base path and the fallback,
 * records which languages have a folder under that path, and then loads the fallback. setLanguage
 * swaps in a new table and uses the fallback for languages without a folder. Lookups before any
 * table exists log a warning and return the key itself, or null for nodes. init must run first,
 * because setLanguage builds its file path from basePath.
 */
package app.lang;

import com.badlogic.gdx.Gdx;

import java.util.LinkedList;

import org.w3c.dom.Node;

import app.util.ValueUtil;

public class Localization {

    private static String basePath;
    private static LinkedList<Language> availableLanguages = new LinkedList<>();
    private static Language fallbackLanguage;
    private static StringTable strings;
    private static Language currentLanguage;

    public static void init(final String basePath, final Language fallback) {
        Localization.basePath = basePath;
        Localization.fallbackLanguage = fallback;

        availableLanguages.clear();

        for (Language l : Language.all()) {
            // The code is appended with no separator, so basePath must end in one: "lang/" plus
            // "de" gives "lang/de".
            String path = Localization.basePath + l.getCode();
            if (Gdx.files.internal(path).exists()) {
                availableLanguages.add(l);
            }
        }

        // setLanguage returns early when the fallback is already current, so calling init again
        // with the same fallback keeps the table already loaded.
        setLanguage(fallbackLanguage);
    }

    public static String translate(String text) {
        if (strings == null) {
            System.out.println("WARN: no Language loaded!");
            return text;
        }
        return strings.get(text);
    }

    public static String format(String text, String... format) {
        if (strings == null) {
            System.out.println("WARN: no Language loaded!");
            return text;
        }
        return strings.get(text, format);
    }

    public static LinkedList<Language> getAvailableLanguages() {
        return availableLanguages;
    }

    public static Language getCurrentLanguage() {
        return currentLanguage;
    }

    public static Language getFallbackLanguage() {
        return fallbackLanguage;
    }

    public static Node getNode(String name) {
        if (strings == null) {
            System.out.println("WARN: no Language loaded!");
            return null;
        }
        return strings.getNode(name);
    }

    /**
     * For example, amount 1 looks up "coin.singular", 3 formats "coin.plural" with the argument
     * "3", and 0 or a negative amount gives an empty string.
     */
    public static String getPlural(final String resID, int amount) {
        if (amount == 1)
            return translate(resID + ".singular");
        else if (amount > 1)
            return format(
                    ValueUtil.appendString(resID, ".plural"),
                    ValueUtil.appendInt("", amount)
            );
        else
            return "";
    }

    public static boolean has(String key) {
        // With nothing loaded, every key counts as absent rather than causing an error.
        if (strings == null) return false;
        return strings.has(key);
    }

    public static void setLanguage(Language language) {
        // nothing to do here
        if (language == null || language.equals(currentLanguage))
            return;

        // A language without its own folder is replaced by the fallback, which is loaded even if
        // its own folder was not found.
        if (!availableLanguages.contains(language)) {
            language = fallbackLanguage;
        }

        currentLanguage = language;

        // The new table exists before loading, so a failed load leaves an empty table and
        // translate returns keys unchanged.
        strings = new StringTable();

        try {
            strings.load(Gdx.files.internal(basePath + language.getCode() + "/strings.xml"));
        }
        catch (Exception e) {
            // a missing or broken file leaves the table empty
        }
    }
}
