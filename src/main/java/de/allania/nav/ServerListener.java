/*
 * Receives upload outcomes: success with key and level version, or the failure kind.
 */
package de.allania.nav;

import app.net.client.HttpRequestException;

public interface ServerListener {
    void onUploaded(String key, Short levelVersion);
    void onUploadError(String message);
    void onPrecheckFailed();

    void onRequestError(HttpRequestException error);
}
