/*
 * Runnable that calls uploadNextPayType on the SyncManager held by the given PayTypeUploader, so
 * that step can be posted.
 */
package app.data;

public final class NextPayTypeRunnable implements Runnable {
    public final SyncManager.PayTypeUploader outer;

    public NextPayTypeRunnable(SyncManager.PayTypeUploader outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.manager.uploadNextPayType();
    }
}
