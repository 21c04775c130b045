/*
 * Runnable that calls uploadNextUser on the SyncManager held by the given UserUploader, so that
 * step can be posted.
 */
package app.data;

public final class NextUserRunnable implements Runnable {
    public final SyncManager.UserUploader outer;

    public NextUserRunnable(SyncManager.UserUploader outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.manager.uploadNextUser();
    }
}
