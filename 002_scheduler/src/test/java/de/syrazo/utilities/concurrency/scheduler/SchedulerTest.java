/*
 * Exercises the scheduler wrappers on a pool of three scheduler threads:
 * ScheduledExecutorServiceScheduler running every kind of task and refusing work once disposed,
 * UncaughtExceptionCatchingScheduler passing task failures to a handler while the futures still
 * fail, and ScheduledFIFOTaskQueue running tasks one at a time in the order they were added.
 * Latches wait at most ten seconds, so a lost task fails the test instead of hanging it.
 */
package de.syrazo.utilities.concurrency.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SchedulerTest {

	/**
	 * Each test instance gets its own pool; disposing the scheduler shuts this executor down, as
	 * the first test asserts.
	 */
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(3);
	private final ScheduledExecutorServiceScheduler scheduler = new ScheduledExecutorServiceScheduler(executor);

	@AfterEach
	void tearDown() {
		// Disposing after every test shuts the pool down; the first test has already disposed
		// explicitly, so this call repeats it.
		scheduler.dispose();
	}

	private static void await(CountDownLatch latch) throws InterruptedException {
		assertTrue(latch.await(10, TimeUnit.SECONDS), "latch not reached");
	}

	@Test
	void executorSchedulerRunsEveryKindOfTaskAndFailsAfterDispose() throws Exception {
		CountDownLatch executed = new CountDownLatch(1);
		scheduler.execute(executed::countDown);
		await(executed);
		// schedule accepts both a Callable and a Runnable: the callable's value comes back through
		// the future, and the runnable runs exactly once.
		assertEquals("done", scheduler.schedule(() -> "done", 10, TimeUnit.MILLISECONDS).get());
		AtomicInteger runs = new AtomicInteger();
		scheduler.schedule(runs::incrementAndGet, 10, TimeUnit.MILLISECONDS).get();
		assertEquals(1, runs.get());
		CountDownLatch fixedRate = new CountDownLatch(3);
		CountDownLatch fixedDelay = new CountDownLatch(3);
		// Zero initial delay and a 5 ms period; each latch needs three runs, and both tasks are
		// cancelled without interrupting them before dispose.
		ScheduledFuture<?> rate = scheduler.scheduleAtFixedRate(fixedRate::countDown, 0, 5, TimeUnit.MILLISECONDS);
		ScheduledFuture<?> delay = scheduler.scheduleWithFixedDelay(fixedDelay::countDown, 0, 5, TimeUnit.MILLISECONDS);
		await(fixedRate);
		await(fixedDelay);
		rate.cancel(false);
		delay.cancel(false);

		scheduler.dispose();

		assertTrue(executor.isShutdown());
		assertThrows(IllegalStateException.class, () -> scheduler.execute(() -> { }));
		assertThrows(IllegalStateException.class, () -> scheduler.schedule(() -> "x", 0, TimeUnit.SECONDS));
		assertThrows(IllegalStateException.class, () -> scheduler.schedule(() -> { }, 0, TimeUnit.SECONDS));
		assertThrows(IllegalStateException.class, () -> scheduler.scheduleAtFixedRate(() -> { }, 0, 1, TimeUnit.SECONDS));
		assertThrows(IllegalStateException.class, () -> scheduler.scheduleWithFixedDelay(() -> { }, 0, 1, TimeUnit.SECONDS));
	}

	/**
	 * Keeps what the handler receives, split into errors and exceptions, in synchronized lists
	 * because tasks report from pool threads.
	 */
	private static final class RecordingHandler implements UncaughtExceptionHandler {
		final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());
		final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());

		@Override
		public void handleError(Error error) {
			errors.add(error);
		}

		@Override
		public void handleException(Exception exception) {
			exceptions.add(exception);
		}
	}

	/**
	 * Future.get wraps a task failure in ExecutionException; its cause is the very object the task
	 * threw.
	 */
	private static Throwable failureOf(Future<?> future) {
		return assertThrows(ExecutionException.class, future::get).getCause();
	}

	@Test
	void catchingSchedulerReportsFailuresAndStillFailsTheFuture() {
		RecordingHandler handler = new RecordingHandler();
		Scheduler catching = new UncaughtExceptionCatchingScheduler(handler, scheduler);
		RuntimeException runtime = new IllegalStateException("runnable");
		IOException checked = new IOException("callable");
		AssertionError error = new AssertionError("error");

		// A runnable throws a runtime exception, a callable throws a checked exception and the
		// last throws an Error; each one is awaited before the next is scheduled, so the handler
		// sees them in that order.
		Throwable first = failureOf(catching.schedule(() -> { throw runtime; }, 0, TimeUnit.MILLISECONDS));
		Throwable second = failureOf(catching.schedule(() -> { throw checked; }, 0, TimeUnit.MILLISECONDS));
		Throwable third = failureOf(catching.schedule(() -> { throw error; }, 0, TimeUnit.MILLISECONDS));

		assertSame(runtime, first);
		assertSame(checked, second);
		assertSame(error, third);
		assertEquals(Arrays.asList(runtime, checked), handler.exceptions);
		assertEquals(Collections.singletonList(error), handler.errors);
	}

	@Test
	void failingHandlerDoesNotReplaceTheOriginalFailure() {
		// This handler throws for both kinds of failure; the futures must still carry the task's
		// own failure, not the handler's IllegalArgumentException.
		UncaughtExceptionHandler failing = new UncaughtExceptionHandler() {
			@Override
			public void handleError(Error e) {
				throw new IllegalArgumentException("handler");
			}

			@Override
			public void handleException(Exception e) {
				throw new IllegalArgumentException("handler");
			}
		};
		Scheduler catching = new UncaughtExceptionCatchingScheduler(failing, scheduler);
		RuntimeException runtime = new IllegalStateException("runnable");
		AssertionError error = new AssertionError("error");

		assertSame(runtime, failureOf(catching.schedule(() -> { throw runtime; }, 0, TimeUnit.MILLISECONDS)));
		assertSame(error, failureOf(catching.schedule(() -> { throw error; }, 0, TimeUnit.MILLISECONDS)));
	}

	@Test
	void fifoQueueRunsTasksOneAtATimeInOrder() throws Exception {
		ScheduledFIFOTaskQueue queue = new ScheduledFIFOTaskQueue(scheduler);
		List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
		AtomicInteger running = new AtomicInteger();
		AtomicInteger overlaps = new AtomicInteger();
		CountDownLatch release = new CountDownLatch(1);
		RuntimeException failure = new IllegalStateException("task 2");

		// The first task blocks on release, so every later task is queued behind it before any of
		// them runs.
		queue.add(() -> {
			try {
				release.await();
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			order.add(1);
		});
		Future<?> failing = queue.add(() -> {
			order.add(2);
			throw failure;
		});
		List<Future<?>> rest = new ArrayList<>();
		for(int i = 3; i <= 6; i++) {
			int number = i;
			rest.add(queue.add(() -> {
				// running counts the tasks that are inside this body; a value above 1 would mean
				// two tasks overlapped on the three-thread pool.
				if(running.incrementAndGet() > 1) {
					overlaps.incrementAndGet();
				}
				order.add(number);
				running.decrementAndGet();
			}));
		}
		release.countDown();
		for(Future<?> future : rest) {
			assertNull(future.get(10, TimeUnit.SECONDS));
		}

		// Task 2 fails, yet tasks 3 to 6 still run; its failure shows up only in its own future.
		assertSame(failure, failureOf(failing));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), order);
		assertEquals(0, overlaps.get());

		queue.dispose();
		assertThrows(IllegalStateException.class, () -> queue.add(() -> { }));
	}
}
