package de.syrazo.utilities.concurrency.scheduler;

import de.syrazo.utilities.disposeable.AbstractDisposeable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scheduled queue of Runnable tasks with FIFO semantics and serial execution of
 * them.
 * After a task scheduled by this queue is done, the queue will check for more
 * tasks and if there are some, they will be executed, otherwise the next
 * call to add()
 * will trigger an execution again.
 * Aborting the processing of a task shuts down this queue.
 */
public final class ScheduledFIFOTaskQueue extends AbstractDisposeable {

	@Nonnull
	private static final Logger LOG = LoggerFactory.getLogger(ScheduledFIFOTaskQueue.class);

	@Nonnull
	private final Scheduler taskScheduler;
	@Nonnull
	private final List<Runnable> queue = new LinkedList<>();
	@Nullable
	private Future<?> workerFuture;

	public ScheduledFIFOTaskQueue(@Nonnull Scheduler scheduler) {
		if(scheduler == null) {
			throw new IllegalArgumentException("'scheduler' argument must not be null");
		}
		this.taskScheduler = scheduler;
	}

	public synchronized Future<?> add(@Nonnull Runnable task) {
		if(task == null) {
			throw new IllegalArgumentException("'task' argument must not be null");
		}
		assertNotDisposed();
		// The FutureTask captures the task's exception in the returned Future, so it never reaches
		// the worker loop.
		FutureTask<?> future = new FutureTask<>(task, null);
		queue.add(future);
		// A non-null workerFuture means a worker is pending or running and will pick up this task
		// when it finishes. This keeps at most one worker at a time.
		if(workerFuture == null) {
			scheduleWorker();
		}
		return future;
	}

	@Override
	protected synchronized void disposeHook() {
		if(workerFuture != null && !workerFuture.isDone()) {
			workerFuture.cancel(true);
		}
		queue.clear();
	}

	private synchronized void scheduleWorker() {
		// Taking a copy and clearing the queue sends tasks added during this batch to the next
		// batch, which keeps FIFO order.
		final List<Runnable> tasksForWorker = new ArrayList<>(queue);
		queue.clear();
		workerFuture = taskScheduler.schedule(new Runnable() {
			@Override
			public void run() {
				for(Runnable runnable : tasksForWorker) {
					// An interrupt, such as cancel(true) in disposeHook, drops the rest of the
					// batch. workerFinished is then not called.
					if(Thread.interrupted()) {
						LOG.warn("Interrupted, stopping execution immediately. Remaining worker tasks taken from the queue will be forgotten.");
						return;
					}
					try {
						runnable.run();
					} catch(Exception e) {
						LOG.warn("Execution of scheduled task '{}' failed due to error: {}. Proceeding to next task.", runnable, e.getMessage(), e);
					}
				}
				workerFinished();
			}
		}, 0, TimeUnit.SECONDS);
	}

	/**
	 * Runs on the worker thread and shares the lock with add. A task added as a batch ends is
	 * therefore either seen here or starts its own worker.
	 */
	private synchronized void workerFinished() {
		if(!queue.isEmpty()) {
			scheduleWorker();
		} else {
			workerFuture = null;
		}
	}
}
