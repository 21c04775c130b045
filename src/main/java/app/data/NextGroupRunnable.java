/*
 * Runnable that calls uploadNextGroup on the SyncManager held by the given GroupUploader, so that
 * step can be posted.
 */
package app.data;

public final class NextGroupRunnable implements Runnable {
    public final SyncManager.GroupUploader outer;

    public NextGroupRunnable(SyncManager.GroupUploader outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.manager.uploadNextGroup();
    }
}
