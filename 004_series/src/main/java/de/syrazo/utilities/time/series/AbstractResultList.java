package de.syrazo.utilities.time.series;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * <p>Base class for all result lists.</p>
 * 
 * <p><em>ResultLists must not be mutable or else they throw {@link UnsupportedOperationException}s.</em></p>
 */
abstract class AbstractResultList<T> implements List<T> {

    /**
     * <p>Convenience function that copies the given {@code entries} to the given {@code a} array if possible
     * or else creates a new array based on {@code a}'s runtime type.</p>
     * 
     * <p>If a new array was created the given {@code a} remains unchanged.</p>
     * 
     * @param a array to copy the entries into, must not be {@code null}
     * @param entries entries to copy, must not be {@code null}
     * @return {@code a}, or a new array if {@code a} is too small
     */
    @SuppressWarnings("unchecked")
    protected static <T> T[] toArray(final T[] a, final Object[] entries) {
        Validate.notNull(a, "a must not be null");
        Validate.notNull(entries, "entries must not be null");

        // A shorter array is never filled. A new array of exactly entries.length with a's runtime
        // component type is returned instead, and a is not touched. For example, a of length 0 and
        // 3 entries gives a fresh array of length 3.
        if (a.length < entries.length) {
            // copyOf with a.getClass() throws ArrayStoreException if an entry does not fit a's
            // component type.
            return (T[]) Arrays.copyOf(entries, entries.length, a.getClass());
        }

        // At this point a is at least as long as entries, so this copy cannot run past its end.
        System.arraycopy(entries, 0, a, 0, entries.length);

        // As the List.toArray contract requires, the slot right after the last entry is set to
        // null to mark the end. For example, a of length 5 and 3 entries sets a[3] to null and
        // leaves a[4] as it was.
        if (a.length > entries.length) {
            a[entries.length] = null;
        }

        return a;
    }

    /**
     * <p>Convenience function that checks if all elements of the given {@link Collection} are contained in {@code entries}.</p>
     * 
     * @param collection elements to look for, must not be {@code null}
     * @param entries entries to search in, must not be {@code null}
     * @return {@code true} if every element of the collection is one of the entries
     */
    protected static boolean containsAllEntries(final Collection<?> collection, final Object[] entries) {
        Validate.notNull(collection, "collection must not be null");
        Validate.notNull(entries, "entries must not be null");

        // The HashSet copy collapses duplicates and matches by equals/hashCode. A collection
        // holding one element twice needs it only once in entries, and an empty collection always
        // yields true.
        final Collection<?> remainingEntries = new HashSet<Object>(collection);
        for (final Object entry : entries) {
            remainingEntries.remove(entry);
        }

        return remainingEntries.isEmpty();
    }

    /** (non-Javadoc)
     * @see java.util.List#add(Object)
     */
    @Override
    public final boolean add(final T entry) {
        // All mutators are final and always throw, so no subclass can make a result list mutable.
        throw new UnsupportedOperationException("Operation not supported by a result list.");
    }

    /** (non-Javadoc)
     * @see java.util.List#remove(Object)
     */
    @Override
    public final boolean remove(final Object o) {
        throw new UnsupportedOperationException("Operation not supported by a result list.");
    }

    /**
     * (non-Javadoc)
     * @see java.util.List#addAll(java.util.Collection)
     */
    @Override
    public final boolean addAll(final Collection<? extends T> c) {
        throw new UnsupportedOperationException("Operation not supported by a result list.");
    }

    /**
     * (non-Javadoc)
     * @see java.util.List#addAll(int, java.util.Collection)
     */
    @Override
    public final boolean addAll(final int index, final Collection<? extends T> c) {
        throw new UnsupportedOperationException("Operation not supported by a result list.");
    }

    /**
     * (non-Javadoc)
     * @see java.util.List#removeAll(java.util.Collection)
     */
    @Override
    public final boolean removeAll(final Collection<?> c) {
        throw new UnsupportedOperationException("Operation not supported by a result list.");
    }

    /**
     * (non-Javadoc)
     * @see java.util.List#retainAll(java.util.Collection)
     */
    @Override
    public final boolean retainAll(final Collection<?> c) {
        throw new UnsupportedOperationException("Operation not supported by a result list.");
    }

    /** (non-Javadoc)
     * @see java.util.List#clear()
     */
    @Override
    public final void clear() {
        throw new UnsupportedOperationException("Operation not supported by a result list.");
    }

    /** (non-Javadoc)
     * @see java.util.List#set(int, Object)
     */
    @Override
    public final T set(final int index, final T entry) {
        throw new UnsupportedOperationException("Operation not supported by a result list.");
    }

    /** (non-Javadoc)
     * @see java.util.List#add(int, Object)
     */
    @Override
    public final void add(final int index, final T element) {
        throw new UnsupportedOperationException("Operation not supported by a result list.");
    }

    /** (non-Javadoc)
     * @see java.util.List#remove(int)
     */
    @Override
    public final T remove(final int index) {
        throw new UnsupportedOperationException("Operation not supported by a result list.");
    }

}
