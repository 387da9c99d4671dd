/*
 * Shows text in a font loaded from the app assets. The typeface is cached in a companion field, so
 * the asset is read only while that field is still null and every instance reuses the same object.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.zhusx.core.widget.view._TextView

class TTFTextView2 : _TextView {

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    companion object{
        var tf :Typeface? = null
        const val FONT_URL = "DINOT-MEDIUM.TTF"
    }

    private fun initFont(context: Context?): Typeface? {
        if(tf == null){ //初始化并缓存tf
            tf = Typeface.createFromAsset(context?.getAssets(), FONT_URL)
        }
        return tf
    }

    private fun init(context: Context?) {
        setTypeface(initFont(context));
    }

}
