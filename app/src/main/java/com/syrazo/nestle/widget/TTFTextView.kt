package com.syrazo.nestle.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.zhusx.core.widget.view._TextView

/**
 * A text view in the app's number font (TTFTextView2's DINOT-MEDIUM.TTF), sharing its cached
 * typeface.
 */
class TTFTextView : _TextView {

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        typeface = ttf(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        typeface = ttf(context)
    }

    companion object {
        /** The font is read from assets once and kept in TTFTextView2.tf. */
        fun ttf(context: Context?): Typeface? {
            if (TTFTextView2.tf == null) {
                TTFTextView2.tf = Typeface.createFromAsset(context?.assets, TTFTextView2.FONT_URL)
            }
            return TTFTextView2.tf
        }
    }
}
