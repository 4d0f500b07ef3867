/*
 * Adapts a ScheduledExecutorService to the Scheduler interface and gives it a disposable
 * lifecycle. Every scheduling method first calls assertNotDisposed and then passes its arguments
 * straight to the executor, returning the executor's own future. Disposing ends in disposeHook,
 * which calls shutdownNow, so waiting tasks are not started and running ones receive an interrupt
 * attempt.
 */
package de.syrazo.utilities.concurrency.scheduler;

import de.syrazo.utilities.disposeable.AbstractDisposeable;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public final class ScheduledExecutorServiceScheduler extends AbstractDisposeable implements Scheduler {

	private final ScheduledExecutorService executorService;

	/**
	 * The executor is owned from here on: disposing this scheduler shuts it down, including for
	 * any other code that holds the same executor.
	 */
	public ScheduledExecutorServiceScheduler(ScheduledExecutorService scheduledExecutorService) {
		if(scheduledExecutorService == null) {
			throw new IllegalArgumentException("scheduledExecutorService argument must not be null");
		}
		executorService = scheduledExecutorService;
	}

	@Override
	public void execute(Runnable command) {
		assertNotDisposed();
		executorService.execute(command);
	}

	@Override
	@Nonnull
	public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
		assertNotDisposed();
		return executorService.schedule(callable, delay, unit);
	}

	@Override
	@Nonnull
	public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
		assertNotDisposed();
		return executorService.schedule(command, delay, unit);
	}

	@Override
	@Nonnull
	public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
		assertNotDisposed();
		return executorService.scheduleAtFixedRate(command, initialDelay, period, unit);
	}

	@Override
	@Nonnull
	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
		assertNotDisposed();
		return executorService.scheduleWithFixedDelay(command, initialDelay, delay, unit);
	}

	@Override
	protected void disposeHook() {
		executorService.shutdownNow();
	}
}
