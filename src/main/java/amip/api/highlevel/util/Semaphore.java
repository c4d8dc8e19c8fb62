package amip.api.highlevel.util;

/**
 * A semaphore that starts with no permit, so {@link #acquire()} waits for a {@link #release()}
 */
public class Semaphore extends java.util.concurrent.Semaphore {

	/**
	 * Creates a semaphore with no permit
	 */
	public Semaphore() {
		super(0);
	}
}
