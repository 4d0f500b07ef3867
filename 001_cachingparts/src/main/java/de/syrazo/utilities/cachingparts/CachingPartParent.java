package de.syrazo.utilities.cachingparts;

import de.syrazo.utilities.cachingparts.cache.Cache;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * The parent of a part: the cache it writes to, its place in that cache, and the receiver of its
 * length changes.
 */
public interface CachingPartParent extends Cache
   {
   @Nonnegative
   int getLengthOfPartsLeftOf(@Nonnull CachingPart cachingPart);

   @Nonnegative
   int getStartPositionInCache();

   void lengthChanged(int difference);
   }
