/*
 * Mirrors the execute and schedule methods of ScheduledExecutorService without its shutdown
 * methods. Implementations here either delegate to an executor or wrap each task before delegating
 * to another Scheduler.
 */
package de.syrazo.utilities.concurrency.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public interface Scheduler {

	void execute(Runnable command);

	@Nonnull
	<V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit);

	@Nonnull
	ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit);

	@Nonnull
	ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit);

	@Nonnull
	ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit);
}
