/*
 * Lists the supported languages, each with a short code and a display label; fromCode maps a code
 * to its language and falls back to EN when none match.
 */
package app.lang;

public enum Language {

    DE("de", "Deutsch"),
    EN("en", "English")
    ;

    public static Language fromCode(String code) {
        for (Language l : Language.values()) {
            // A null code throws NullPointerException here, because equals is called on the
            // argument.
            if (code.equals(l.code))
                return l;
        }
        return EN;
    }

    private String code;
    private String label;

    Language(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public static Language[] all() {
        return values().clone();
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
