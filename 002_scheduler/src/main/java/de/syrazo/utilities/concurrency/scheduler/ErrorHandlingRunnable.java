/*
 * Runnable counterpart of the error-handling Callable wrapper. A RuntimeException or Error from
 * the wrapped task is logged at trace level with the current thread's name, reported to the
 * UncaughtExceptionHandler and then rethrown. Only these two kinds are caught, because run()
 * cannot throw checked exceptions.
 */
package de.syrazo.utilities.concurrency.scheduler;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ErrorHandlingRunnable implements Runnable {

	@Nonnull
	private static final Logger LOGGER = LoggerFactory.getLogger(ErrorHandlingRunnable.class);

	@Nonnull
	private final UncaughtExceptionHandler uncaughtExceptionHandler;

	@Nonnull
	private final Runnable runnable;

	ErrorHandlingRunnable(@Nonnull UncaughtExceptionHandler exceptionHandler, @Nonnull Runnable wrappedRunnable) {
		if(exceptionHandler == null) {
			throw new IllegalArgumentException("exceptionHandler must not be null");
		}
		if(wrappedRunnable == null) {
			throw new IllegalArgumentException("wrappedRunnable must not be null");
		}
		uncaughtExceptionHandler = exceptionHandler;
		runnable = wrappedRunnable;
	}

	@Nonnull
	private static String getThreadName() {
		return Thread.currentThread().getName();
	}

	@Override
	public final void run() {
		try {
			runnable.run();
		} catch(RuntimeException e) {
			LOGGER.trace("Uncatched RuntimeException in thread '{}': {}", getThreadName(), e.getMessage(), e);
			// The handler call is guarded, so a throwing handler is only logged and the original
			// throwable, not the handler's, reaches the executor.
			try {
				uncaughtExceptionHandler.handleException(e);
			} catch(Throwable t) {
				LOGGER.error("Handler '{}' failed to process exception: {}", uncaughtExceptionHandler, t.getMessage(), t);
			}
			throw e;
		} catch(Error e) {
			LOGGER.trace("Uncatched Error in thread '{}': {}", getThreadName(), e.getMessage(), e);
			try {
				uncaughtExceptionHandler.handleError(e);
			} catch(Throwable t) {
				LOGGER.error("Handler '{}' failed to process error: {}", uncaughtExceptionHandler, t.getMessage(), t);
			}
			throw e;
		}
	}
}
