/*
 * Runnable that calls uploadNextPayment on the SyncManager held by the given PaymentUploader, so
 * that step can be posted.
 */
package app.data;

public final class NextPaymentRunnable implements Runnable {
    public final SyncManager.PaymentUploader outer;

    public NextPaymentRunnable(SyncManager.PaymentUploader outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.manager.uploadNextPayment();
    }
}
