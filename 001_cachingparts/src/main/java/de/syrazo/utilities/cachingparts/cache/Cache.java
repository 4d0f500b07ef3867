package de.syrazo.utilities.cachingparts.cache;

import javax.annotation.Nonnull;

/**
 * A text that is edited in place. Every offset is a position in the whole text.
 */
public interface Cache
   {
   void insert(int index, @Nonnull String string);

   void delete(int start, int end);

   @Nonnull
   String substring(int start, int end);

   @Nonnull
   String getContent();

   void replace(int start, int end, @Nonnull String content);
   }
