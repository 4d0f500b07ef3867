/*
 * Checks Notifier with two observers that append each event to their own list: duplicate
 * registration, removing one or all observers, and rejecting null arguments.
 */
package de.syrazo.utilities.observer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class NotifierTest {

	private final Notifier<String> notifier = new Notifier<>();
	private final List<String> first = new ArrayList<>();
	private final List<String> second = new ArrayList<>();
	/**
	 * The method references are kept in fields, so the same observer instances are added and later
	 * removed.
	 */
	private final Observer<String> firstObserver = first::add;
	private final Observer<String> secondObserver = second::add;

	@Test
	void deliversEachEventOnceToEveryRegisteredObserver() {
		notifier.addObserver(firstObserver);
		// Adding the same observer twice still delivers each event to it only once.
		notifier.addObserver(firstObserver);
		notifier.addObserver(secondObserver);

		notifier.notifyObservers("a");

		assertEquals(Collections.singletonList("a"), first);
		assertEquals(Collections.singletonList("a"), second);
	}

	@Test
	void removedObserversGetNoMoreEvents() {
		notifier.addObserver(firstObserver);
		notifier.addObserver(secondObserver);
		notifier.removeObserver(firstObserver);
		notifier.notifyObservers("a");

		// After removeAllObservers, the event "b" reaches neither list.
		notifier.removeAllObservers();
		notifier.notifyObservers("b");

		assertEquals(Collections.emptyList(), first);
		assertEquals(Collections.singletonList("a"), second);
	}

	@Test
	void rejectsNullObserverAndNullEvent() {
		// A null observer or a null event is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> notifier.addObserver(null));
		assertThrows(IllegalArgumentException.class, () -> notifier.removeObserver(null));
		assertThrows(IllegalArgumentException.class, () -> notifier.notifyObservers(null));
	}
}
