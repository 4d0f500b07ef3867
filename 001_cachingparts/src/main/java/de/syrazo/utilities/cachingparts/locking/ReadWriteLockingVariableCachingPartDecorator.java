package de.syrazo.utilities.cachingparts.locking;

import de.syrazo.utilities.cachingparts.VariableCachingPart;

import java.util.concurrent.locks.Lock;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.lang3.Validate;

/**
 * {@link VariableCachingPart} implementation that synchronizes access to the held {@link VariableCachingPart} using a
 * {@link java.util.concurrent.locks.ReadWriteLock ReadWriteLock}.
 * 
 * 
 */
@ThreadSafe
public final class ReadWriteLockingVariableCachingPartDecorator extends
        ReadWriteLockingCachingPartDecorator<VariableCachingPart> implements VariableCachingPart {

    /**
     * The constructor is package-private, so instances are made inside this package, where the
     * group decorator passes in its own lock pair.
     */
    ReadWriteLockingVariableCachingPartDecorator(@Nonnull VariableCachingPart cachingPart, @Nonnull Lock read,
            @Nonnull Lock write) {
        super(cachingPart, read, write);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation acquires the write lock for this single call only. Use
     * {@link #execute(de.syrazo.utilities.cachingparts.AtomicOperation)} to execute strongly related operations.
     * 
     */
    @Override
    public void setValue(@Nonnull String newValue) {
        Validate.notNull(newValue, "'newValue' must not be null");
        // The lock covers this single call only. A setValue followed by a read is not atomic
        // unless both run inside execute.
        this.getWriteLock().lock();
        try {
            this.getComponent().setValue(newValue);
        } finally {
            this.getWriteLock().unlock();
        }
    }

}
