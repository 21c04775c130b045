package biz.telderia.swim;

/**
 * Runnable posted by PaymentDetails after clearing the pay type; run has an empty body.
 */
public final class DelayedClearTask implements Runnable {

	@Override
	public void run() {
		// Ничего не делает
	}

}
