/*
 * Maps the level upload response onto two listeners: the account listener gets each outcome as a
 * status and message, and the server listener additionally gets the stored key and level version
 * on success. Cancellation counts as a failure with the message "cancelled", and transport
 * failures go to the account listener's onError.
 */
package de.allania.nav;

import app.net.client.HttpRequestException;
import app.net.client.ResponseCallback;
import app.account.SessionManager.AccountListener;

import de.allania.dto.LevelUploadResponseDTO;
import de.valdelio.dto.Status;

class UploadCallback extends ResponseCallback {
    final AccountListener listener;
    final ServerListener serverListener;

    @Override
    public void onCancelled() {
        listener.onResult(Status.FAIL, "cancelled");

    }

    @Override
    public void onSuccess(Object response) {
        LevelUploadResponseDTO rs = (LevelUploadResponseDTO) response;
        if (Status.SUCCESS.equals(rs.status)) {
            // The account listener is called first; in ServerSession it logs out before onUploaded
            // fires.
            listener.onResult(Status.SUCCESS, rs.message);
            serverListener.onUploaded(rs.key, rs.levelVersion);
        } else {
            listener.onResult(Status.FAIL, rs.message);
        }
    }

    @Override
    public void onFailure(HttpRequestException error) {
        listener.onError(error);
    }

    UploadCallback(ServerSession s,  final AccountListener listener, final ServerListener serverListener) {
        this.listener = listener;
        this.serverListener = serverListener;
    }
}
