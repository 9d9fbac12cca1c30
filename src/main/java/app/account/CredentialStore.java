package app.account;

/**
 * Where the account's user name and (encoded) password are kept.
 */
public interface CredentialStore {

    /**
     * Returns the encoded password; SessionManager treats null as no password yet and makes a new
     * one.
     */
    String getUsername();

    String getPassword();

    void setPassword(String password);

    /**
     * Persists the stored values, e.g. a new password.
     */
    void save();
}
