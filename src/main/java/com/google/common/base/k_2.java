/*
 * Splits character sequences into strings at each character a CharMatcher matches. A k_2 instance
 * holds a fixed configuration: strategy, trimmer, empty-string omission and piece limit. The limit
 * method returns a new instance instead of changing this one. The strategy builds a
 * SplittingIterator that finds separators through separatorStart and separatorEnd, and computeNext
 * cuts, trims and counts the pieces. split returns a lazy Iterable that scans again on every
 * iterator() call, while splitToList scans once into a read-only list.
 */
package com.google.common.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class k_2 {

    private final Strategy strategy;

    private final boolean omitEmptyStrings;

    private final CharMatcher trimmer;

    /**
     * Maximum number of pieces; the default of Integer.MAX_VALUE means no limit in practice.
     */
    private final int limit;

    private k_2(Strategy strategy) {
        this(strategy, false, CharMatcher.none(), Integer.MAX_VALUE);
    }

    public static k_2 on(final char separator) {
        return on(CharMatcher.is(separator));
    }

    public static k_2 on(final CharMatcher matcher) {
        Preconditions.checkNotNull(matcher);

        return new k_2(new Strategy() {
            @Override
            public SplittingIterator iterator(final k_2 splitter, final CharSequence toSplit) {
                return new SplittingIterator(splitter, toSplit) {
                    @Override
                    int separatorStart(int start) {
                        return matcher.indexIn(toSplit, start);
                    }

                    @Override
                    int separatorEnd(int separatorPosition) {
                        // Separators are one character wide, so the next search resumes just after
                        // the matched position.
                        return separatorPosition + 1;
                    }
                };
            }
        });
    }

    private Iterator<String> splittingIterator(CharSequence sequence) {
        return strategy.iterator(this, sequence);
    }

    public k_2 limit(int limit) {
        // Zero or negative limits are rejected with IllegalArgumentException.
        Preconditions.checkArgument(limit > 0, "must be greater than zero: %s", limit);
        return new k_2(strategy, omitEmptyStrings, trimmer, limit);
    }

    public Iterable<String> split(final CharSequence sequence) {
        Preconditions.checkNotNull(sequence);

        return new Iterable<String>() {
            @Override
            public Iterator<String> iterator() {
                return splittingIterator(sequence);
            }

            @Override
            public String toString() {
                // Renders the pieces as, for example, "[a, b]", scanning the sequence again to do
                // so.
                return Joiner.on(", ").appendTo(new StringBuilder().append('['), this).append(']').toString();
            }
        };
    }

    public List<String> splitToList(CharSequence sequence) {
        Preconditions.checkNotNull(sequence);

        Iterator<String> iterator = splittingIterator(sequence);
        List<String> result = new ArrayList<String>();

        while (iterator.hasNext()) {
            result.add(iterator.next());
        }

        // Example: on(',') over "a,,b" gives ["a", "", "b"], and an empty input gives one empty
        // string.
        return Collections.unmodifiableList(result);
    }

    private interface Strategy {
        Iterator<String> iterator(k_2 splitter, CharSequence toSplit);
    }

    private k_2(Strategy strategy, boolean omitEmptyStrings, CharMatcher trimmer, int limit) {
        this.strategy = strategy;
        this.omitEmptyStrings = omitEmptyStrings;
        this.trimmer = trimmer;
        this.limit = limit;
    }

    private static abstract class SplittingIterator extends AbstractIterator<String> {
        final CharSequence toSplit;
        final CharMatcher trimmer;
        final boolean omitEmptyStrings;

        int limit;

        /**
         * Where the next separator search starts; it is -1 once the end of the input has been
         * passed.
         */
        int offset = 0;

        protected SplittingIterator(k_2 splitter, CharSequence sequence) {
            this.trimmer = splitter.trimmer;
            this.omitEmptyStrings = splitter.omitEmptyStrings;
            this.limit = splitter.limit;
            this.toSplit = sequence;
        }

        @Override
        protected String computeNext() {
            // start marks the first char of the current piece, while offset moves past the
            // separator before trimming runs.
            int start = offset;

            while (offset != -1) {
                int end;
                int separatorPosition = separatorStart(offset);

                // With no separator left, the piece runs to the end, and the -1 offset makes the
                // next call return endOfData.
                if (separatorPosition == -1) {
                    end = toSplit.length();
                    offset = -1;
                } else {
                    end = separatorPosition;
                    offset = separatorEnd(separatorPosition);
                }

                if (offset == start) {
                    offset++;
                    if (offset > toSplit.length()) {
                        offset = -1;
                    }
                    continue;
                }

                // Trimming moves start forward and end back over chars the trimmer matches, and
                // never lets them cross.
                while (start < end && trimmer.matches(toSplit.charAt(start)))
                    start++;

                while (end > start && trimmer.matches(toSplit.charAt(end - 1)))
                    end--;

                // When limit is 1, the last piece takes the rest of the input, separators
                // included. Example: limit(2) on "a,b,c" returns "a" (limit goes from 2 to 1),
                // then "b,c".
                if (omitEmptyStrings && start == end) {
                    start = offset;
                    continue;
                } else if (limit == 1) {
                    end = toSplit.length();
                    offset = -1;
                    while (end > start && trimmer.matches(toSplit.charAt(end - 1)))
                        end--;
                } else
                    limit--;

                return toSplit.subSequence(start, end).toString();
            }

            return endOfData();
        }

        abstract int separatorStart(int start);

        abstract int separatorEnd(int separatorPosition);
    }
}
