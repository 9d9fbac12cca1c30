/*
 * Sends HTTP requests through one HttpConnector after prefixing each URL with the base URL and
 * adding the stored session cookie. sendRequest decodes a 200 response with JsonService, then
 * posts the object to the ResponseCallback with Gdx.app.postRunnable. Any other status, transport
 * error or parse error is posted as an HttpRequestException. The cancelled flag is checked only
 * when the posted runnable runs. The session id is shared state: it is taken from the first
 * response that sets JSESSIONID and is kept until clearSession.
 */
package app.net.client;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;

import app.net.HttpConnector;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Sends HTTP requests relative to a base URL and keeps the JSESSIONID session cookie
 * that the server sets. Callbacks are run on the application thread.
 */
public class SessionHttpClient {
    /**
     * Every request goes through this one connector, so a socket factory installed by the TLS
     * methods applies to every later send.
     */
    private HttpConnector connection = new HttpConnector();
    protected String baseUrl;

    // Null until the server has set a session cookie.
    private String sessionId;

    /**
     * Passes the raw response straight to the handler, so unlike sendRequest this records no
     * session cookie and checks no status.
     */
    public void send(final Net.HttpRequest request, final Net.HttpResponseListener handler) {
        String url = request.getUrl();
        // The request's URL is rewritten in place, so a request object must go through here only
        // once; a second pass would add the base URL twice.
        request.setUrl(baseUrl + url);

        if (sessionId != null) {
            request.setHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        connection.send(request, handler);
    }

    /**
     * Serializes the body as JSON and posts it to the given path.
     */
    public <T> void post(Object requestBody, String path, ResponseCallback<T> callback, Class<T> tclass) {
        // Serialized with the shared JsonService, so Date and Version fields use its custom
        // formats; path stays relative until sendRequest adds the base URL.
        String jsonRequestBody = JsonService.getInstance().toJson(requestBody);

        Net.HttpRequest request = new Net.HttpRequest("POST");
        request.setUrl(path);
        request.setContent(jsonRequestBody);
        request.setHeader("Content-Type", "binary/octet-stream");

        sendRequest(request, callback, tclass);
    }

    public <T> void sendRequest(final Net.HttpRequest request, final ResponseCallback<T> callback, final Class<T> returnType) {
        request.setHeader("Content-Type", "binary/octet-stream");

        String url = request.getUrl();
        // As in send, the URL is rewritten in place; from here on getUrl returns the full URL,
        // which the error messages report.
        request.setUrl(baseUrl + url);

        if (sessionId != null) {
            request.setHeader("Cookie", "JSESSIONID=" + sessionId);
        }

        connection.send(request, new Net.HttpResponseListener() {
            public void handleHttpResponse(Net.HttpResponse httpResponse) {

                // Called before the status check, so even an error response can set the session
                // id.
                storeSessionCookie(httpResponse);

                int status = httpResponse.getStatus().getStatusCode();

                // Any status other than 200, including other 2xx codes such as 204, is reported as
                // a failure that carries that status.
                if (status != HttpStatus.SC_OK) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            HttpRequestException ex = new HttpRequestException(request.getUrl(), status);
                            if (!callback.cancelled) {
                                callback.onFailure(ex);
                            }
                        }
                    });
                    return;
                }

                String responseBody = httpResponse.getResultAsString();

                try {
                    final T responseObject = JsonService.getInstance().fromJson(returnType, responseBody);

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (!callback.cancelled) {
                                callback.onSuccess(responseObject);
                            }
                        }
                    });
                } catch (Exception ex) {
                    // A parse error becomes a failure whose status stays -1, so its translated
                    // message depends on the type of the wrapped exception.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            HttpRequestException ex2 = new HttpRequestException(request.getUrl(), "Exception parsing response as JSON.", ex);
                            if (!callback.cancelled) {
                                callback.onFailure(ex2);
                            }
                        }
                    });
                }
            }

            public void failed(Throwable t) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The Throwable is kept as the cause, so getTranslatedMessage can choose a
                        // network key from its type, for example UnknownHostException.
                        HttpRequestException ex = new HttpRequestException(request.getUrl(), t);
                        if (!callback.cancelled) {
                            callback.onFailure(ex);
                        }
                    }
                });
            }

            public void cancelled() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (!callback.cancelled) {
                            callback.onCancelled();
                        }
                    }
                });
            }
        });
    }

    public SessionHttpClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * After this, requests are sent without a cookie, and the next JSESSIONID from the server is
     * stored again.
     */
    public void clearSession() {
        sessionId = null;
    }

    /**
     * Loads a BKS trust store and a BKS key store, builds a TLS context from them and installs its
     * socket factory on the connector. The key store password both opens the store and recovers
     * its private keys, so the two must match.
     */
    public void configureBksTls(InputStream tsFile, char[] tPassword, InputStream  ksFile, char[] tKsPassword) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        SSLContext sc = SSLContext.getInstance("TLS");
        KeyStore ks = KeyStore.getInstance("BKS");
        TrustManagerFactory t = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        ks.load(tsFile, tPassword);
        t.init(ks);
        KeyStore kks = KeyStore.getInstance("BKS");
        KeyManagerFactory k = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kks.load(ksFile, tKsPassword);
        k.init(kks, tKsPassword);

        sc.init(k.getKeyManagers(), t.getTrustManagers(), null);

        connection.setSocketFactory(sc.getSocketFactory());
    }

    /**
     * Works like configureBksTls but reads JKS stores.
     */
    protected void configureJksTls(InputStream tsFile, char[] tPassword, InputStream  ksFile, char[] tKsPassword) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        SSLContext sc = SSLContext.getInstance("TLS");
        KeyStore ks = KeyStore.getInstance("JKS");
        TrustManagerFactory t = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        ks.load(tsFile, tPassword);
        t.init(ks);
        KeyStore kks = KeyStore.getInstance("JKS");
        KeyManagerFactory k = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kks.load(ksFile, tKsPassword);
        k.init(kks, tKsPassword);

        sc.init(k.getKeyManagers(), t.getTrustManagers(), null);

        connection.setSocketFactory(sc.getSocketFactory());
    }

    /**
     * Keeps only the first JSESSIONID it sees; once one is set, later Set-Cookie headers are
     * ignored until clearSession.
     */
    protected void storeSessionCookie(Net.HttpResponse httpResponse) {
        if (sessionId != null)
            return;

        String setCookie = httpResponse.getHeader("Set-Cookie");

        if (setCookie != null) {
            // Splits on a semicolon plus an optional space, then each pair on '=', so
            // "JSESSIONID=abc; Path=/" yields abc; the cookie name is matched regardless of case.
            for (String s : setCookie.split("; ?")) {
                String[] parts = s.split("=");

                if (parts[0].equalsIgnoreCase("JSESSIONID")) {
                    sessionId = parts[1];
                }
            }
        }
    }
}
