/*
 * Holds a set of observers and passes each non-null event to every one registered when delivery
 * starts. The synchronized add and remove build a fresh set and then swap the volatile reference,
 * so delivery reads one snapshot without locking. Changes made during delivery apply from the next
 * event, and an observer that throws stops the loop for the rest.
 */
package de.syrazo.utilities.observer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Notifier<E> {

	// Replaced by a new set on every change, so notifyObservers can iterate without locking
	private volatile Set<Observer<E>> observers = Collections.emptySet();
	
	public synchronized void addObserver(Observer<E> observer) {
		if (observer == null) {
			throw new IllegalArgumentException("observer argument must not be null");
		}
		
		// Duplicates are ignored, judged by the observer's equals and hashCode.
		if (observers.contains(observer)) {
			return;
		}
		
		Set<Observer<E>> newObservers = new HashSet<>(observers.size() + 1);
		newObservers.addAll(observers);
		newObservers.add(observer);
		
		observers = newObservers;
	}
	
	public synchronized void removeObserver(Observer<E> observer) {
		if (observer == null) {
			throw new IllegalArgumentException("observer argument must not be null");
		}
		
		if (!observers.contains(observer)) {
			return;
		}
		
		// Removing the last observer falls back to the shared empty set.
		if (observers.size() == 1) {
			observers = Collections.emptySet();
			return;
		} 
		
		Set<Observer<E>> newObservers = new HashSet<>(observers.size() - 1);
		
		newObservers.addAll(observers);
		newObservers.remove(observer);
		
		observers = newObservers;
	}
	
	public synchronized void removeAllObservers() {
		observers = Collections.emptySet();
	}
	
	public void notifyObservers(E event) {
		if (event == null) {
			throw new IllegalArgumentException("event argument must not be null");
		}
		
		for (Observer<E> observer : observers) {
			observer.notify(event);
		}
	}
}
