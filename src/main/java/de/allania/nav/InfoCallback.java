/*
 * Handles the server's info response: a non-null response carrying non-null info replaces the
 * stored server info in the game database, which is then saved. Cancellation and failure are
 * ignored, and the kept session is never read.
 */
package de.allania.nav;

import app.net.client.HttpRequestException;
import app.net.client.ResponseCallback;

import de.allania.dto.Info;
import de.allania.dto.InfoResponseDTO;
import de.allania.economy.GameDatabase;

class InfoCallback extends ResponseCallback {
    final ServerSession session;

    @Override
    public void onCancelled() {

    }

    @Override
    public void onSuccess(Object response) {
        InfoResponseDTO rsp = (InfoResponseDTO) response;
        if (rsp != null) {
            Info info = rsp.info;
            if (info != null) {
                GameDatabase.getInstance().getData().setServerInfo(info);
                GameDatabase.getInstance().save();
            }
        }
    }

    @Override
    public void onFailure(HttpRequestException error) {

    }

    InfoCallback(ServerSession s) {
        this.session = s;
    }
}
