package app.crypto;

/**
 * Pass-through stand-in for the cipher of stored secrets: decode and encode both return the text
 * they are given. The real cipher and the encoded secrets it was made for are not part of this
 * source tree; nothing is decoded here.
 */
public class PasswordCipher {

    private PasswordCipher() {
    }

    /**
     * Returns the characters unchanged as a String, so encode and decode undo each other.
     */
    public static String decode(char[] text) {
        return new String(text);
    }

    public static String encode(char[] text) {
        return new String(text);
    }
}
