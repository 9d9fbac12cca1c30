package app.account;

import app.crypto.PasswordCipher;
import app.net.client.HttpRequestException;
import app.net.client.ResponseCallback;
import app.net.client.SessionHttpClient;
import app.platform.VersionLoader;

import de.valdelio.dto.Status;
import de.valdelio.dto.login.LoginRequestDTO;
import de.valdelio.dto.login.LoginResponseDTO;
import de.valdelio.dto.login.LoginStatus;
import de.valdelio.dto.login.LogoutRequestDTO;
import de.valdelio.dto.login.LogoutResponseDTO;
import de.valdelio.dto.login.RegisterRequestDTO;
import de.valdelio.dto.login.RegisterResponseDTO;
import de.valdelio.dto.login.RegisterStatus;

import java.security.SecureRandom;

/**
 * Server account of this installation: the login is the app store (device) id, the user name and
 * the password come from the credential store. register signs the account up and logs it in, so
 * the following requests carry the session cookie.
 */
public class SessionManager extends SessionHttpClient {
    /**
     * Only letters and digits, 62 choices per character; 20 characters give about 119 bits.
     */
    private static final String PASSWORD_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int PASSWORD_LENGTH = 20;

    /**
     * Answers of register; called on the application thread.
     */
    public interface AccountListener {
        void onResult(Status status, String message);

        void onError(HttpRequestException error);
    }

    /**
     * Hands transport errors and cancellation of an account request to the listener.
     */
    private abstract static class AccountCallback<T> extends ResponseCallback<T> {
        private final AccountListener listener;

        AccountCallback(AccountListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFailure(HttpRequestException e) {
            listener.onError(e);
        }

        @Override
        public void onCancelled() {
            // Cancellation reaches the listener as a FAIL result, not through onError.
            listener.onResult(Status.FAIL, "cancelled");
        }
    }

    private final String appStoreId;
    private final CredentialStore credentials;

    public SessionManager(String baseUrl, String appStoreId, CredentialStore credentials) {
        super(baseUrl);
        this.appStoreId = appStoreId;
        this.credentials = credentials;
    }

    /**
     * The login the server knows this installation by.
     */
    public String getLogin() {
        return appStoreId;
    }

    public String getUserName() {
        return credentials.getUsername();
    }

    /**
     * Registers the account under the stored user name and logs it in. A password is made the
     * first time and kept (encoded) in the credential store. Answers SUCCESS once logged in, FAIL
     * with the server's message when register or login is refused, and onError when a request
     * fails.
     */
    public void register(final AccountListener listener) {
        // Clears the session first, as login does, so an old session id does not go along with
        // register.
        clearSession();

        String stored = credentials.getPassword();
        // A stored password is reused, so a repeated register sends the same one; a new one is
        // made only when none is stored.
        final String password = stored != null ? PasswordCipher.decode(stored.toCharArray()) : createPassword();

        RegisterRequestDTO dto = new RegisterRequestDTO();
        dto.login = getLogin();
        dto.username = getUserName();
        dto.password = password;

        post(dto, "json/register", new AccountCallback<RegisterResponseDTO>(listener) {
            @Override
            public void onSuccess(RegisterResponseDTO response) {
                // On refusal nothing is stored and no login follows.
                if (!RegisterStatus.SUCCESSFULL.equals(response.status)) {
                    listener.onResult(Status.FAIL, response.failMessage);
                    return;
                }
                // Stored only after the server accepted it and before login, so a failed login
                // still leaves it for the next register.
                credentials.setPassword(PasswordCipher.encode(password.toCharArray()));
                credentials.save();
                login(password, listener);
            }

        }, RegisterResponseDTO.class);
    }

    private void login(String password, final AccountListener listener) {
        // The session id is kept from the first Set-Cookie only, so a cookie the register
        // answer may have set is dropped: the login sets the session that counts.
        clearSession();

        LoginRequestDTO dto = new LoginRequestDTO();
        dto.login = getLogin();
        dto.password = password;
        // Read from the class path; a missing resource sends version 0.0.0.
        dto.version = VersionLoader.getVersion(SessionManager.class);

        post(dto, "json/login", new AccountCallback<LoginResponseDTO>(listener) {
            @Override
            public void onSuccess(LoginResponseDTO response) {
                if (LoginStatus.SUCCESSFULL.equals(response.loginStatus)) {
                    listener.onResult(Status.SUCCESS, null);
                } else {
                    listener.onResult(Status.FAIL, response.failMessage);
                }
            }

        }, LoginResponseDTO.class);
    }

    /**
     * Ends the server session; the answer is not waited for.
     */
    public void logout() {
        // All three callbacks are empty, so nobody learns whether the logout arrived.
        post(new LogoutRequestDTO(), "json/logout", new ResponseCallback<LogoutResponseDTO>() {
            @Override
            public void onSuccess(LogoutResponseDTO response) {
            }

            @Override
            public void onFailure(HttpRequestException e) {
            }

            @Override
            public void onCancelled() {
            }
        }, LogoutResponseDTO.class);
        // The logout request already carries the cookie; later requests go without it.
        clearSession();
    }

    /**
     * Each of the 20 characters is drawn uniformly from the 62 allowed, using SecureRandom.
     */
    private static String createPassword() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(PASSWORD_LENGTH);
        for (int i = 0; i < PASSWORD_LENGTH; i++)
            sb.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        return sb.toString();
    }
}
