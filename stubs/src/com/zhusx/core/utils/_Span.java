// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zhusx.core.ZsxApplicationManager;

/**
 * Builds a styled text piece by piece: every set* call styles the piece added last
 * (the text given to newSpan, or the last append).
 */
public class _Span {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int start;

    private _Span(CharSequence text) {
        append(text);
    }

    public static _Span newSpan(CharSequence text) {
        return new _Span(text);
    }

    public _Span append(CharSequence text) {
        start = builder.length();
        builder.append(text == null ? "" : text);
        return this;
    }

    private _Span span(Object what) {
        builder.setSpan(what, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public _Span setTextColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    /** Size in dp. */
    public _Span setTextSize(int size) {
        return span(new AbsoluteSizeSpan(size, true));
    }

    /** A Typeface style such as Typeface.BOLD. */
    public _Span setStyle(int style) {
        return span(new StyleSpan(style));
    }

    /** Replaces the last piece with the drawable, drawn at its own size on the text baseline. */
    public _Span setImage(int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(ZsxApplicationManager.getApplication(), drawableRes);
        if (drawable == null) return this;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return span(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE));
    }

    /** Makes the last piece clickable; the text view gets the link movement method so taps reach it. */
    public _Span setOnClickListener(TextView textView, View.OnClickListener listener) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        return setOnClickListener(listener);
    }

    public _Span setOnClickListener(final View.OnClickListener listener) {
        return span(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // keeps the piece's own colour, without the link underline
                ds.setUnderlineText(false);
            }
        });
    }

    public SpannableStringBuilder build() {
        return builder;
    }
}
