/*
 * Runnable that calls uploadNextLessonTempl on the SyncManager held by the given
 * LessonTemplUploader, so that step can be posted.
 */
package app.data;

public final class NextLessonTemplRunnable implements Runnable {
    public final SyncManager.LessonTemplUploader outer;

    public NextLessonTemplRunnable(SyncManager.LessonTemplUploader outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.manager.uploadNextLessonTempl();
    }
}
