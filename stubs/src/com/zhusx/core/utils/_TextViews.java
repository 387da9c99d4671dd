// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.utils;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

public class _TextViews {
    /** How many lines the text view's text takes when laid out in {@code width} pixels. */
    public static int getTextViewLine(TextView textView, int width) {
        CharSequence text = textView.getText();
        int w = Math.max(1, width - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight());
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textView.getPaint(), w)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setIncludePad(textView.getIncludeFontPadding())
                .build();
        return layout.getLineCount();
    }
}
