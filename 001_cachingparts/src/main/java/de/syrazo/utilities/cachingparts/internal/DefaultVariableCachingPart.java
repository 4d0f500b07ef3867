package de.syrazo.utilities.cachingparts.internal;

import de.syrazo.utilities.cachingparts.CachingPartParent;
import de.syrazo.utilities.cachingparts.IndividualCachingPartFactory;
import de.syrazo.utilities.cachingparts.VariableCachingPart;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

import org.apache.commons.lang3.Validate;

/**
 * Not thread safe.
 * <p><em>length</em>
 * <br>The length from {@link #value}.
 *
 */
@NotThreadSafe
final class DefaultVariableCachingPart extends DefaultIndividualPart implements VariableCachingPart
   {
   @Nonnull
   private static final IndividualCachingPartFactory<DefaultVariableCachingPart> FACTORY = new IndividualCachingPartFactory<DefaultVariableCachingPart>()
      {
      @Nonnull
      @Override
      public DefaultVariableCachingPart create(final @Nonnull CachingPartParent parent, final @Nonnull String initialValue)
         {
         return new DefaultVariableCachingPart(parent, initialValue);
         }
      };

   /**
    * Returns the factory creating instances of this class.
    *
    * @return
    */
   @Nonnull
   static IndividualCachingPartFactory<DefaultVariableCachingPart> getFactory()
      {
      return FACTORY;
      }

   /**
    * Kept apart from value and held equal to value.length() through lengthChanged.
    */
   @SuppressWarnings({"CanBeFinal", "NonConstantFieldWithUpperCaseName"})
   @Nonnegative private int length = 0;
   @Nonnull private String value;

   /**
    * Creates a new instance and assigns <em>parentPart</em> as parent.
    * <p>
    * Assigns <em>initialValue</em> to {@link #value}.
    * <p>
    * Sets {@link #length} to the length of <em>initialValue</em>.
    *
    * @param parentPart
    * @param initialValue
    */
   private DefaultVariableCachingPart(final @Nonnull CachingPartParent parentPart, final @Nonnull String initialValue)
      {
      super(parentPart);

      this.value = Validate.notNull(initialValue, "'initialValue' must not be null");
      this.length = this.value.length();
      }

   /**
    * Returns {@link #length}.
    *
    * @return
    */
   @Override
   @Nonnegative
   public int getLength()
      {
      return this.length;
      }

   /**
    * Apply {@code difference} to {@link #length} as {@code int} and calls
    * <pre>
       {@link #getParent getParent}().{@link CachingPartParent#lengthChanged lengthChanged}({@code difference})
    * </pre>
    * The length of this child is needed for e.g.:
    * <ul>
    * <li>{@link CachingPartParent#getLengthOfPartsLeftOf}</li>
    * <li>{@link #setValue}</li>
    * </ul>
    * There is no public access for <em>difference</em>.
    *
    * @param difference
    */
   private void lengthChanged(final int difference)
      {
      if (difference == 0)
         return;

      this.length += difference;
      // Passes the change to the group, which updates its own length and those of its ancestors.
      getParent().lengthChanged(difference);
      }

   /**
    * Sets {@link #value} to <em>newValue</em> and updates {@link #length} calling
    * <pre>
       {@link #lengthChanged lengthChanged}({@code newValue}.{@link String#length() length()} - {@link #value}.{@link String#length() length()})
    * </pre>
    *
    * @param newValue
    */
   @Override
   public void setValue(final @Nonnull String newValue)
      {
      Validate.notNull(newValue, "'newValue' must not be null");

      // Comparing hashes is a cheap first test, because equal strings always have equal hashes. An
      // unchanged value leaves the cache and all lengths untouched.
      if (newValue.hashCode() == this.value.hashCode() && newValue.equals(this.value))
         return;

      final String oldValue = this.value;
      this.value = newValue;

      // This part's start depends only on parts to its left, so updating lengths before reading
      // the start does not move it.
      this.lengthChanged(newValue.length() - oldValue.length());

      final int startIndexOfThisPart = this.getStartPositionInCache();
      // The cache still holds the old text, so the end uses the old length. Example: changing "ab"
      // to "xyz" at 10 replaces [10, 12) after reporting +1.
      this.getParent().replace(startIndexOfThisPart, startIndexOfThisPart + oldValue.length(), newValue);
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
