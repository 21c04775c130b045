/*
 * Runnable that calls uploadNextTrainer on the SyncManager held by the given TrainerUploader, so
 * that step can be posted.
 */
package app.data;

public final class NextTrainerRunnable implements Runnable {
    public final SyncManager.TrainerUploader outer;

    public NextTrainerRunnable(SyncManager.TrainerUploader outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.manager.uploadNextTrainer();
    }
}
