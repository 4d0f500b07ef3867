package de.syrazo.utilities.time.series;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

import de.syrazo.utilities.time.series.DataEntries.BooleanEntry;

/**
 * <p>Immutable list of <i>boolean</i> values in a {@link TimeSeries}.</p>
 * 
 * <p><em>ResultLists must not be mutable or else they throw {@link UnsupportedOperationException}s.</em></p>
 */
class BooleanResultList extends AbstractResultList<BooleanEntry> {
    /**
     * timestamps and values are parallel arrays of equal length. entries holds the wrapper for the
     * same index and is null until that index is first materialized.
     */
    private final long[] timestamps;
    private final boolean[] values;

    private final BooleanEntry[] entries;

    /**
     * @param timestampArray array containing timestamps of all entries in this result, must not be {@code null}
     * @param valueArray array containing values of all entries in this result, must not be {@code null}
     * @throws NullPointerException if timestampArray or valueArray are {@code null}
     * @throws IllegalArgumentException if timestampArray and valueArray don't have the same length
     */
    public BooleanResultList(final long[] timestampArray, final boolean[] valueArray) {
        timestamps = Validate.notNull(timestampArray, "timestampArray must not be null");
        values = Validate.notNull(valueArray, "valueArray must not be null");

        Validate.isTrue(timestampArray.length == valueArray.length, "timestampArray and valueArray must have the same length");

        // All slots start as null and are filled lazily by initEntry, so a wrapper is only
        // allocated for entries actually requested.
        entries = new BooleanEntry[timestamps.length];
    }

    /** (non-Javadoc)
     * @see java.util.List#size()
     */
    @Override
    public final int size() {
        return timestamps.length;
    }

    /** (non-Javadoc)
     * @see java.util.List#isEmpty()
     */
    @Override
    public final boolean isEmpty() {
        return timestamps.length == 0;
    }

    /** (non-Javadoc)
     * @see java.util.List#contains(Object)
     */
    @Override
    public final boolean contains(final Object o) {
        return (o instanceof BooleanEntry) && ArrayUtils.contains(entries, o);
    }

    /** (non-Javadoc)
     * @see java.util.List#iterator()
     */
    @Override
    public final Iterator<BooleanEntry> iterator() {
        // Every slot must be filled before wrapping, or the iterator would hand out null for
        // entries not yet created.
        initAllEntries();

        return Arrays.asList(entries).iterator();
    }

    /**
     * <p>Instantiates all previously not initialized {@link BooleanEntry entries}.</p>
     */
    private void initAllEntries() {
        for (int i = 0; i < timestamps.length; i++) {
            initEntry(i);
        }
    }

    /**
     * <p>Instantiates a previously not initialized {@link BooleanEntry entry}.</p>
     * 
     * @param index index of the entry in {@link #entries} to initialize, must not be < 0 or >= {@link #entries}.length
     */
    private void initEntry(final int index) {
        // A slot is created at most once, so repeated get calls return the same object. DataEntry
        // does not override equals, so indexOf matches entries by identity.
        if (entries[index] == null) {
            entries[index] = DataEntries.create(timestamps[index], values[index]);
        }
    }

    /** (non-Javadoc)
     * @see java.util.List#toArray()
     */
    @Override
    public final Object[] toArray() {
        initAllEntries();

        // A copy is returned so writes into the result cannot reach the internal cache.
        return Arrays.copyOf(entries, entries.length);
    }

    /** (non-Javadoc)
     * @see java.util.List#toArray(Object[])
     */
    @Override
    public final <T> T[] toArray(final T[] a) {
        initAllEntries();

        return toArray(a, entries);
    }

    /** (non-Javadoc)
     * @see java.util.List#containsAll(java.util.Collection)
     */
    @Override
    public final boolean containsAll(final Collection<?> c) {
        initAllEntries();
        return containsAllEntries(c, entries);
    }

    /** (non-Javadoc)
     * @see java.util.List#get(int)
     */
    @Override
    public final BooleanEntry get(final int index) {
        // An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException from this array
        // access.
        if (entries[index] != null) {
            return entries[index];
        }

        initEntry(index);

        return entries[index];
    }

    /** (non-Javadoc)
     * @see java.util.List#indexOf(Object)
     */
    @Override
    public final int indexOf(final Object o) {
        initAllEntries();
        return ArrayUtils.indexOf(entries, o);
    }

    /** (non-Javadoc)
     * @see java.util.List#lastIndexOf(Object)
     */
    @Override
    public final int lastIndexOf(final Object o) {
        initAllEntries();
        // every entry object appears only once, so the first index is also the last one
        return ArrayUtils.indexOf(entries, o);
    }

    /** (non-Javadoc)
     * @see java.util.List#listIterator()
     */
    @Override
    public final ListIterator<BooleanEntry> listIterator() {
        initAllEntries();

        return Collections.unmodifiableList(Arrays.asList(entries)).listIterator();
    }

    /** (non-Javadoc)
     * @see java.util.List#listIterator(int)
     */
    @Override
    public final ListIterator<BooleanEntry> listIterator(final int index) {
        initAllEntries();

        return Collections.unmodifiableList(Arrays.asList(entries)).listIterator(index);
    }

    /** (non-Javadoc)
     * @see java.util.List#subList(int, int)
     */
    @Override
    public final List<BooleanEntry> subList(final int fromIndex, final int toIndex) {
        // Only the requested range is materialized. If toIndex is less than fromIndex, the loop is
        // skipped and the array allocation below throws NegativeArraySizeException.
        for (int i = fromIndex; i < toIndex; i++) {
            initEntry(i);
        }

        final BooleanEntry[] subArray = new BooleanEntry[toIndex - fromIndex];

        System.arraycopy(entries, fromIndex, subArray, 0, toIndex - fromIndex);

        // The sublist is a fixed-size list over a fresh copy, so it is independent of this list.
        return Arrays.asList(subArray);
    }

}
