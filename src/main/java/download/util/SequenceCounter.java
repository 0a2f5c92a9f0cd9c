/*
 * Hands out increasing int ids shared across the process, starting at 1.
 */
package download.util;

import java.util.concurrent.atomic.AtomicInteger;

public class SequenceCounter {
    private static AtomicInteger counter = new AtomicInteger(0);

    public static int nextId() {
        // Once Integer.MAX_VALUE has been returned, the next call resets the counter to 1 and
        // returns 2.
        counter.compareAndSet(Integer.MAX_VALUE, 1);
        return counter.incrementAndGet();
    }
}
