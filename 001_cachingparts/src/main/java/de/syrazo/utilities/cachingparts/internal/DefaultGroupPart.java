package de.syrazo.utilities.cachingparts.internal;

import de.syrazo.utilities.cachingparts.CachingPart;
import de.syrazo.utilities.cachingparts.CachingPartParent;
import de.syrazo.utilities.cachingparts.GroupPart;
import de.syrazo.utilities.cachingparts.IndividualCachingPartFactory;
import de.syrazo.utilities.cachingparts.VariableCachingPart;
import de.syrazo.utilities.cachingparts.cache.Cache;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

import org.apache.commons.lang3.Validate;

/**
 *
 * Not thread safe.
 *
 */
@NotThreadSafe
abstract class DefaultGroupPart extends DefaultCachingPart implements GroupPart
   {
   /**
    * Sits between a group and its children. Cache calls go to the group's own parent, while the
    * group itself answers offset queries and length changes.
    */
   private static final class ParentWithCacheAdapter extends ParentWithCache
      {
      @Nonnull private final DefaultGroupPart part;

      /**
       * Adapts <em>groupPart</em> as parent using the cache of its own parent.
       *
       * @param groupPart
       */
      @Nonnull
      private static ParentWithCache adapt(final @Nonnull DefaultGroupPart groupPart)
         {
         // The group's parent is itself a Cache, so a child's edits travel up the chain to the
         // root's StringBuilderCache.
         return new ParentWithCacheAdapter(groupPart, groupPart.getParent());
         }

      /**
       * Creates a new instance with parent's data from <em>groupPart</em>.
       *
       * @param groupPart
       * @param cache
       */
      private ParentWithCacheAdapter(final @Nonnull DefaultGroupPart groupPart, final Cache cache)
         {
         super(cache);

         this.part = Validate.notNull(groupPart, "'groupPart' must not be null");
         }

      /**
       * Returns the length from {@link #part} as length of all parts left of it.
       *
       * @param cachingPart
       * @return
       */
      @Override
      public int getLengthOfPartsLeftOf(@Nonnull final CachingPart cachingPart)
         {
         Validate.notNull(cachingPart, "'cachingPart' must not be null");

         // This is the child's offset within the group. The group's own start is added through
         // getStartPositionInCache.
         return this.part.getLengthOfPartsLeftOf(cachingPart);
         }

      /**
       * Returns the start position from {@link #part} in the cache of root as start position.
       *
       * @return
       */
      @Override
      public int getStartPositionInCache()
         {
         return this.part.getStartPositionInCache();
         }

      /**
       * Applies <em>difference</em> to the length of {@link #part}.
       *
       * @param difference
       * @see CachingPartParent#lengthChanged(int)
       */
      @Override
      public void lengthChanged(final int difference)
         {
         // Keeps the group's length in step with the child and passes the change on upwards.
         this.part.lengthChanged(difference);
         }
      }

   /**
    * Children in order. Their contents, joined, form this group's span in the cache.
    */
   @Nonnull private final List<CachingPart> parts = new LinkedList<>();
   /**
    * Each child's decorator, kept so that remove can detach it.
    */
   @Nonnull private final Map<CachingPart, ParentDetachDecorator> parents = new HashMap<>();
   /**
    * Sum of the children's lengths. lengthChanged keeps it up to date, so it is never recomputed.
    */
   @SuppressWarnings("CanBeFinal") @Nonnegative private int length = 0;

   /**
    * Creates a new instance and assigns <em>parentPart</em> as parent.
    *
    * @param parentPart
    */
   DefaultGroupPart(final @Nonnull CachingPartParent parentPart)
      {
      super(parentPart);
      }

   /**
    * New instance is located at <em>index</em>.
    * <p>
    * Calls
    * <pre>
       {@link #addPart(IndividualCachingPartFactory, String, int) addPart}({@link DefaultConstantValuePart#getFactory()}, <em>value</em>, <em>index</em>);
    * </pre>
    * Returns what that returns.
    *
    * @param value
    * @param index
    * @return
    */
   @Override
   @Nonnull
   public final DefaultConstantValuePart addConstantValuePart(final @Nonnull String value, final @Nonnegative int index)
      {
      return addPart(DefaultConstantValuePart.getFactory(), value, index);
      }

   /**
    * New instance is located at the end.
    * <p>
    * Calls
    * <pre>
       {@link #addConstantValuePart(String, int) addConstantValuePart}(<em>value</em>, {@link #getPartsCount()});
    * </pre>
    * Returns what that returns.
    *
    * @param value
    * @return
    */
   @Override
   @Nonnull
   public final DefaultConstantValuePart addConstantValuePartAtEnd(final @Nonnull String value)
      {
      return addConstantValuePart(value, getPartsCount());
      }

   /**
    * New instance is located at the start.
    * <p>
    * Calls
    * <pre>
       {@link #addConstantValuePart(String, int) addConstantValuePart}(<em>value</em>, 0)
    * </pre>
    * Returns what that returns.
    *
    * @param value
    * @return
    */
   @Override
   @Nonnull
   public final DefaultConstantValuePart addConstantValuePartAtStart(final @Nonnull String value)
      {
      return addConstantValuePart(value, 0);
      }

   /**
    * Adds part of type generated by <em>factory</em>, assigns it <em>value</em> and locates it at <em>index</em> in this part.
    *
    * @param factory  {@link IndividualCachingPartFactory}, knows which <em>result</em> to generate.
    * @param value
    * @param index
    * @param <I>
    * @return  from factory
    */
   @Nonnull
   private <I extends DefaultIndividualPart> I addPart(final @Nonnull IndividualCachingPartFactory<I> factory, final String value, final @Nonnegative int index)
      {
      Validate.notNull(value, "'value' must not be null");
      // An index equal to the count appends.
      Validate.inclusiveBetween(0L, this.getPartsCount(), index, "Wrong 'index' argument.");

      // Each child gets its own decorator, so detaching one child leaves its siblings attached.
      final ParentDetachDecorator parentForPart = new ParentDetachDecorator(ParentWithCacheAdapter.adapt(this));
      final I part = factory.create(parentForPart, value);
      // The part must be in the list before its offset is computed, since getLengthOfPartsLeftOf
      // throws for unknown parts.
      this.parts.add(index, part);
      this.parents.put(part, parentForPart);

      // Only siblings to the left of the new part are summed, so its own length is not counted
      // yet.
      final int indexOfPartInCache = this.getStartPositionInCache() + this.getLengthOfPartsLeftOf(part);
      this.getParent().insert(indexOfPartInCache, part.getContent());

      // Grows this group and every ancestor by the new part's length. Nothing happens for an empty
      // value.
      this.lengthChanged(part.getLength());
      return part;
      }

   /**
    * New instance is located at <em>index</em>.
    * <p>
    * Calls
    * <pre>
       {@link #addPart(IndividualCachingPartFactory, String, int) addPart}({@link DefaultVariableCachingPart#getFactory()}, <em>value</em>, <em>index</em>);
    * </pre>
    * Returns what that returns.
    *
    * @param value
    * @param index
    * @return
    */
   @Override
   @Nonnull
   public final VariableCachingPart addVariableValuePart(final @Nonnull String value, final @Nonnegative int index)
      {
      return addPart(DefaultVariableCachingPart.getFactory(), value, index);
      }

   /**
    * New instance is located at the end.
    * <p>
    * Calls
    * <pre>
       {@link #addVariableValuePart(String, int) addVariableValuePart}(<em>value</em>, {@link #getPartsCount()});
    * </pre>
    * Returns what that returns.
    *
    * @param value
    * @return
    */
   @Override
   @Nonnull
   public final VariableCachingPart addVariableValuePartAtEnd(final @Nonnull String value)
      {
      return addVariableValuePart(value, getPartsCount());
      }

   /**
    * New instance is located at the start.
    * <p>
    * Calls
    * <pre>
       {@link #addVariableValuePart(String, int) addVariableValuePart}(<em>value</em>, 0);
    * </pre>
    * Returns what that returns.
    *
    * @param value
    * @return
    */
   @Override
   @Nonnull
   public final VariableCachingPart addVariableValuePartAtStart(final @Nonnull String value)
      {
      return addVariableValuePart(value, 0);
      }

   /**
    * A new instance is created and inserted into this at <em>index</em>.
    *
    * @param index
    * @return
    */
   @Nonnull
   @Override
   public final GroupPart createGroupPart(final @Nonnegative int index)
      {
      Validate.inclusiveBetween(0L, this.getPartsCount(), index, "Wrong 'index' argument.");

      final ParentDetachDecorator parentForPart = new ParentDetachDecorator(ParentWithCacheAdapter.adapt(this));
      // A new group is empty, so nothing is inserted into the cache and no length changes.
      final DefaultGroupPart groupPart = new DefaultIntermediateGroupPart(parentForPart);
      this.parts.add(index, groupPart);
      this.parents.put(groupPart, parentForPart);

      return groupPart;
      }

   /**
    * A new instance is appended.
    * <p>
    * Calls
    * <pre>
       {@link #createGroupPart(int) createGroupPart}({@link #getPartsCount()})
    * </pre>
    * and returns what that returns.
    *
    * @return
    */
   @Nonnull
   @Override
   public final GroupPart createGroupPartAtEnd()
      {
      return createGroupPart(getPartsCount());
      }

   /**
    * A new instance is prepended.
    * <p>
    * Calls
    * <pre>
       {@link #createGroupPart(int) createGroupPart}(0);
    * </pre>
    * and returns what that returns.
    *
    * @return
    */
   @Nonnull
   @Override
   public final GroupPart createGroupPartAtStart()
      {
      return createGroupPart(0);
      }

   /**
    * Returns the index of <em>part</em> or {@code -1} if it is not grouped here.
    *
    * @param part
    * @return  index of <em>part</em>
    */
   @Override
   public final int getIndex(final @Nonnull CachingPart part)
      {
      Validate.notNull(part, "'part' must not be null");

      // Returns -1 when part is not a child, as List.indexOf does.
      return this.parts.indexOf(part);
      }

   /**
    * Returns the summed length of all parts left of <em>part</em>.
    * <p>
    * <em>length</em>
    * <br>All lengths from all children of this {@code GroupPart} left of <em>part</em> are added up and this sum is returned.
    * <br>An exception is thrown if <em>part</em> can't be found.
    *
    * @param part
    * @return
    */
   @Nonnegative
   private int getLengthOfPartsLeftOf(final @Nonnull CachingPart part)
      {
      Validate.notNull(part, "'part' must not be null");

      int lengthOfPartsLeftOfPart = 0;
      // Linear scan comparing by equals. Example: children of lengths 2, 5 and 1 give 7 for the
      // third.
      for (final CachingPart child : this.parts)
         {
         if (part.equals(child))
            return lengthOfPartsLeftOfPart;

         lengthOfPartsLeftOfPart += child.getLength();
         }

      // Reached only when part is not a child.
      throw new IllegalArgumentException("'part' is not grouped in this group part");
      }

   /**
    * Returns the "real" length of this.
    * <p>
    * <em>length</em>
    * <br>All lengths from all children of this {@code GroupPart} are added up and this sum is returned.
    *
    * @return
    */
   @Override
   public final int getLength()
      {
      return this.length;
      }

   /**
    * Amount of parts in this.
    * <p>
    * <em>size</em>
    * <br>The size of {@link #parts}.
    *
    * @return
    */
   @Override
   public final int getPartsCount()
      {
      return this.parts.size();
      }

   /**
    * Applies <em>difference</em> to the "real" length of this.
    * <p>
    * <em>difference</em>
    * <br>The new length minus the previous length.
    *
    * @param difference
    */
   private void lengthChanged(final int difference)
      {
      // A zero change stops here, so nothing above is touched.
      if (difference == 0)
         return;

      this.length += difference;
      // The parent is either a decorator forwarding to the enclosing group or, for the root, a
      // RootParent that ignores the change.
      getParent().lengthChanged(difference);
      }

   /**
    * Moves <em>part</em> to <em>newIndex</em>.
    *
    * @param part
    * @param newIndex
    */
   @Override
   public final void move(final @Nonnull CachingPart part, final @Nonnegative int newIndex)
      {
      Validate.notNull(part, "'part' must not be null");
      // Unlike when adding, newIndex cannot equal the count, because the part is already counted.
      Validate.inclusiveBetween(0L, getPartsCount() - 1, newIndex, "Wrong 'newIndex' argument.");

      final int oldIndex = getIndex(part);
      if (oldIndex < 0)
         throw new IllegalArgumentException("part is not in this group");

      if (newIndex == oldIndex)
         return;

      // Content and old offset are read before the list changes, since both depend on the old
      // order.
      final String partContent = part.getContent();
      final int indexOfGroupPartInCache = getStartPositionInCache();
      final int oldIndexOfPartInCache = indexOfGroupPartInCache + getLengthOfPartsLeftOf(part);
      final CachingPart undecoratedPart = this.parts.remove(oldIndex);
      if (undecoratedPart == null)
         throw new IllegalArgumentException("part is not in this group");

      // Once reinserted, the new offset is computed from the new order.
      this.parts.add(newIndex, undecoratedPart);

      // An empty part takes up no cache characters, so only the list order changes. A move never
      // changes any length.
      if (partContent.length() > 0)
         {
         final CachingPartParent parent = getParent();
         // The old span is deleted first. Example: moving "ab" past "c" deletes [s, s+2), then
         // inserts at s+1 to give "cab".
         parent.delete(oldIndexOfPartInCache, oldIndexOfPartInCache + partContent.length());
         final int newIndexOfPartInCache = indexOfGroupPartInCache + getLengthOfPartsLeftOf(part);
         parent.insert(newIndexOfPartInCache, partContent);
         }
      }

   /**
    * Removes <em>part</em>.
    *
    * @param part
    */
   @Override
   public final void remove(final @Nonnull CachingPart part)
      {
      Validate.notNull(part, "'part' must not be null");

      // Read before the part leaves the list, since getLengthOfPartsLeftOf throws once it is no
      // longer a child.
      final String partContent = part.getContent();
      final int partLength = partContent.length();
      final int indexOfPartInCache = getStartPositionInCache() + getLengthOfPartsLeftOf(part);
      if (!this.parts.remove(part))
         throw new IllegalArgumentException("part is unknown");

      // The part's own decorator still forwards into this group's cache chain, so the delete below
      // goes through it before it is detached.
      final ParentDetachDecorator parent = this.parents.remove(part);
      if (parent == null)
         throw new IllegalArgumentException("parent of part is unknown");

      if (partLength > 0)
         {
         parent.delete(indexOfPartInCache, indexOfPartInCache + partLength);
         // Shrinks this group and all its ancestors.
         this.lengthChanged(-partLength);
         }

      // Points the part at a fresh, empty RootParent, then copies its text in, so the removed part
      // keeps its content in a cache of its own. A removed group's children reach that cache
      // through the group.
      parent.detach();
      parent.insert(0, partContent);
      }
   }
