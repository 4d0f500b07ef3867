package de.syrazo.utilities.cachingparts;

import javax.annotation.Nonnull;

/**
 * A part whose value can be changed; the change reaches the cache of its root.
 */
public interface VariableCachingPart extends CachingPart
   {
   void setValue(@Nonnull String newValue);
   }
