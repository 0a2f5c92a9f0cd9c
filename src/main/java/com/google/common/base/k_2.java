package com.google.common.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Splits a character sequence around separators, optionally trimming pieces and dropping empty
 * ones, with an upper bound on the number of pieces.
 */
public final class k_2 {

    private final d_2 c;

    private final boolean b;

    private final CharMatcher a;

    private final int d;

    private k_2(d_2 strategy) {
        // Keeps empty pieces. A limit of Integer.MAX_VALUE leaves the piece count effectively
        // unbounded.
        this(strategy, false, CharMatcher.none(), Integer.MAX_VALUE);
    }

    public static k_2 f(final char separator) {
        return g(CharMatcher.is(separator));
    }

    public static k_2 g(final CharMatcher matcher) {
        Preconditions.checkNotNull(matcher);

        return new k_2(new d_2() {
            @Override
            public c_2 a(final k_2 splitter, final CharSequence toSplit) {
                return new c_2(splitter, toSplit) {
                    @Override
                    int f(int start) {
                        return matcher.indexIn(toSplit, start);
                    }

                    @Override
                    int e(int separatorPosition) {
                        // Each match covers one character, so the next piece starts just after it.
                        return separatorPosition + 1;
                    }
                };
            }
        });
    }

    private Iterator<String> j(CharSequence sequence) {
        return c.a(this, sequence);
    }

    /**
     * Returns a copy and leaves this instance unchanged. With limit 2, "a,b,c" split on ',' gives
     * "a" and "b,c".
     */
    public k_2 e(int limit) {
        Preconditions.checkArgument(limit > 0, "must be greater than zero: %s", limit);
        return new k_2(c, b, a, limit);
    }

    /**
     * Lazy: every iterator() call splits the sequence again from the start.
     */
    public Iterable<String> h(final CharSequence sequence) {
        Preconditions.checkNotNull(sequence);

        return new Iterable<String>() {
            @Override
            public Iterator<String> iterator() {
                return j(sequence);
            }

            @Override
            public String toString() {
                return Joiner.on(", ").appendTo(new StringBuilder().append('['), this).append(']').toString();
            }
        };
    }

    /**
     * Splits eagerly. An empty sequence gives one empty piece, and "a," gives "a" and "", unless
     * empty pieces are omitted.
     */
    public List<String> i(CharSequence sequence) {
        Preconditions.checkNotNull(sequence);

        Iterator<String> iterator = j(sequence);
        List<String> result = new ArrayList<String>();

        while (iterator.hasNext()) {
            result.add(iterator.next());
        }

        return Collections.unmodifiableList(result);
    }

    private interface d_2 {
        Iterator<String> a(k_2 splitter, CharSequence toSplit);
    }

    private k_2(d_2 strategy, boolean omitEmptyStrings, CharMatcher trimmer, int limit) {
        this.c = strategy;
        this.b = omitEmptyStrings;
        this.a = trimmer;
        this.d = limit;
    }

    private static abstract class c_2 extends AbstractIterator<String> {
        final CharSequence c;
        final CharMatcher d;
        final boolean e;

        int g;

        /**
         * Search position for the next separator; -1 once the input is used up.
         */
        int f = 0;

        protected c_2(k_2 splitter, CharSequence sequence) {
            this.d = splitter.a;
            this.e = splitter.b;
            this.g = splitter.d;
            this.c = sequence;
        }

        @Override
        protected String computeNext() {
            int start = f;

            while (f != -1) {
                int end;
                int separatorPosition = f(f);

                if (separatorPosition == -1) {
                    end = c.length();
                    f = -1;
                } else {
                    end = separatorPosition;
                    f = e(separatorPosition);
                }

                // A match ending where the piece began would make no progress. Step one character
                // ahead and search again, keeping the same piece start.
                if (f == start) {
                    f++;
                    if (f > c.length()) {
                        f = -1;
                    }
                    continue;
                }

                while (start < end && d.matches(c.charAt(start)))
                    start++;

                while (end > start && d.matches(c.charAt(end - 1)))
                    end--;

                // Dropped empty pieces do not count toward the limit.
                if (e && start == end) {
                    start = f;
                    continue;
                } else if (g == 1) {
                    end = c.length();
                    f = -1;
                    while (end > start && d.matches(c.charAt(end - 1)))
                        end--;
                } else
                    g--;

                return c.subSequence(start, end).toString();
            }

            return endOfData();
        }

        abstract int f(int start);

        abstract int e(int separatorPosition);
    }
}
