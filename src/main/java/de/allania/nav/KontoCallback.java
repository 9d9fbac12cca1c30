/*
 * Handles the account response by crediting newly granted diamonds, storing server info when
 * present and saving the game database. Cancelled and failed requests change nothing.
 */
package de.allania.nav;

import app.net.client.HttpRequestException;
import app.net.client.ResponseCallback;

import de.allania.dto.Info;
import de.allania.dto.KontoResponseDTO;
import de.allania.economy.GameDatabase;
import de.allania.economy.ProgressData;

class KontoCallback extends ResponseCallback {
    final ServerSession session;

    @Override
    public void onCancelled() {

    }

    @Override
    public void onSuccess(Object response) {
        KontoResponseDTO rsp = (KontoResponseDTO) response;
        if (rsp != null) {

            long newDiamonds = rsp.newDiamonds;
            // Zero or negative counts are skipped, so only a positive grant adds to the total,
            // e.g. 10 stored plus 5 new gives 15.
            if (newDiamonds > 0L) {
                ProgressData progress = GameDatabase.getInstance().getData();
                progress.setNumDiamonds(progress.getNumDiamonds() + newDiamonds);
            }
            Info info = rsp.info;
            if (info != null) {
                GameDatabase.getInstance().getData().setServerInfo(info);
            }
            // Saves even when neither field changed the data.
            GameDatabase.getInstance().save();

        }
    }

    @Override
    public void onFailure(HttpRequestException error) {

    }

    KontoCallback(ServerSession s) {
        this.session = s;
    }
}
