package com.syrazo.nestle.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An edit text in the app's number font, the same typeface as TTFTextView.
 */
class TTFEditText : AppCompatEditText {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        typeface = TTFTextView.ttf(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        typeface = TTFTextView.ttf(context)
    }
}
