/*
 * Strategies that pick one element from a non-empty candidate list, each usable as a function from
 * the list to the chosen element. The round-robin variant keeps a counter on the instance, so one
 * instance spreads picks across calls and threads, while the random variant keeps no state.
 */
package org.melvalia.grid.internal.processors.cache.dr.ist;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * Picks one of the given (non-empty) candidates.
 *
 * @param <T> Candidate type.
 */
public interface LoadBalancer<T> extends Function<List<T>, T> {
    /** Round-robin choice. */
    public static class RoundRobinBalancer<T> implements LoadBalancer<T> {
        /** Next index. */
        private final AtomicLong idx = new AtomicLong();

        /** {@inheritDoc} */
        @Override public T apply(List<T> items) {
            // The counter only grows, and the modulo maps it onto the current list size: for size
            // 3, counter values 0, 1, 2, 3 give indices 0, 1, 2, 0. An empty list makes the modulo
            // divide by zero.
            return items.get((int)(idx.getAndIncrement() % items.size()));
        }
    }

    /** Random choice. */
    public static class RandomBalancer<T> implements LoadBalancer<T> {
        /** {@inheritDoc} */
        @Override public T apply(List<T> items) {
            // The index is drawn uniformly from 0 to size minus one, and an empty list makes
            // nextInt throw.
            return items.get(ThreadLocalRandom.current().nextInt(items.size()));
        }
    }
}
