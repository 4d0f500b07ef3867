/*
 * Runs three demonstrations in turn. The first builds a text from caching parts and prints it
 * before and after a value change. The second stacks schedulers, whose queued tasks notify an
 * observer and whose failing task is reported. The third stores a double time series in an H2
 * in-memory database and reads it back raw and as hourly averages. main calls them one after
 * another, and each creates and releases its own objects.
 */
package de.syrazo.utilities.example;

import de.syrazo.utilities.cachingparts.GroupPart;
import de.syrazo.utilities.cachingparts.VariableCachingPart;
import de.syrazo.utilities.cachingparts.internal.DefaultRootGroupPart;
import de.syrazo.utilities.concurrency.scheduler.ScheduledExecutorServiceScheduler;
import de.syrazo.utilities.concurrency.scheduler.ScheduledFIFOTaskQueue;
import de.syrazo.utilities.concurrency.scheduler.UncaughtExceptionCatchingScheduler;
import de.syrazo.utilities.concurrency.scheduler.UncaughtExceptionHandler;
import de.syrazo.utilities.observer.Notifier;
import de.syrazo.utilities.time.series.DataEntries;
import de.syrazo.utilities.time.series.DatabaseTimeSeriesStorage;
import de.syrazo.utilities.time.series.Function;
import de.syrazo.utilities.time.series.TimeInterval;
import de.syrazo.utilities.time.series.TimeSeries;
import de.syrazo.utilities.time.series.database.AutoConnectingDatabaseConnection;
import de.syrazo.utilities.time.series.database.DatabaseCredentials;
import de.syrazo.utilities.time.series.database.sql.SQLDatabase;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Calls each of the four parts once, as a user of the libraries would, and prints what it did.
 */
public final class Example {

	private static final long HOUR = 3600000L;

	private Example() {
	}

	public static void main(final String[] args) throws Exception {
		cachingParts();
		scheduler();
		timeSeries();
	}

	private static void cachingParts() {
		// The root receives "Hello, ", then an empty group, then "!", so the group sits between
		// them even though "world" is put into it before "!" is added.
		DefaultRootGroupPart text = new DefaultRootGroupPart();
		text.addConstantValuePartAtEnd("Hello, ");
		GroupPart name = text.createGroupPartAtEnd();
		VariableCachingPart firstName = name.addVariableValuePartAtEnd("world");
		text.addConstantValuePartAtEnd("!");
		System.out.println("Caching parts: " + text.getContent());
		// The handle returned by addVariableValuePartAtEnd is the only way the text is changed
		// here. The second print reads the root's content after that change.
		firstName.setValue("caching parts");
		System.out.println("Caching parts after setValue: " + text.getContent());
	}

	private static void scheduler() throws InterruptedException, ExecutionException {
		// The pool has two threads. The catching scheduler wraps this one together with a handler
		// whose two callbacks only print what they receive, and the queue submits through the
		// catching scheduler.
		ScheduledExecutorServiceScheduler executorScheduler = new ScheduledExecutorServiceScheduler(Executors.newScheduledThreadPool(2));
		UncaughtExceptionCatchingScheduler scheduler = new UncaughtExceptionCatchingScheduler(new UncaughtExceptionHandler() {
			@Override
			public void handleError(Error error) {
				System.out.println("Handler reported error: " + error);
			}

			@Override
			public void handleException(Exception exception) {
				System.out.println("Handler reported exception: " + exception);
			}
		}, executorScheduler);
		ScheduledFIFOTaskQueue queue = new ScheduledFIFOTaskQueue(scheduler);
		Notifier<String> notifier = new Notifier<>();
		notifier.addObserver(event -> System.out.println("Observer notified: " + event));

		Future<?> last = null;
		// Each iteration captures its own event string. The loop body runs three times, so last is
		// set before get(), and only the third task's future is awaited.
		for (int task = 1; task <= 3; task++) {
			String event = "queued task " + task + " ran";
			last = queue.add(() -> notifier.notifyObservers(event));
		}
		last.get();

		// The task throws at once. get() wraps the IllegalStateException in an ExecutionException,
		// as the Future contract states, and its cause is printed.
		Future<?> failing = scheduler.schedule(() -> {
			throw new IllegalStateException("scheduled task failed");
		}, 0, TimeUnit.MILLISECONDS);
		try {
			failing.get();
		} catch (ExecutionException e) {
			System.out.println("Failed task's future: " + e.getCause());
		}

		// The queue is disposed before the executor-backed scheduler it submits through.
		queue.dispose();
		executorScheduler.dispose();
	}

	private static void timeSeries() throws Exception {
		SQLDatabase database = new SQLDatabase(new AutoConnectingDatabaseConnection(
				new DatabaseCredentials("org.h2.Driver", "jdbc:h2:mem:example", "sa", "")));
		TimeSeries.DoubleTimeSeries temperatures = new DatabaseTimeSeriesStorage(database).getOrCreateDoubleSeries("temperature");
		// This is the start of the current hour minus two hours, so the five readings at half-hour
		// steps end at the current hour's start and none lies in the future.
		long start = TimeInterval.HOUR.getContainingTimespan(System.currentTimeMillis()).getStart() - 2 * HOUR;
		double[] values = {18.5, 19.0, 21.5, 22.0, 20.0};
		for (int i = 0; i < values.length; i++) {
			// Offsets are 0, 30, 60, 90 and 120 minutes after start. i * HOUR is computed before
			// halving, so no fraction is lost.
			temperatures.add(start + i * HOUR / 2, values[i]);
		}

		for (DataEntries.DoubleEntry entry : temperatures.getHistorySince(start)) {
			System.out.println("Stored value at " + entry.getTimestamp() + ": " + entry.getValue());
		}
		// The range covers exactly three hours with an inclusive end. By timestamp, the first hour
		// holds 18.5 and 19.0 (mean 18.75), the second holds 21.5 and 22.0 (mean 21.75), and the
		// third holds 20.0 alone.
		for (DataEntries.AggregatedEntry entry : temperatures.getHistoryBetween(start, start + 3 * HOUR - 1, TimeInterval.HOUR, Function.AVERAGE)) {
			System.out.println("Hourly average from " + entry.getStartTime() + " to " + entry.getEndTime() + ": " + entry.getAggregatedValue());
		}

		database.disconnect();
	}
}
