package de.syrazo.utilities.cachingparts.internal;

import de.syrazo.utilities.cachingparts.CachingPart;
import de.syrazo.utilities.cachingparts.CachingPartParent;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

import org.apache.commons.lang3.Validate;

/**
 * This decorator is used for {@link CachingPart}s, that may later be detached from this parent.
 * This class is not thread safe. After detaching, all effects on the CachingPart referencing this
 * instance as parent don't have any effect on the previously containing original part anymore.
 * <p><em>yield</em>
 * <br>Any values from the parent given by {@link #subject}.
 *
 */
@NotThreadSafe
final class ParentDetachDecorator implements CachingPartParent
   {
   /**
    * Every method forwards to the current subject, so reassigning it in detach redirects all later
    * calls at once.
    */
   @Nonnull private volatile CachingPartParent subject;

   /**
    * Creates a new instance and assigns <em>parent</em> as subject.
    *
    * @param parent
    */
   ParentDetachDecorator(final @Nonnull CachingPartParent parent)
      {
      this.subject = Validate.notNull(parent, "'parent' must not be null");
      }

   /**
    * Detaches from original parent by assigning a new root element to {@link #subject}.
    *
    */
   void detach()
      {
      // The new root has an empty cache of its own. Start and left-of lengths become 0 and length
      // changes are dropped, so later edits no longer reach the former group. The caller inserts
      // the part's content afterwards.
      this.subject = new RootParent();
      }

   /**
    * See {@link CachingPartParent#getLengthOfPartsLeftOf}.
    *
    * @param cachingPart
    * @return
    */
   @Override
   @Nonnegative
   public int getLengthOfPartsLeftOf(final @Nonnull CachingPart cachingPart)
      {
      // Before detach, this is answered by the enclosing group, which throws if the part is not
      // its child.
      return this.subject.getLengthOfPartsLeftOf(cachingPart);
      }

   /**
    * See {@link CachingPartParent#getStartPositionInCache}.
    *
    * @return
    */
   @Override
   @Nonnegative
   public int getStartPositionInCache()
      {
      return this.subject.getStartPositionInCache();
      }

   /**
    * See {@link CachingPartParent#lengthChanged}.
    *
    * @param difference
    */
   @Override
   public void lengthChanged(final int difference)
      {
      this.subject.lengthChanged(difference);
      }

   /**
    * See {@link CachingPartParent#insert}.
    *
    * @param index
    * @param string
    */
   @Override
   public void insert(final @Nonnegative int index, final @Nonnull String string)
      {
      this.subject.insert(index, string);
      }

   /**
    * See {@link CachingPartParent#delete}.
    *
    * @param start
    * @param end
    */
   @Override
   public void delete(final @Nonnegative int start, final @Nonnegative int end)
      {
      this.subject.delete(start, end);
      }

   /**
    * See {@link CachingPartParent#substring}.
    *
    * @param start
    * @param end
    * @return
    */
   @Override
   @Nonnull
   public String substring(final @Nonnegative int start, final @Nonnegative int end)
      {
      return this.subject.substring(start, end);
      }

   /**
    * See {@link CachingPartParent#getContent}.
    *
    * @return
    */
   @Override
   @Nonnull
   public String getContent()
      {
      return this.subject.getContent();
      }

   /**
    * See {@link CachingPartParent#replace}.
    *
    * @param start
    * @param end
    * @param content
    */
   @Override
   public void replace(final @Nonnegative int start, final @Nonnegative int end, final @Nonnull String content)
      {
      this.subject.replace(start, end, content);
      }
   }
