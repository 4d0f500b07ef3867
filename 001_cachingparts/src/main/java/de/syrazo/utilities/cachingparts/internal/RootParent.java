package de.syrazo.utilities.cachingparts.internal;

import de.syrazo.utilities.cachingparts.CachingPart;
import de.syrazo.utilities.cachingparts.cache.StringBuilderCache;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

import org.apache.commons.lang3.Validate;

/**
 * <em>cache</em>
 * <br>A cache with initially empty content, see {@link #RootParent()}.
 *
 */
@NotThreadSafe
final class RootParent extends ParentWithCache
   {
   /**
    * Creates a new instance.
    * <p>
    * Calls {@link ParentWithCache#ParentWithCache}({@link StringBuilderCache#StringBuilderCache() new StringBuilderCache()}).
    *
    */
   RootParent()
      {
      // Each instance owns a new, empty cache, so two roots or detached parts never share text.
      super(new StringBuilderCache());
      }

   /**
    * Validates <em>cachingPart</em> and always returns {@code 0}.
    *
    * @param cachingPart
    * @return
    */
   @Override
   public int getLengthOfPartsLeftOf(final @Nonnull CachingPart cachingPart)
      {
      Validate.notNull(cachingPart, "'cachingPart' must not be null");

      // Each RootParent serves one part placed at the start of its cache, so nothing lies to its
      // left.
      return 0;
      }

   /**
    * Always returns {@code 0}.
    * <p>A {@link RootParent}'s cache starts at position {@code 0}.
    *
    * @return
    */
   @Override
   public int getStartPositionInCache()
      {
      // Ends the upward chain of offsets, just as lengthChanged below ends the chain of length
      // updates.
      return 0;
      }

   /**
    * Does nothing.
    * <p>A {@link RootParent} tracks no length.
    *
    * @param difference
    */
   @Override
   public void lengthChanged(final int difference)
      {
      // has no length - nothing to do
      }
   }
