/*
 * Wraps an iterator so that one element can be pushed back in front of it. After withPeeked(x),
 * next() returns x first and then carries on with the wrapped iterator. A stored null counts as
 * nothing pushed back.
 */
package fennevio.apps.undelete.util;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PeekingIterator<T> implements Iterator<T>, KMappedMarker {
    @Nullable
    private T peeked;
    @NotNull
    private final Iterator<T> iterator;

    public PeekingIterator(@NotNull Iterator<? extends T> wrapped) {
        Intrinsics.checkNotNullParameter(wrapped, "wrapped");
        this.iterator = (Iterator<T>) wrapped;
    }

    @NotNull
    public final PeekingIterator<T> withPeeked(@Nullable T t) {
        // Replaces any pushed-back value not yet returned, and that earlier value is lost.
        this.peeked = t;
        return this;
    }

    @Override
    public boolean hasNext() {
        // True while a pushed-back value is waiting, even when the wrapped iterator is exhausted.
        return this.peeked != null || this.iterator.hasNext();
    }

    @Override
    @NotNull
    public T next() {
        T t = this.peeked;
        if (t != null) {
            this.peeked = null;
            return t;
        }
        return this.iterator.next();
    }

    @Override
    public void remove() {
        // Removal is not supported, either for the pushed-back value or for the wrapped elements.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
