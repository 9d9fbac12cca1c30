package app.net.client;

/**
 * <p>Callback for successful, failed or cancelled responses.</p>
 * <br>The callbacks are executed on the application thread and are skipped once cancelled.
 */
public abstract class ResponseCallback<T> {
    /**
     * Not volatile. The flag is read in runnables on the application thread, so cancel should be
     * called from that thread too.
     */
    boolean cancelled = false;

    public abstract void onFailure(HttpRequestException e);

    /**
     * Stops pending callbacks but not the HTTP request itself.
     */
    public void cancel() {
        cancelled = true;
    }

    public abstract void onSuccess(T t);
    public abstract void onCancelled();
}
