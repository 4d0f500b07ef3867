/*
 * Wraps a GroupPart so that every call on it runs under a pair of locks. Calls that add, create,
 * move or remove parts take the write lock, while getIndex and getPartsCount take the read lock,
 * as getLength and getContent do in the superclass. Each variable part or group created through it
 * is returned inside a new locking decorator that is handed the very same read and write locks, so
 * a whole tree of parts built from one root is guarded by one lock pair. Constant value parts are
 * passed back just as the delegate returns them.
 */
package de.syrazo.utilities.cachingparts.locking;

import de.syrazo.utilities.cachingparts.CachingPart;
import de.syrazo.utilities.cachingparts.GroupPart;
import de.syrazo.utilities.cachingparts.VariableCachingPart;

import java.util.concurrent.locks.Lock;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.lang3.Validate;

/**
 * Threadsafe implementation of {@link GroupPart} using a given {@link GroupPart} as a delegate. The access to the
 * delegate is controlled by a {@link java.util.concurrent.locks.ReadWriteLock ReadWriteLock}.
 * 
 * 
 */
@ThreadSafe
public final class ReadWriteLockingGroupPartDecorator extends ReadWriteLockingCachingPartDecorator<GroupPart>
        implements GroupPart {

    /**
     * This instance will lock access to the {@link GroupPart} and all created {@link CachingPart}s by a
     * {@link java.util.concurrent.locks.ReadWriteLock ReadWriteLock}.
     * 
     * @param cachingPart
     */
    public ReadWriteLockingGroupPartDecorator(@Nonnull GroupPart cachingPart) {
        // Builds a fair ReentrantReadWriteLock through the superclass; use this for a root group,
        // whose children then inherit that lock.
        super(cachingPart);
    }

    /**
     * Specifying different {@link Lock}s for reading and writing operations a
     * {@link ReadWriteLockingGroupPartDecorator} affects only one {@link GroupPart}.
     * 
     * @param cachingPart
     * @param read
     * @param write
     */
    public ReadWriteLockingGroupPartDecorator(@Nonnull GroupPart cachingPart, @Nonnull Lock read, @Nonnull Lock write) {
        // The given locks are kept as they are and passed on to every part created from this
        // decorator, so callers can join this group to locks already shared elsewhere.
        super(cachingPart, read, write);
    }

    @Override
    @Nonnull
    public CachingPart addConstantValuePart(@Nonnull String value, int index) {
        // The null check runs before locking, so a null value throws NullPointerException without
        // ever touching the shared write lock.
        Validate.notNull(value, "'value' must not be null");
        this.getWriteLock().lock();
        try {
            return this.getComponent().addConstantValuePart(value, index);
        } finally {
            // Unlocking in finally releases the lock even when the delegate throws; a lock left
            // held would block every decorator sharing it.
            this.getWriteLock().unlock();
        }
    }

    @Override
    @Nonnull
    public CachingPart addConstantValuePartAtEnd(@Nonnull String value) {
        Validate.notNull(value, "'value' must not be null");
        this.getWriteLock().lock();
        try {
            return this.getComponent().addConstantValuePartAtEnd(value);
        } finally {
            this.getWriteLock().unlock();
        }
    }

    @Override
    @Nonnull
    public CachingPart addConstantValuePartAtStart(@Nonnull String value) {
        Validate.notNull(value, "'value' must not be null");
        this.getWriteLock().lock();
        try {
            return this.getComponent().addConstantValuePartAtStart(value);
        } finally {
            this.getWriteLock().unlock();
        }
    }

    @Override
    @Nonnull
    public VariableCachingPart addVariableValuePart(@Nonnull String value, int index) {
        Validate.notNull(value, "'value' must not be null");
        this.getWriteLock().lock();
        try {
            final VariableCachingPart part = this.getComponent().addVariableValuePart(value, index);
            // Wrapping happens while the write lock is still held and reuses this group's locks,
            // so a later setValue on the returned part excludes readers of this group: for
            // example, a thread calling getContent here waits until that setValue finishes.
            return new ReadWriteLockingVariableCachingPartDecorator(part, this.getReadLock(), this.getWriteLock());
        } finally {
            this.getWriteLock().unlock();
        }
    }

    @Override
    @Nonnull
    public VariableCachingPart addVariableValuePartAtEnd(@Nonnull String value) {
        Validate.notNull(value, "'value' must not be null");
        this.getWriteLock().lock();
        try {
            final VariableCachingPart part = this.getComponent().addVariableValuePartAtEnd(value);
            return new ReadWriteLockingVariableCachingPartDecorator(part, this.getReadLock(), this.getWriteLock());
        } finally {
            this.getWriteLock().unlock();
        }
    }

    @Override
    @Nonnull
    public VariableCachingPart addVariableValuePartAtStart(@Nonnull String value) {
        Validate.notNull(value, "'value' must not be null");
        this.getWriteLock().lock();
        try {
            final VariableCachingPart part = this.getComponent().addVariableValuePartAtStart(value);
            return new ReadWriteLockingVariableCachingPartDecorator(part, this.getReadLock(), this.getWriteLock());
        } finally {
            this.getWriteLock().unlock();
        }
    }

    @Override
    @Nonnull
    public GroupPart createGroupPart(int index) {
        this.getWriteLock().lock();
        try {
            final GroupPart part = this.getComponent().createGroupPart(index);
            // A group created from a child group still gets the same two lock objects, so nesting
            // to any depth never adds a new lock.
            return new ReadWriteLockingGroupPartDecorator(part, this.getReadLock(), this.getWriteLock());
        } finally {
            this.getWriteLock().unlock();
        }
    }

    @Override
    @Nonnull
    public GroupPart createGroupPartAtEnd() {
        this.getWriteLock().lock();
        try {
            final GroupPart part = this.getComponent().createGroupPartAtEnd();
            return new ReadWriteLockingGroupPartDecorator(part, this.getReadLock(), this.getWriteLock());
        } finally {
            this.getWriteLock().unlock();
        }
    }

    @Override
    @Nonnull
    public GroupPart createGroupPartAtStart() {
        this.getWriteLock().lock();
        try {
            final GroupPart part = this.getComponent().createGroupPartAtStart();
            return new ReadWriteLockingGroupPartDecorator(part, this.getReadLock(), this.getWriteLock());
        } finally {
            this.getWriteLock().unlock();
        }
    }

    @Override
    public int getIndex(@Nonnull CachingPart part) {
        Validate.notNull(part, "'part' must not be null");
        // Several threads may run getIndex and getPartsCount at once, but they wait whenever any
        // decorator sharing these locks holds the write lock.
        this.getReadLock().lock();
        try {
            return this.getComponent().getIndex(part);
        } finally {
            this.getReadLock().unlock();
        }
    }

    @Override
    public int getPartsCount() {
        this.getReadLock().lock();
        try {
            return this.getComponent().getPartsCount();
        } finally {
            this.getReadLock().unlock();
        }
    }

    @Override
    public void move(@Nonnull CachingPart part, int newIndex) {
        Validate.notNull(part, "'part' must not be null");
        this.getWriteLock().lock();
        try {
            // Moving takes the write lock, so no reader sees the group while the delegate is
            // reordering it.
            this.getComponent().move(part, newIndex);
        } finally {
            this.getWriteLock().unlock();
        }
    }

    @Override
    public void remove(@Nonnull CachingPart part) {
        Validate.notNull(part, "'part' must not be null");
        this.getWriteLock().lock();
        try {
            // Removal goes under the write lock like move, so getIndex and getPartsCount on other
            // threads see the group either before or after it.
            this.getComponent().remove(part);
        } finally {
            this.getWriteLock().unlock();
        }
    }

}
