/*
 * Callback run by Notifier once per event; the event is never null.
 */
package de.syrazo.utilities.observer;

@FunctionalInterface
public interface Observer<E> {

	void notify(E event);
}
