package de.syrazo.utilities.cachingparts.cache;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.Validate;

/**
 * This caches data in a local {@link StringBuilder}. This class is not thread safe.
 */
public final class StringBuilderCache implements Cache
   {
   /**
    * Holds the whole cached text. Every offset passed to the methods below is a position in it.
    */
   @SuppressWarnings("InstanceVariableNamingConvention")
   private final StringBuilder stringBuilder = new StringBuilder();

   /**
    * Creates an empty cache.
    */
   public StringBuilderCache()
      {
      // nothing
      }

   /**
    * Creates a cache that initially contains the given string.
    *
    * @param initialContent String to be added in this caches StringBuilder.
    */
   public StringBuilderCache(final String initialContent)
      {
      this.stringBuilder.append(Validate.notNull(initialContent, "'initialContent' must not be null"));
      }

   @Override
   public void insert(final int index, @Nonnull final String string)
      {
      // As StringBuilder.insert requires, index must lie in 0..length. Null is rejected before
      // anything changes.
      this.stringBuilder.insert(index, Validate.notNull(string, "'string' must not be null"));
      }

   @Override
   public void delete(final int start, final int end)
      {
      // As with StringBuilder.delete, an end beyond the length is cut to the length, but a start
      // beyond it throws.
      this.stringBuilder.delete(start, end);
      }

   @Override
   @Nonnull
   public String substring(final int start, final int end)
      {
      return this.stringBuilder.substring(start, end);
      }

   @Override
   @Nonnull
   public String getContent()
      {
      return this.stringBuilder.toString();
      }

   @Override
   public void replace(final int start, final int end, @Nonnull final String content)
      {
      this.stringBuilder.replace(start, end, Validate.notNull(content, "'content' must not be null"));
      }
   }
