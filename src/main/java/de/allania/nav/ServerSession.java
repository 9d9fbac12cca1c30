/*
 * Extends the account session for this game: it polls the server for account or info data at most
 * every five minutes, sets up TLS key stores per platform, and uploads levels. An upload registers
 * first, and only a successful registration posts the level. Its response flows through
 * UploadCallback into a handler that logs out and reports failures, while successful uploads reach
 * the ServerListener through onUploaded.
 */
package de.allania.nav;

import app.crypto.PasswordCipher;
import app.net.client.HttpRequestException;
import app.account.SessionManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.TimeUtils;

import de.allania.dto.InfoRequestDTO;
import de.allania.dto.InfoResponseDTO;
import de.allania.dto.KontoRequestDTO;
import de.allania.dto.KontoResponseDTO;
import de.allania.dto.LevelUploadResponseDTO;
import de.allania.game.properties.GameProperties;
import de.allania.game.properties.JProperties;
import de.valdelio.dto.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ServerSession extends SessionManager {
    /**
     * Time of the last poll in milliseconds; zero lets the first refreshAccount call through.
     */
    private long lastRequestTime=0;

    /**
     * Sends an info request, or an account request when credentials are stored,
     * to the server API. Does nothing if the last request is less than five minutes ago.
     *
     * */
    public void refreshAccount() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Example: with the last request at 1,000,000 ms, a call at 1,200,000 ms sees 200,000 <
        // 300,000 and returns without contacting the server.
        long currentTime = TimeUtils.millis();

        // Contact the server at most every five minutes.
        if (currentTime - lastRequestTime < 1000L * 60 * 5) {
            return;
        }
        JProperties props = GameProperties.getInstance().getProperties();
        // Without both a stored username and a stored password only server info can be fetched, so
        // an info request is posted instead of an account request.
        if (props.username == null || props.password == null) {
            InfoRequestDTO dto = new InfoRequestDTO();

            post(dto, "json/info", new InfoCallback(this), InfoResponseDTO.class);
        } else {
            String login = getLogin();

            // The stored password is kept encoded and is decoded before sending; if decoding or
            // URL-encoding throws, the exception escapes and lastRequestTime stays unchanged, so
            // the next call tries again.
            String codedPassword = PasswordCipher.decode(GameProperties.getInstance().getProperties().password.toCharArray());
            // Login and password travel in the query string, so both are URL-encoded with
            // ISO-8859-1.
            String encodedPwd = URLEncoder.encode(codedPassword, "ISO-8859-1");
            String encodedLogin = URLEncoder.encode(login, "ISO-8859-1");

            KontoRequestDTO dto = new KontoRequestDTO();
            post(dto, "json/konto?login=" + encodedLogin + "&password=" + encodedPwd, new KontoCallback(this), KontoResponseDTO.class);
        }
        // Stamped only after the post was issued, so the five-minute window starts there.
        lastRequestTime = TimeUtils.millis();

    }

    public ServerSession(String apiPath, String appStoreId) {
        super(apiPath, appStoreId, GameProperties.getInstance());
    }

    /**
     * Decodes both char arrays into key store passwords and passes them, with the matching key
     * store streams, to the platform's TLS setup: BKS on Android and iOS, JKS on desktop. Other
     * platforms configure nothing, and any exception is swallowed.
     */
    public void loadSkinTextures() {
        char[] fb = "ENCODED_SECRET_1_PLACEHOLDER".toCharArray();
        char[] r = "ENCODED_SECRET_2_PLACEHOLDER".toCharArray();
        // The TLS key stores are shipped under texture file names.
        if (Application.ApplicationType.Android.equals(Gdx.app.getType()) || Application.ApplicationType.iOS.equals(Gdx.app.getType())) {
            try {

                String fp = PasswordCipher.decode(fb);
                String rp = PasswordCipher.decode(r);

                configureBksTls(Gdx.files.internal("data/textures/ballSkins/football_specular.jpg").read(), fp.toCharArray(), Gdx.files.internal("data/textures/ballSkins/radiation_specular.jpg").read(), rp.toCharArray());
            } catch (Exception e) {
                // Ignored
            }
        } else if (Application.ApplicationType.Desktop.equals(Gdx.app.getType())) {
            try {
                String fp = PasswordCipher.decode(fb);
                String rp = PasswordCipher.decode(r);
                configureJksTls(Gdx.files.internal("data/textures/ballSkins/baseball_specular.png").read(), fp.toCharArray(), Gdx.files.internal("data/textures/ballSkins/beachball_specular.png").read(), rp.toCharArray());
            } catch (Exception e) {
                // Ignored
            }
        }
    }

    /***
     * Upload a level to the server.
     *
     * @param levelStream The level data to upload
     * @param isPublic Sent as the public flag of the upload.
     * @param reuse Sent as the allowUse flag of the upload.
     * @param listener The uploader callback.
     */
    public void uploadLevel(final ByteArrayOutputStream levelStream, final boolean isPublic, final boolean reuse, final ServerListener listener) {
        // Final handler: it logs out after every result and forwards only non-success results as
        // upload errors; success is reported by UploadCallback itself.
        final AccountListener resultCallback = new AccountListener() {

            @Override
            public void onError(HttpRequestException error) {
                listener.onRequestError(error);

            }

            @Override
            public void onResult(Status status, String message) {
                logout();
                if (!Status.SUCCESS.equals(status)) {
                    listener.onUploadError(message);
                }
            }

        };
        // Registration acts as the precheck; the upload is only sent once it succeeds.
        register(new AccountListener() {

            @Override
            public void onResult(Status status, String message) {

                if (Status.SUCCESS.equals(status)) {
                    Net.HttpRequest request = new Net.HttpRequest("POST");
                    request.setUrl("/resource/level/share?public=" + isPublic + "&allowUse=" + reuse);
                    // The content length comes from the stream size, matching the copied byte
                    // array.
                    request.setContent(new ByteArrayInputStream(levelStream.toByteArray()), levelStream.size());
                    request.setHeader("Content-Type", "binary/octet-stream");
                    // UploadCallback gets the final handler, so answered and cancelled uploads end
                    // the session.
                    sendRequest(request, new UploadCallback(ServerSession.this, resultCallback, listener), LevelUploadResponseDTO.class);

                } else {
                    // A failed registration stops here without uploading.
                    listener.onPrecheckFailed();
                }
            }

            @Override
            public void onError(HttpRequestException error) {
                listener.onRequestError(error);
            }

        });
    }
}
