package de.syrazo.utilities.disposeable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of objects that release their resources once, on dispose(), and refuse to work afterwards.
 */
public abstract class AbstractDisposeable {

	private final AtomicBoolean disposed = new AtomicBoolean(false);

	/**
	 * Marks this object disposed and runs disposeHook once; later calls do nothing.
	 */
	public final void dispose() {
		if(disposed.compareAndSet(false, true)) {
			disposeHook();
		}
	}

	/**
	 * @throws IllegalStateException once this object is disposed
	 */
	protected final void assertNotDisposed() {
		if(disposed.get()) {
			throw new IllegalStateException(getClass().getSimpleName() + " is disposed");
		}
	}

	/**
	 * Releases the resources of this object. Runs once, on the first dispose().
	 */
	protected abstract void disposeHook();
}
