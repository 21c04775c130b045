/*
 * Runnable that calls uploadNextUser on the given StartSyncTask's SyncManager, the same call
 * NextUserRunnable makes.
 */
package app.data;

public final class SyncReloadRunnable implements Runnable {
    public final SyncManager.StartSyncTask outer;

    public SyncReloadRunnable(SyncManager.StartSyncTask outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.manager.uploadNextUser();
    }
}
