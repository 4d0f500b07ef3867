package de.syrazo.utilities.cachingparts.locking;

import de.syrazo.utilities.cachingparts.AtomicOperation;
import de.syrazo.utilities.cachingparts.CachingPart;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.lang3.Validate;

/**
 * Threadsafe implementation of {@link de.syrazo.utilities.cachingparts.CachingPart CachingPart} using a given
 * {@link CachingPart} as a delegate. The access to the delegate is controlled by a {@link ReadWriteLock}.
 * <p>
 * This class can almost be seen as a decorator for a {@link CachingPart} that offers threadsafe access.
 * 
 * 
 * @param <C> type of the decorated caching part
 */
@ThreadSafe
public class ReadWriteLockingCachingPartDecorator<C extends CachingPart> implements CachingPart {

    /**
     * {@link Lock} used for reading operations.
     */
    @Nonnull
    private final Lock readLock;

    /**
     * {@link Lock} used for writing operations.
     */
    @Nonnull
    private final Lock writeLock;

    /**
     * Delegate {@link CachingPart}.
     */
    @Nonnull
    private final C component;

    /**
     * This instance will lock access to the {@link CachingPart} by a {@link ReentrantReadWriteLock} that can be commonly
     * used by all other {@link CachingPart} decorators.<br>
     * Use this constructor for locking access to a complex construction of {@link CachingPart}s, as there is only one
     * {@link Lock} controlling the access.
     * 
     * @param cachingPart
     */
    public ReadWriteLockingCachingPartDecorator(@Nonnull C cachingPart) {
        // Each call creates a new fair lock, so waiting threads get the lock roughly in arrival
        // order and a steady flow of readers cannot starve a writer. Parts created through a group
        // decorator share this lock pair.
        this(cachingPart, new ReentrantReadWriteLock(true));
    }

    /**
     * This instance will lock access to the {@link CachingPart} by a {@link ReadWriteLock}.<br>
     * Use this constructor for locking access to a complex construction of {@link CachingPart}s, as there is only one
     * {@link Lock} controlling the access.
     * 
     * @param cachingPart
     * @param readWriteLock
     */
    public ReadWriteLockingCachingPartDecorator(@Nonnull C cachingPart, @Nonnull ReadWriteLock readWriteLock) {
        // The null check runs before readLock() is called, so a null lock fails with this message.
        // Both locks come from the same ReadWriteLock, so readers and writers of this part exclude
        // each other.
        this(cachingPart, Validate.notNull(readWriteLock, "'readWriteLock' must not be null").readLock(), readWriteLock
                .writeLock());

    }

    /**
     * Specifying different {@link Lock}s for reading and writing operations a
     * {@link ReadWriteLockingCachingPartDecorator} affects only one {@link CachingPart}.
     * 
     * @param cachingPart
     * @param read
     * @param write
     */
    public ReadWriteLockingCachingPartDecorator(@Nonnull C cachingPart, @Nonnull Lock read, @Nonnull Lock write) {
        // Validate.notNull throws NullPointerException with the given message, so a half-built
        // decorator is never created.
        this.component = Validate.notNull(cachingPart, "'cachingPart' must not be null");
        this.readLock = Validate.notNull(read, "'read' must not be null");
        this.writeLock = Validate.notNull(write, "'write' must not be null");
    }

    /**
     * Offers subclasses access to the used read lock.
     * 
     * @return read lock.
     */
    @Nonnull
    final Lock getReadLock() {
        return this.readLock;
    }

    /**
     * Offers subclasses access to the used write lock.
     * 
     * @return write lock.
     */
    @Nonnull
    final Lock getWriteLock() {
        return this.writeLock;
    }

    /**
     * Offers subclasses access to the held caching part.
     * 
     * @return held caching part.
     */
    @Nonnull
    final C getComponent() {
        return this.component;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation makes sure, that only one operation is executed at a time. This ensures, that no thread can
     * use the wrapped {@link CachingPart} in an incomplete state, such as between multiple method calls. This is
     * ensured by requiring the operations using a wrapped {@link CachingPart} to be executed under the write lock.<br>
     * 
     * Thus the operation must not access any {@link CachingPart}s which are <tt>*Locking</tt> non-reentrant instances
     * themselves, whilst not using the own held instance. That is because otherwise the system could result in a
     * deadlock situation.
     * 
     */
    @Override
    public final void execute(@Nonnull Runnable operation) {
        Validate.notNull(operation, "'operation' must not be null");
        // The write lock, not the read lock, is taken so the whole operation runs with no
        // concurrent reader or writer. With a ReentrantReadWriteLock, the same thread may still
        // call this decorator's own methods inside the operation.
        this.writeLock.lock();
        try {
            operation.run();
        } finally {
            // Unlocking in finally releases the lock even when the operation throws; the exception
            // still propagates.
            this.writeLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation makes sure, that only one {@link AtomicOperation} is executed at a time. This ensures, that
     * no thread can use the wrapped {@link CachingPart} in an incomplete state, such as between multiple method calls.
     * This is ensured by requiring the operations using a wrapped {@link CachingPart} to be specified as
     * {@link AtomicOperation AtomicOperations}.<br>
     * 
     * Thus the operation must not access any {@link CachingPart}s which are <tt>*Locking</tt> non-reentrant instances
     * themselves, whilst not using the own held instance. That is because otherwise the system could result in a
     * deadlock situation.
     * 
     */
    @Override
    @Nonnull
    public final <R> R execute(@Nonnull AtomicOperation<R> operation) {
        Validate.notNull(operation, "'operation' must not be null");
        this.writeLock.lock();
        try {
            // The result is computed while the lock is held and returned after the finally block
            // releases it.
            return operation.execute();
        } finally {
            this.writeLock.unlock();
        }
    }

    /**
     * This implementation acquires a read lock.
     * 
     */
    @Override
    public final int getLength() {
        // The read lock lets many readers run at once and blocks them only while a writer holds
        // the write lock.
        this.readLock.lock();
        try {
            return this.component.getLength();
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * This implementation acquires a read lock.
     * 
     */
    @Override
    @Nonnull
    public final String getContent() {
        this.readLock.lock();
        try {
            return this.component.getContent();
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * No locking is used for this method.
     * 
     */
    @Override
    public final boolean equals(Object obj) {
        // No lock is taken. Another decorator is compared by its delegate, so a decorator equals
        // itself and every decorator of the same part; any other obj goes to the delegate's equals.
        return this.component.equals(obj instanceof ReadWriteLockingCachingPartDecorator
                ? ((ReadWriteLockingCachingPartDecorator<?>) obj).component : obj);
    }

    /**
     * No locking is used for this method.
     * 
     */
    @Override
    public final int hashCode() {
        return this.component.hashCode();
    }

}
