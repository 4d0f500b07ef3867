package de.syrazo.utilities.cachingparts.internal;

import de.syrazo.utilities.cachingparts.CachingPartParent;
import de.syrazo.utilities.cachingparts.cache.Cache;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

import org.apache.commons.lang3.Validate;

/**
 * Provides cache methods from a {@link Cache}.
 *
 *
 */
@NotThreadSafe
public abstract class ParentWithCache implements CachingPartParent
   {
   /**
    * Either a root's StringBuilderCache or an enclosing group's parent. Positions are absolute in
    * the cache at the end of that chain.
    */
   @Nonnull private final Cache cache;

   /**
    * Creates new instance which holds <em>parentCache</em>.
    *
    * @param parentCache
    */
   protected ParentWithCache(final Cache parentCache)
      {
      // Null is rejected here, so every forwarded call below has a target.
      this.cache = Validate.notNull(parentCache, "'parentCache' must not be null");
      }

   /**
    * Just calls
    * <pre>
       {@link #cache}.{@link Cache#insert(int, String) insert}(<em>index</em>, <em>string</em>);
    * </pre>
    *
    * @param index
    * @param string
    */
   @Override
   public final void insert(final @Nonnegative int index, final @Nonnull String string)
      {
      // Only text is edited here. Subclasses account for lengths through lengthChanged.
      this.cache.insert(index, string);
      }

   /**
    * Just calls
    * <pre>
       {@link #cache}.{@link Cache#delete(int, int) delete}(<em>start</em>, <em>end</em>);
    * </pre>
    *
    * @param start
    * @param end
    */
   @Override
   public final void delete(final @Nonnegative int start, final @Nonnegative int end)
      {
      this.cache.delete(start, end);
      }

   /**
    * Just calls
    * <pre>
       {@link #cache}.{@link Cache#substring(int, int) substring}(<em>start</em>, <em>end</em>);
    * </pre>
    * returning what that returns.
    *
    * @param start
    * @param end
    */
   @Override
   @Nonnull
   public final String substring(final @Nonnegative int start, final @Nonnegative int end)
      {
      return this.cache.substring(start, end);
      }

   /**
    * Just calls
    * <pre>
       {@link #cache}.{@link Cache#getContent getContent}()
    * </pre>
    * returning what that returns.
    *
    */
   @Override
   @Nonnull
   public final String getContent()
      {
      return this.cache.getContent();
      }

   /**
    * Just calls
    * <pre>
       {@link #cache}.{@link Cache#replace(int, int, String) replace}(<em>start</em>, <em>end</em>, <em>content</em>);
    * </pre>
    *
    * @param start
    * @param end
    * @param content
    */
   @Override
   public final void replace(final @Nonnegative int start, final @Nonnegative int end, final @Nonnull String content)
      {
      this.cache.replace(start, end, content);
      }
   }
