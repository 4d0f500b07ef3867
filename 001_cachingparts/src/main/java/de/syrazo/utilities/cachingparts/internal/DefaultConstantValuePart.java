package de.syrazo.utilities.cachingparts.internal;

import de.syrazo.utilities.cachingparts.CachingPartParent;
import de.syrazo.utilities.cachingparts.IndividualCachingPartFactory;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.Validate;

/**
 * Its value never changes after creation, so it never reports a length change to its parent.
 */
@Immutable
final class DefaultConstantValuePart extends DefaultIndividualPart
   {
   /**
    * Lets DefaultGroupPart.addPart build instances through the private constructor, handing over
    * the decorator parent it prepared.
    */
   @Nonnull
   private static final IndividualCachingPartFactory<DefaultConstantValuePart> FACTORY = new IndividualCachingPartFactory<DefaultConstantValuePart>()
      {
      @Override
      @Nonnull
      public DefaultConstantValuePart create(final @Nonnull CachingPartParent parent, final @Nonnull String initialValue)
         {
         return new DefaultConstantValuePart(parent, initialValue);
         }
      };
   @Nonnull private final String value;

   /**
    * Returns the factory creating instances of this class.
    *
    * @return
    */
   @Nonnull
   static IndividualCachingPartFactory<DefaultConstantValuePart> getFactory()
      {
      return FACTORY;
      }

   /**
    * Creates a new instance and assigns <em>parentPart</em> as parent.
    * <p>
    * Assigns <em>constantValue</em> to {@link #value}.
    *
    * @param parentPart
    * @param constantValue
    */
   private DefaultConstantValuePart(final @Nonnull CachingPartParent parentPart, final @Nonnull String constantValue)
      {
      super(parentPart);

      this.value = Validate.notNull(constantValue, "'constantValue' must not be null");
      }

   /**
    * Returns the length of {@link #value}.
    *
    * @return
    */
   @Override
   @Nonnegative
   public int getLength()
      {
      // This is the number of characters this part takes up in the cache.
      return this.value.length();
      }

   /**
    * Returns {@link #value}.
    *
    * @return  {@link #value}
    */
   @Override
   @Nonnull
   public String getContent()
      {
      return this.value;
      }
   }
