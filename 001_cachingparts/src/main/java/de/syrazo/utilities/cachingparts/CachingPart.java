package de.syrazo.utilities.cachingparts;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * A part of a text whose content is cached by the root it belongs to.
 */
public interface CachingPart
   {
   @Nonnegative
   int getLength();

   @Nonnull
   String getContent();

   void execute(@Nonnull Runnable operation);

   @Nonnull
   <R> R execute(@Nonnull AtomicOperation<R> operation);
   }
