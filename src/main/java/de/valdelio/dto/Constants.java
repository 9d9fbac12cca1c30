package de.valdelio.dto;

/**
 * Values that client and server share.
 */
public class Constants {

    /**
     * A user name is 3 to 20 letters, digits, '_' or '-'.
     */
    public static final String USERNAME_PATTERN = "[A-Za-z0-9_-]{3,20}";

    /**
     * The private constructor means the class only holds constants.
     */
    private Constants() {
    }
}
