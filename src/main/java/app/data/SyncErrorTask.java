/*
 * Runnable that passes a fixed message, Russian for "Synchronization error.", to showError on the
 * given StartSyncTask's SyncManager.
 */
package app.data;

public final class SyncErrorTask implements Runnable {
    public final SyncManager.StartSyncTask outer;

    public SyncErrorTask(SyncManager.StartSyncTask outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.manager.showError("Ошибка синхронизации.");
    }
}
