/*
 * Receives failures from the error-handling task wrappers, split into Errors and Exceptions.
 */
package de.syrazo.utilities.concurrency.scheduler;

public interface UncaughtExceptionHandler {

	void handleError(Error error);

	void handleException(Exception exception);
}
