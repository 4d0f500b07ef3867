package de.syrazo.utilities.cachingparts;

import javax.annotation.Nonnull;

/**
 * Creates a leaf part under the given parent.
 *
 * @param <I> type of the created part
 */
public interface IndividualCachingPartFactory<I>
   {
   @Nonnull
   I create(@Nonnull CachingPartParent parent, @Nonnull String initialValue);
   }
