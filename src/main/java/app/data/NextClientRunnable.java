/*
 * Runnable that calls uploadNextClient on the SyncManager held by the given ClientUploader, so
 * that step can be posted.
 */
package app.data;

public final class NextClientRunnable implements Runnable {
    public final SyncManager.ClientUploader outer;

    public NextClientRunnable(SyncManager.ClientUploader outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.manager.uploadNextClient();
    }
}
