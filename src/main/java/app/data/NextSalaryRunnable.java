/*
 * Runnable that calls uploadNextSalary on the SyncManager held by the given SalaryUploader, so
 * that step can be posted.
 */
package app.data;

public final class NextSalaryRunnable implements Runnable {
    public final SyncManager.SalaryUploader outer;

    public NextSalaryRunnable(SyncManager.SalaryUploader outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.manager.uploadNextSalary();
    }
}
