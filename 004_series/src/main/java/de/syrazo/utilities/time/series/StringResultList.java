package de.syrazo.utilities.time.series;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

/**
 * Implementation of a read-only list, which uses an arrays to lazily provide the {@link DataEntries.StringEntry}
 * instances.
 */
class StringResultList extends AbstractResultList<DataEntries.StringEntry> {

  private final long[] timestamps;

  private final String[] values;

  private final DataEntries.StringEntry[] entries;

  /**
   * Constructs a {@link StringResultList}.
   *
   * @param timestampArray an array with the timestamps of the result list
   * @param valueArray     an array with the value of the result list
   */
  public StringResultList(final long[] timestampArray, final String[] valueArray) {
    // The arrays are kept as given, not copied, so later writes by the caller show up in entries
    // that have not been created yet. A null array throws NullPointerException.
    timestamps = Validate.notNull(timestampArray, "timestampArray must not be null");
    values = Validate.notNull(valueArray, "valueArray must not be null");
    // Both arrays must have the same length, because size() and the init loops read only
    // timestamps.length. Unequal lengths throw IllegalArgumentException.
    Validate.isTrue(timestampArray.length == valueArray.length, "timestampArray and valueArray must have the same length");
    // Each slot stays null until initEntry creates the entry for that index.
    entries = new DataEntries.StringEntry[timestamps.length];
  }

  @Override
  public final int size() {
    return timestamps.length;
  }

  @Override
  public final boolean isEmpty() {
    return timestamps.length == 0;
  }

  @Override
  public final boolean contains(final Object o) {
    return o instanceof DataEntries.StringEntry && ArrayUtils.contains(entries, o);
  }

  @Override
  public final Iterator<DataEntries.StringEntry> iterator() {
    // Every slot must be filled first, or the iterator would yield null elements.
    initAllEntries();
    return Arrays.asList(entries).iterator();
  }

  /**
   * Initializes all entries of this list. If an entry has already been initialized, it will be not initialized
   * again.
   */
  private void initAllEntries() {
    for (int i = 0; i < timestamps.length; i++) {
      initEntry(i);
    }
  }

  @Override
  public final Object[] toArray() {
    initAllEntries();
    // This returns a copy, so writes into the returned array never reach this list.
    return Arrays.copyOf(entries, entries.length);
  }

  @Override
  public final <T> T[] toArray(final T[] a) {
    initAllEntries();
    return toArray(a, entries);
  }

  @Override
  public final boolean containsAll(final Collection<?> c) {
    initAllEntries();
    return containsAllEntries(c, entries);
  }

  @Override
  public final DataEntries.StringEntry get(final int index) {
    // An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
    if (entries[index] != null) {
      return entries[index];
    }
    initEntry(index);
    return entries[index];
  }

  /**
   * Initializes a {@link DataEntries.StringEntry} of this result list. If the given entry has already been
   * initialized, it will be not overwritten.
   *
   * @param index the position of the entry
   */
  private void initEntry(final int index) {
    // Each entry is created at most once per index, so repeated get calls return the same
    // instance.
    if (entries[index] == null) {
      entries[index] = DataEntries.create(timestamps[index], values[index]);
    }
  }

  @Override
  public final int indexOf(final Object o) {
    initAllEntries();
    return ArrayUtils.indexOf(entries, o);
  }

  @Override
  public final int lastIndexOf(final Object o) {
    initAllEntries();
    return ArrayUtils.lastIndexOf(entries, o);
  }

  @Override
  public final ListIterator<DataEntries.StringEntry> listIterator() {
    initAllEntries();
    return Collections.unmodifiableList(Arrays.asList(entries)).listIterator();
  }

  @Override
  public final ListIterator<DataEntries.StringEntry> listIterator(final int index) {
    initAllEntries();
    return Collections.unmodifiableList(Arrays.asList(entries)).listIterator(index);
  }

  @Override
  public final List<DataEntries.StringEntry> subList(final int fromIndex, final int toIndex) {
    // Ensure that the elements of the sub list will be initialized, even when the sub list will be changed
    for (int i = fromIndex; i < toIndex; i++) {
      initEntry(i);
    }
    // The copy detaches the sub list, so setting its elements does not change this list. When
    // fromIndex > toIndex the loop is skipped and NegativeArraySizeException is thrown here. Equal
    // indices give an empty list.
    final DataEntries.StringEntry[] subArray = new DataEntries.StringEntry[toIndex - fromIndex];
    System.arraycopy(entries, fromIndex, subArray, 0, toIndex - fromIndex);
    return Arrays.asList(subArray);
  }
}
