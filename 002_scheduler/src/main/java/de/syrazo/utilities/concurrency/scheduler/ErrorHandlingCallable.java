/*
 * Wraps a Callable so any Exception or Error it throws is logged at trace level with the running
 * thread's name, handed to an UncaughtExceptionHandler, and then rethrown unchanged, so whoever
 * waits on the result still sees the failure. A failure inside the handler itself is logged at
 * error level and swallowed, so it cannot replace the original throwable.
 */
package de.syrazo.utilities.concurrency.scheduler;

import java.util.concurrent.Callable;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ErrorHandlingCallable<V> implements Callable<V> {

	@Nonnull
	private static final Logger LOGGER = LoggerFactory.getLogger(ErrorHandlingCallable.class);

	@Nonnull
	private final UncaughtExceptionHandler uncaughtExceptionHandler;

	@Nonnull
	private final Callable<V> callable;

	ErrorHandlingCallable(@Nonnull UncaughtExceptionHandler exceptionHandler, @Nonnull Callable<V> wrappedCallable) {
		if(exceptionHandler == null) {
			throw new IllegalArgumentException("exceptionHandler must not be null");
		}
		if(wrappedCallable == null) {
			throw new IllegalArgumentException("wrappedCallable must not be null");
		}
		uncaughtExceptionHandler = exceptionHandler;
		callable = wrappedCallable;
	}

	@Nonnull
	private static String getThreadName() {
		return Thread.currentThread().getName();
	}

	@Override
	public final V call() throws Exception {
		try {
			return callable.call();
		} catch(Exception e) {
			LOGGER.trace("Uncatched Exception in thread '{}': {}", getThreadName(), e.getMessage(), e);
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
