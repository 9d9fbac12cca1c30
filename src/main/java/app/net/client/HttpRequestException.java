/*
 * Exception for a failed HTTP request that carries either a non-success status code or the
 * Throwable that caused it, and maps either one to a localized message key. A status of -1 means
 * no response status was recorded, so getTranslatedMessage then picks a key from the type of the
 * cause instead.
 */
package app.net.client;

import com.badlogic.gdx.net.HttpStatus;

import app.lang.LocalizedException;
import app.lang.Localization;

import java.net.ConnectException;
import java.net.UnknownHostException;

public class HttpRequestException extends Exception implements LocalizedException {
    private int statusCode = -1;
    private Throwable cause;

    public HttpRequestException(String url, int statusCode) {
        super("Exception when requesting URL " + url + ": " + statusCode);
        this.statusCode = statusCode;
    }

    /**
     * cause must be non-null here and in the next constructor, since its message is read while
     * building the text.
     */
    public HttpRequestException(String url, String msg, Throwable cause) {
        super("Exception when requesting URL " + url + "\n"
                + "Message: " + msg + "\n"
                + "Original message: " + cause.getMessage());
        this.cause = cause;
    }

    public HttpRequestException(String url, Throwable cause) {
        super("Exception when requesting URL " + url + "\n"
                + "Original message: " + cause.getMessage());
        this.cause = cause;
    }

    @Override
    public String getTranslatedMessage() {
        String key;

        // Only 404, 401 and 500 have their own keys; any other status, such as 403, gets the
        // generic failure key.
        if (statusCode != -1) {
            switch (statusCode) {
                case HttpStatus.SC_NOT_FOUND: key = "ex.http.404"; break;
                case HttpStatus.SC_UNAUTHORIZED: key = "ex.http.401"; break;
                case HttpStatus.SC_INTERNAL_SERVER_ERROR: key = "ex.http.500"; break;
                default:    key = "ex.failure";
            }
        }
        else {
            // An unresolved host name and a failed connection get their own keys; any other cause,
            // such as a JSON parse error, gets the generic key.
            if (cause instanceof UnknownHostException) {
                key = "ex.net.unknownHost";
            }
            else if (cause instanceof ConnectException) {
                key = "ex.net.connectionFailed";
            }
            else {
                key = "ex.failure";
            }
        }

        return Localization.translate(key);
    }
}
