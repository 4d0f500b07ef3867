package de.syrazo.utilities.cachingparts;

/**
 * Several calls on caching parts that {@link CachingPart#execute(AtomicOperation)} runs as one.
 *
 * @param <R> type of the result
 */
public interface AtomicOperation<R>
   {
   R execute();
   }
