/*
 * Keeps a reusable snapshot of one type of span from a range of a Spanned text, in parallel arrays
 * of span, start, end and flags. Only the first count entries are valid. init refills the snapshot
 * and grows the arrays only when they are too small. recycle clears the span references so those
 * objects can be collected, and the two query methods read only the starts and ends.
 */
package android.text;

import java.lang.reflect.Array;
import java.util.Arrays;

public class SpanSetCompat<E> {

    private final Class<? extends E> spanClass;
    public E[] spans;
    public int[] starts;
    public int[] ends;
    public int[] flags;
    public int count;

    public SpanSetCompat(Class<? extends E> type) {
        this.spanClass = type;
        count = 0;
    }

    /**
     * Returns the nearest span boundary strictly between start and limit, or limit if none lies
     * there; e.g. start 2, limit 10, spans [4,12) and [0,7) give 4, since 4 shrinks the limit
     * first and 7 is then no longer below it.
     */
    public int nextSpanTransition(int start, int limit) {
        int i;
        for (i = 0; i < count; i++) {
            int spanStart = starts[i];
            int spanEnd = ends[i];
            if (spanStart > start && spanStart < limit) {
                limit = spanStart;
            }
            if (spanEnd > start && spanEnd < limit) {
                limit = spanEnd;
            }
        }
        return limit;
    }

    /**
     * Uses half-open overlap, so a span that ends exactly at start, or begins exactly at end, does
     * not count.
     */
    public boolean hasSpansIntersecting(final int start, final int end) {
        for (int i = 0; i < this.count; i++) {
            if (this.starts[i] < end && this.ends[i] > start) {
                return true;
            }
        }
        return false;
    }

    public void init(Spanned spanned, int start, int limit) {
        E[] allSpans = (E[]) spanned.getSpans(start, limit, this.spanClass);
        final int length = allSpans.length;
        if (length > 0) {
            // Arrays are replaced only when too small, so a larger earlier allocation is reused
            // across calls.
            if (this.spans == null || this.spans.length < length) {
                this.spans = (E[]) Array.newInstance(this.spanClass, length);
                this.starts = new int[length];
                this.ends = new int[length];
                this.flags = new int[length];
            }
        }
        int prevCount = this.count;
        this.count = 0;
        for (int i = 0; i < length; i++) {
            E span = allSpans[i];
            final int spanStart = spanned.getSpanStart(span);
            final int spanEnd = spanned.getSpanEnd(span);
            // Zero-length spans are skipped, so count can be lower than the number getSpans
            // returned.
            if (spanStart != spanEnd) {
                final int spanFlags = spanned.getSpanFlags(span);
                this.spans[this.count] = span;
                this.starts[this.count] = spanStart;
                this.ends[this.count] = spanEnd;
                this.flags[this.count] = spanFlags;
                this.count++;
            }
        }
        // Clears references left from a previous, larger fill so stale spans are not kept alive.
        if (this.count < prevCount) {
            Arrays.fill(this.spans, this.count, prevCount, null);
        }
    }

    public void recycle() {
        if (this.spans != null) {
            Arrays.fill(this.spans, 0, this.count, null);
        }
    }
}
