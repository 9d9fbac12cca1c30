package app.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Hands HTTP requests to libGDX's Gdx.net, which answers on its own threads.
 */
public class HttpConnector {

    public void send(Net.HttpRequest request, Net.HttpResponseListener listener) {
        // The listener runs on a Gdx.net thread, so work on scene objects has to be posted to the
        // render thread with Gdx.app.postRunnable.
        Gdx.net.sendHttpRequest(request, listener);
    }

    /**
     * Gdx.net opens its connections itself, so the factory is set as the default for every
     * later https connection of the process.
     */
    public void setSocketFactory(SSLSocketFactory factory) {
        HttpsURLConnection.setDefaultSSLSocketFactory(factory);
    }
}
