/*
 * Decorates another Scheduler so each submitted task is wrapped in an error-handling Runnable or
 * Callable bound to one shared UncaughtExceptionHandler, then passed on with the same delays and
 * units. The handler therefore runs on whichever thread executes the task. Because the wrappers
 * rethrow, the wrapped scheduler and the futures it returns still see every failure.
 */
package de.syrazo.utilities.concurrency.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class UncaughtExceptionCatchingScheduler implements Scheduler {

	@Nonnull
	private final Scheduler scheduler;

	@Nonnull
	private final UncaughtExceptionHandler uncaughtExceptionHandler;

	public UncaughtExceptionCatchingScheduler(@Nonnull UncaughtExceptionHandler exceptionHandler, @Nonnull Scheduler wrappedScheduler) {
		if(exceptionHandler == null) {
			throw new IllegalArgumentException("exceptionHandler must not be null");
		}
		if(wrappedScheduler == null) {
			throw new IllegalArgumentException("wrappedScheduler argument must not be null");
		}
		uncaughtExceptionHandler = exceptionHandler;
		scheduler = wrappedScheduler;
	}

	@Override
	public final void execute(Runnable command) {
		scheduler.execute(new ErrorHandlingRunnable(uncaughtExceptionHandler, command));
	}

	@Nonnull
	@Override
	public final <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
		return scheduler.schedule(new ErrorHandlingCallable<>(uncaughtExceptionHandler, callable), delay, unit);
	}

	@Nonnull
	@Override
	public final ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
		return scheduler.schedule(new ErrorHandlingRunnable(uncaughtExceptionHandler, command), delay, unit);
	}

	@Nonnull
	@Override
	public final ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
		return scheduler.scheduleAtFixedRate(new ErrorHandlingRunnable(uncaughtExceptionHandler, command), initialDelay, period, unit);
	}

	@Nonnull
	@Override
	public final ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
		return scheduler.scheduleWithFixedDelay(new ErrorHandlingRunnable(uncaughtExceptionHandler, command), initialDelay, delay, unit);
	}
}
