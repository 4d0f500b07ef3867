package de.syrazo.utilities.time.series;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

import de.syrazo.utilities.time.series.DataEntries.DoubleEntry;

/**
 * <p>Immutable list of <i>double</i> values in a {@link TimeSeries}.</p>
 * 
 * <p><em>ResultLists must not be mutable or else they throw {@link UnsupportedOperationException}s.</em></p>
 */
class DoubleResultList extends AbstractResultList<DoubleEntry> {
    private final long[] timestamps;
    private final double[] values;

    private final DoubleEntry[] entries;

    /**
     * @param timestampArray array containing timestamps of all entries in this result, must not be {@code null}
     * @param valueArray array containing values of all entries in this result, must not be {@code null}
     * @throws NullPointerException if timestampArray or valueArray are {@code null}
     * @throws IllegalArgumentException if timestampArray and valueArray don't have the same length
     */
    public DoubleResultList(final long[] timestampArray, final double[] valueArray) {
        // timestamps and values are parallel arrays of equal length. entries caches the wrapper
        // per index and stays null until first requested.
        timestamps = Validate.notNull(timestampArray, "timestampArray must not be null");
        values = Validate.notNull(valueArray, "valueArray must not be null");

        Validate.isTrue(timestampArray.length == valueArray.length, "timestampArray and valueArray must have the same length");

        // All slots start as null and are filled on demand by initEntry.
        entries = new DoubleEntry[timestamps.length];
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
        return (o instanceof DoubleEntry) && ArrayUtils.contains(entries, o);
    }

    /**
     * (non-Javadoc)
     * @see java.util.List#iterator()
     */
    @Override
    public final Iterator<DoubleEntry> iterator() {
        // Every slot is filled before wrapping, so the iterator never yields a null placeholder.
        initAllEntries();

        return Arrays.asList(entries).iterator();
    }

    /**
     * <p>Instantiates all previously not initialized {@link DoubleEntry entries}.</p>
     */
    private void initAllEntries() {
        for (int i = 0; i < timestamps.length; i++) {
            initEntry(i);
        }
    }

    /**
     * <p>Instantiates a previously not initialized {@link DoubleEntry entry}.</p>
     * 
     * @param index index of the entry in {@link #entries} to initialize, must not be < 0 or >= {@link #entries}.length
     */
    private void initEntry(final int index) {
        // Each slot is created only once, so repeated get calls return the same object, and
        // identity-based indexOf stays consistent.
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

        // The caller receives a copy and cannot write into the internal cache.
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
    public final DoubleEntry get(final int index) {
        // An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException from this access.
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
    public final ListIterator<DoubleEntry> listIterator() {
        initAllEntries();

        return Collections.unmodifiableList(Arrays.asList(entries)).listIterator();
    }

    /** (non-Javadoc)
     * @see java.util.List#listIterator(int)
     */
    @Override
    public final ListIterator<DoubleEntry> listIterator(final int index) {
        initAllEntries();

        return Collections.unmodifiableList(Arrays.asList(entries)).listIterator(index);
    }

    /** (non-Javadoc)
     * @see java.util.List#subList(int, int)
     */
    @Override
    public final List<DoubleEntry> subList(final int fromIndex, final int toIndex) {
        // Only entries in the requested range are created. If toIndex is less than fromIndex, the
        // allocation below throws NegativeArraySizeException.
        for (int i = fromIndex; i < toIndex; i++) {
            initEntry(i);
        }

        final DoubleEntry[] subArray = new DoubleEntry[toIndex - fromIndex];

        System.arraycopy(entries, fromIndex, subArray, 0, toIndex - fromIndex);

        // The returned list is fixed-size and backed by a fresh copy, detached from this list.
        return Arrays.asList(subArray);
    }

}
