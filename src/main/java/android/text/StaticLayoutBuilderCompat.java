/*
 * Collects StaticLayout settings in public fields and builds the layout with the platform
 * StaticLayout.Builder from API 23 on, or with the long StaticLayout constructor below that.
 * Instances come from a shared pool through obtain and are configured by the chainable setters.
 * build hands each instance back to the pool, so a builder must not be used after build returns.
 * obtain writes defaults every time because pooled instances still hold the values from their last
 * use.
 */
package android.text;

import android.os.Build;

import androidx.core.util.Pools;

public class StaticLayoutBuilderCompat {

    /**
     * SynchronizedPool makes acquire and release usable from several threads; at most three idle
     * builders are kept.
     */
    private static final Pools.SynchronizedPool<StaticLayoutBuilderCompat> builderPool = new Pools.SynchronizedPool<>(3);

    public CharSequence text;
    public int start;
    public int end;
    public TextPaint paint;
    public int width;
    public Layout.Alignment alignment;
    public float spacingMultiplier;
    public float spacingAdd;
    public boolean includePad;
    public int ellipsizedWidth;
    public int maxLines = Integer.MAX_VALUE;
    public int breakStrategy;
    public int hyphenationFrequency;
    public TextDirectionHeuristic textDirection;
    public TextUtils.TruncateAt ellipsize;
    public int[] rightIndents;
    public int[] leftIndents;

    /**
     * Private, so instances are made only through obtain.
     */
    private StaticLayoutBuilderCompat() {

    }

    /**
     * Returns a pooled or new builder and resets most fields. leftIndents and rightIndents are
     * reset to null here. Below API 23, breakStrategy and
     * hyphenationFrequency are not reset either.
     */
    public static StaticLayoutBuilderCompat obtain(CharSequence text, int start, int end, TextPaint paint, int width) {
        // acquire returns null when no idle builder is pooled.
        StaticLayoutBuilderCompat builder = builderPool.acquire();
        if (builder == null) {
            builder = new StaticLayoutBuilderCompat();
        }

        builder.text = text;
        builder.start = start;
        builder.end = end;
        builder.paint = paint;
        builder.width = width;
        builder.alignment = Layout.Alignment.ALIGN_NORMAL;
        builder.textDirection = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        // Only the API 23 build path reads these two fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.breakStrategy = 0;
            builder.hyphenationFrequency = 0;
        }

        builder.spacingMultiplier = 1.0F;
        builder.spacingAdd = 0.0F;
        builder.includePad = true;
        // The ellipsizing width defaults to the layout width; setWidth keeps the two equal while
        // no ellipsize mode is set.
        builder.ellipsizedWidth = width;
        builder.ellipsize = null;
        builder.maxLines = Integer.MAX_VALUE;
        builder.leftIndents = null;
        builder.rightIndents = null;
        return builder;
    }

    /**
     * Drops the text and paint references but does not return the builder to the pool; only build
     * does that.
     */
    public void recycle() {
        this.text = null;
        this.paint = null;
        this.rightIndents = null;
    }

    /**
     * On the pre-23 path, leftIndents, rightIndents, breakStrategy and hyphenationFrequency are
     * not passed to the layout.
     */
    public StaticLayout build() {
        StaticLayout result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            android.text.StaticLayout.Builder builder = android.text.StaticLayout.Builder.obtain(this.text, this.start, this.end, this.paint, this.width);
            builder.setAlignment(this.alignment)
                    .setBreakStrategy(this.breakStrategy)
                    .setIndents(this.leftIndents, this.rightIndents)
                    .setHyphenationFrequency(this.hyphenationFrequency)
                    .setTextDirection(this.textDirection)
                    .setLineSpacing(this.spacingAdd, this.spacingMultiplier)
                    .setIncludePad(this.includePad)
                    .setEllipsizedWidth(this.ellipsizedWidth)
                    .setEllipsize(this.ellipsize)
                    .setMaxLines(this.maxLines);
            result = builder.build();
        } else {
            result = new StaticLayout(this.text, this.start, this.end, this.paint, this.width, this.alignment, this.textDirection, this.spacingMultiplier, this.spacingAdd, this.includePad, this.ellipsize, this.ellipsizedWidth, this.maxLines);
        }

        // After this the builder belongs to the pool and may be handed out by the next obtain,
        // while its fields still hold this text and paint until they are overwritten or recycle is
        // called.
        builderPool.release(this);
        return result;
    }

    public StaticLayoutBuilderCompat setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public StaticLayoutBuilderCompat setBreakStrategy(int breakStrategy) {
        this.breakStrategy = breakStrategy;
        return this;
    }

    public StaticLayoutBuilderCompat setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
        return this;
    }

    public StaticLayoutBuilderCompat setEllipsizedWidth(int ellipsizedWidth) {
        this.ellipsizedWidth = ellipsizedWidth;
        return this;
    }

    public StaticLayoutBuilderCompat setHyphenationFrequency(int hyphenationFrequency) {
        this.hyphenationFrequency = hyphenationFrequency;
        return this;
    }

    public StaticLayoutBuilderCompat setIncludePad(boolean includePad) {
        this.includePad = includePad;
        return this;
    }

    public StaticLayoutBuilderCompat setIndents(int[] leftIndents, int[] rightIndents) {
        this.leftIndents = leftIndents;
        this.rightIndents = rightIndents;
        return this;
    }

    public StaticLayoutBuilderCompat setLineSpacing(float spacingAdd, float spacingMultiplier) {
        this.spacingAdd = spacingAdd;
        this.spacingMultiplier = spacingMultiplier;
        return this;
    }

    public StaticLayoutBuilderCompat setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public StaticLayoutBuilderCompat setPaint(TextPaint paint) {
        this.paint = paint;
        return this;
    }

    /**
     * Covers the whole text; e.g. a 12-character string gives start 0 and end 12.
     */
    public StaticLayoutBuilderCompat setText(CharSequence text) {
        return this.setText(text, 0, text.length());
    }

    public StaticLayoutBuilderCompat setText(CharSequence text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
        return this;
    }

    public StaticLayoutBuilderCompat setTextDirection(TextDirectionHeuristic textDirection) {
        this.textDirection = textDirection;
        return this;
    }

    public StaticLayoutBuilderCompat setWidth(int width) {
        this.width = width;
        // E.g. setWidth(300) with no ellipsize mode also sets ellipsizedWidth to 300. After
        // setEllipsize, ellipsizedWidth is left alone, so calling setWidth before or after
        // setEllipsize gives different results.
        if (this.ellipsize == null) {
            this.ellipsizedWidth = width;
        }

        return this;
    }
}
