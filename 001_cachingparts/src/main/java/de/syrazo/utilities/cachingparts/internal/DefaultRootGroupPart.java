package de.syrazo.utilities.cachingparts.internal;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 *
 * Not thread safe.
 * <p><em>content</em>
 * <br>The content from the Cache given by its parent (which is a new instance of {@link RootParent}).
 *
 */
@NotThreadSafe
public final class DefaultRootGroupPart extends DefaultGroupPart
   {
   /**
    * Creates a new instance and assigns a new {@link RootParent} as parent.
    *
    */
   public DefaultRootGroupPart()
      {
      // Each root gets a RootParent with its own empty StringBuilderCache and starts at position
      // 0.
      super(new RootParent());
      }

   /**
    * Returns the whole content from this cache given by its parent.
    *
    * @return
    */
   @Nonnull
   @Override
   public String getContent()
      {
      // The root spans the whole cache, so its content is all of it.
      return getParent().getContent();
      }
   }
