/*
 * Callbacks through which the game sends status text, messages and share links to registered
 * listeners, and asks whether any of them is busy.
 */
package de.allania;

public interface GameListener {
    void onStatus(String str);

    void onShareLink(String str);

    void onMessage(String str);

    boolean isBusy();
}
