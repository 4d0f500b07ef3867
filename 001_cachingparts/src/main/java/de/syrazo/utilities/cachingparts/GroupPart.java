/*
 * Declares the tree operations of a group: adding constant, variable or nested group children at
 * an index, at the start or at the end, and finding, counting, moving and removing its direct
 * children. Every index is a position among the direct children, in the order their content is
 * joined.
 */
package de.syrazo.utilities.cachingparts;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * A part made of other parts, in order; its content is theirs joined.
 */
public interface GroupPart extends CachingPart
   {
   @Nonnull
   CachingPart addConstantValuePart(@Nonnull String value, @Nonnegative int index);

   @Nonnull
   CachingPart addConstantValuePartAtEnd(@Nonnull String value);

   @Nonnull
   CachingPart addConstantValuePartAtStart(@Nonnull String value);

   @Nonnull
   VariableCachingPart addVariableValuePart(@Nonnull String value, @Nonnegative int index);

   @Nonnull
   VariableCachingPart addVariableValuePartAtEnd(@Nonnull String value);

   @Nonnull
   VariableCachingPart addVariableValuePartAtStart(@Nonnull String value);

   @Nonnull
   GroupPart createGroupPart(@Nonnegative int index);

   @Nonnull
   GroupPart createGroupPartAtEnd();

   @Nonnull
   GroupPart createGroupPartAtStart();

   int getIndex(@Nonnull CachingPart part);

   @Nonnegative
   int getPartsCount();

   /**
    * newIndex is the position after the move: moving the first of three parts to 2 makes it the
    * last one.
    */
   void move(@Nonnull CachingPart part, @Nonnegative int newIndex);

   void remove(@Nonnull CachingPart part);
   }
