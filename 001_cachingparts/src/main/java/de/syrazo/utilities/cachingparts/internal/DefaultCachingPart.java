package de.syrazo.utilities.cachingparts.internal;

import de.syrazo.utilities.cachingparts.AtomicOperation;
import de.syrazo.utilities.cachingparts.CachingPart;
import de.syrazo.utilities.cachingparts.CachingPartParent;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

import org.apache.commons.lang3.Validate;

/**
 * Base of all parts. A part keeps only its parent and works out its cache position from that
 * parent on every call.
 */
@NotThreadSafe
abstract class DefaultCachingPart implements CachingPart
   {
   @Nonnull private final CachingPartParent parent;

   /**
    * Creates a new instance and assigns <em>parentPart</em> as parent.
    *
    * @param parentPart
    */
   DefaultCachingPart(@Nonnull final CachingPartParent parentPart)
      {
      this.parent = Validate.notNull(parentPart, "'parentPart' must not be null");
      }

   /**
    * Not supported.
    *
    */
   @Override
   public final void execute(final @Nonnull Runnable operation)
      {
      // Both execute variants always throw, so no part runs operations passed to it.
      throw new UnsupportedOperationException();
      }

   /**
    * Not supported.
    *
    */
   @Override
   @Nonnull
   public final <R> R execute(final @Nonnull AtomicOperation<R> operation)
      {
      throw new UnsupportedOperationException();
      }

   /**
    * Returns {@link #parent}.
    *
    * @return
    */
   @Nonnull
   final CachingPartParent getParent()
      {
      return this.parent;
      }

   /**
    * Returns the start position of this in the cache of root.
    *
    * @return  <em>result = parent.start() + parent.partsLeftOf(this)</em>
    */
   @Nonnegative
   final int getStartPositionInCache()
      {
      // Absolute offset: a parent starting at 5 with 3 characters of siblings to the left gives 8.
      // A group parent throws if this is not one of its parts.
      return this.parent.getStartPositionInCache() + this.parent.getLengthOfPartsLeftOf(this);
      }
   }
