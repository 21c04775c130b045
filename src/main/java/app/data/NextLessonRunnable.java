/*
 * Runnable that calls uploadNextLesson on the SyncManager held by the given LessonUploader, so
 * that step can be posted.
 */
package app.data;

public final class NextLessonRunnable implements Runnable {
    public final SyncManager.LessonUploader outer;

    public NextLessonRunnable(SyncManager.LessonUploader outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.manager.uploadNextLesson();
    }
}
