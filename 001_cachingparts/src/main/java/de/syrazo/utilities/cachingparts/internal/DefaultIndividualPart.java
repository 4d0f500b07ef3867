package de.syrazo.utilities.cachingparts.internal;

import de.syrazo.utilities.cachingparts.CachingPartParent;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Base of leaf parts, which hold a string value rather than other parts.
 */
@NotThreadSafe
abstract class DefaultIndividualPart extends DefaultCachingPart
   {
   /**
    * Creates a new instance and assigns <em>parentPart</em> as parent.
    *
    * @param parentPart
    */
   DefaultIndividualPart(final @Nonnull CachingPartParent parentPart)
      {
      super(parentPart);
      }
   }
