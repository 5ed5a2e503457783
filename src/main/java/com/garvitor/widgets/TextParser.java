/*
 * Collects styled parts and turns them into one spanned text. Each append stores a Part in order.
 * parse joins the non-empty texts and marks each part's range with an absolute size and either
 * colour spans or a RoundBackgroundSpan that draws it, then sets the result on the TextView. Parts
 * are kept after parse, so a later parse repeats them along with any new ones.
 */
package com.garvitor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one text out of parts with their own size (px) and colours, e.g. a coloured tag in front
 * of a title, and puts it on a TextView with parse.
 */
public class TextParser {

    /**
     * This list is never cleared, so every parse uses all parts appended so far.
     */
    private final List<Part> mParts = new ArrayList<>();

    public void append(String text, int textSize, int textColor) {
        mParts.add(new Part(text, textSize, textColor, 0, 0, false));
    }

    /**
     * A part drawn on a background colour.
     */
    public void append(String text, int textSize, int textColor, int bgColor) {
        mParts.add(new Part(text, textSize, textColor, bgColor, 0, true));
    }

    /**
     * A part drawn on a background colour with rounded corners of the given radius (px).
     */
    public void append(String text, int textSize, int textColor, int bgColor, int radius) {
        mParts.add(new Part(text, textSize, textColor, bgColor, radius, true));
    }

    public void parse(TextView textView, Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Part part : mParts) {
            // Null or empty parts are skipped, so no zero-length span is set.
            if (part.text == null || part.text.isEmpty()) {
                continue;
            }
            int start = builder.length();
            builder.append(part.text);
            int end = builder.length();
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking this part's
            // style.
            builder.setSpan(new AbsoluteSizeSpan(part.textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A radius above zero hands colour and background to the replacement span, which draws
            // the text itself. With radius 0, the background is a plain rectangle span.
            if (part.hasBackground && part.radius > 0) {
                builder.setSpan(new RoundBackgroundSpan(part.textColor, part.bgColor, part.radius), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(part.textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (part.hasBackground) {
                    builder.setSpan(new BackgroundColorSpan(part.bgColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        textView.setText(builder);
    }

    private static class Part {
        final String text;
        final int textSize;
        final int textColor;
        final int bgColor;
        final int radius;
        final boolean hasBackground;

        Part(String text, int textSize, int textColor, int bgColor, int radius, boolean hasBackground) {
            this.text = text;
            this.textSize = textSize;
            this.textColor = textColor;
            this.bgColor = bgColor;
            this.radius = radius;
            this.hasBackground = hasBackground;
        }
    }

    /**
     * Draws the text on a rounded rectangle as high as the text, with the radius as padding on
     * both sides.
     */
    private static class RoundBackgroundSpan extends ReplacementSpan {
        private final int mTextColor;
        private final int mBgColor;
        private final int mRadius;

        RoundBackgroundSpan(int textColor, int bgColor, int radius) {
            mTextColor = textColor;
            mBgColor = bgColor;
            mRadius = radius;
        }

        /**
         * The width is the text width rounded, plus the radius on each side: 40.4 px of text with
         * radius 6 gives 40 + 12 = 52. fm is left unchanged, so the line height comes from the
         * text.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return Math.round(paint.measureText(text, start, end)) + 2 * mRadius;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // The paint is shared with the rest of the line, so its colour is restored at the end.
            int color = paint.getColor();
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // The rectangle runs from baseline plus ascent (which is negative) to baseline plus
            // descent, giving the font's height rather than the line's.
            RectF rect = new RectF(x, y + metrics.ascent, x + getSize(paint, text, start, end, null), y + metrics.descent);
            paint.setColor(mBgColor);
            canvas.drawRoundRect(rect, mRadius, mRadius, paint);
            paint.setColor(mTextColor);
            // The text is shifted by the radius so it sits inside the side padding.
            canvas.drawText(text, start, end, x + mRadius, y, paint);
            paint.setColor(color);
        }
    }
}
