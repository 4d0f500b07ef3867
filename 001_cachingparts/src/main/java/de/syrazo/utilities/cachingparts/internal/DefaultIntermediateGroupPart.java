package de.syrazo.utilities.cachingparts.internal;

import de.syrazo.utilities.cachingparts.CachingPartParent;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 *
 * Not thread safe.
 *
 */
@NotThreadSafe
final class DefaultIntermediateGroupPart extends DefaultGroupPart
   {
   /**
    * Creates a new instance and assigns <em>parentPart</em> as parent.
    *
    * @param parentPart
    */
   DefaultIntermediateGroupPart(final @Nonnull CachingPartParent parentPart)
      {
      super(parentPart);
      }

   /**
    * Returns the content of this child from the cache given by it's parent.
    *
    * @return
    */
   @Nonnull
   @Override
   public String getContent()
      {
      final int startPositionInCache = getStartPositionInCache();
      // Read back from the shared cache instead of joining the children. Example: start 4 and
      // length 3 read [4, 7). Once removed, the group starts at 0 in its own cache.
      return getParent().substring(startPositionInCache, startPositionInCache + getLength());
      }
   }
