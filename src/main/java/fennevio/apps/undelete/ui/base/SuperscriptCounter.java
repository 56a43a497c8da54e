/*
 * Wraps a SpannableStringBuilder holding source text, a space and a decimal count, and exposes it
 * as a Spanned for display. The constructor attaches zero-width superscript, size and appearance
 * spans just past the space; setValue rewrites only the digits, which land inside those inclusive
 * spans, and swaps the appearance span by sign. Every Spanned and CharSequence method reads the
 * live builder, so readers see the latest value.
 */
package fennevio.apps.undelete.ui.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

/**
 * Text followed by a small superscript number, colored while the number is positive.
 */
public class SuperscriptCounter implements Spanned {
    /**
     * Only its length is used, as the offset where the count begins.
     */
    @NotNull
    private final CharSequence sourceText;
    private final int color;
    @NotNull
    private final SpannableStringBuilder builder;
    @NotNull
    private final SuperscriptSpan superscriptSpan;
    @NotNull
    private final TextAppearanceSpan coloredSpan;
    @NotNull
    private final TextAppearanceSpan plainSpan;
    @NotNull
    private final RelativeSizeSpan sizeSpan;

    /**
     * Offsets assume spannable holds exactly srcString before the call; the appended space puts
     * the count at srcString.length() + 1, so for "Files" the builder becomes "Files " and the
     * spans sit at 6..6.
     */
    public SuperscriptCounter(@NotNull Context context, @NotNull CharSequence srcString, int color, @NotNull SpannableStringBuilder spannable) {
        sourceText = srcString;
        this.color = color;
        builder = spannable;

        superscriptSpan = new SuperscriptSpan();

        // Style 1 is Typeface.BOLD; the plain variant differs only in using color value 0 instead
        // of the given color.
        coloredSpan = new TextAppearanceSpan(null, 1, -1, ColorStateList.valueOf(this.color), ColorStateList.valueOf(this.color));
        plainSpan = new TextAppearanceSpan(null, 1, -1, ColorStateList.valueOf(0), ColorStateList.valueOf(0));

        // Digits are drawn at 70% of the surrounding text size.
        sizeSpan = new RelativeSizeSpan(0.7f);

        builder.append(" ");

        // Zero-length SPAN_INCLUSIVE_INCLUSIVE spans grow over text inserted at their position,
        // which is how the digits appended later pick up all three.
        builder.setSpan(superscriptSpan, sourceText.length() + 1, sourceText.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(plainSpan, sourceText.length() + 1, sourceText.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(sizeSpan, sourceText.length() + 1, sourceText.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Starts at 0, so the plain span is attached and "Files 0" is shown.
        setValue(0);
    }

    public /* synthetic */ SuperscriptCounter(Context context, CharSequence srcString, int i, SpannableStringBuilder spannableStringBuilder, int i2, DefaultConstructorMarker $constructor_marker) {
        // When bit 8 of the mask is set the fourth argument is ignored and a new builder copying
        // srcString is used, which meets the main constructor's precondition.
        this(context, srcString, i, (i2 & 8) != 0 ? new SpannableStringBuilder(srcString) : spannableStringBuilder);
    }

    /**
     * Deleting back to the offset and appending keeps the spans anchored there: setValue(12) on
     * "Files 0" first leaves "Files ", then yields "Files 12" with spans over 6..8. Positive
     * values get the colored span, zero and negatives the plain one.
     */
    public final void setValue(int value) {
        builder.delete(sourceText.length() + 1, builder.length());
        if (value > 0) {
            builder.removeSpan(plainSpan);
            builder.setSpan(coloredSpan, sourceText.length() + 1, sourceText.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            builder.removeSpan(coloredSpan);
            builder.setSpan(plainSpan, sourceText.length() + 1, sourceText.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        builder.append(String.valueOf(value));
    }

    /**
     * charAt and length go through overridable internal methods, so a subclass can change what
     * views read while span queries still use the builder.
     */
    @Override
    public final char charAt(int index) {
        return charAtInternal(index);
    }

    @Override
    public final int length() {
        return lengthInternal();
    }

    public char charAtInternal(int index) {
        return builder.charAt(index);
    }

    public int lengthInternal() {
        return builder.length();
    }

    @Override
    public int getSpanEnd(Object tag) {
        return builder.getSpanEnd(tag);
    }

    @Override
    public int getSpanFlags(Object tag) {
        return builder.getSpanFlags(tag);
    }

    @Override
    public int getSpanStart(Object tag) {
        return builder.getSpanStart(tag);
    }

    @Override
    public <T> T[] getSpans(int start, int end, Class<T> type) {
        return builder.getSpans(start, end, type);
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class type) {
        return builder.nextSpanTransition(start, limit, type);
    }

    /** The text with its count, as views copy it. */
    @Override
    @NotNull
    public String toString() {
        return builder.toString();
    }

    @Override
    @NotNull
    public CharSequence subSequence(int start, int end) {
        // The slice comes from the builder, so it carries the spans covering that range.
        CharSequence subSequence = builder.subSequence(start, end);
        return subSequence;
    }
}
