/*
 * Builds a full-width, non-focusable popup with four trade-mode choices. Each choice passes a
 * fixed index from 0 to 3 and its label through the inherited callback, then dismisses. Tapping
 * the empty area dismisses without any callback.
 */
package com.belravex.store.widget.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.belravex.store.R
import com.zhusx.core.app._BasePopupWindow

/*选择贸易方式PopupWindow*/
class TradeModePopupWindow(activity: Activity) : _BasePopupWindow(activity) {

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_select_mode, null, false)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Not focusable, so the popup does not take focus away from the activity beneath.
        isFocusable = false
        setBackgroundDrawable(null)
        animationStyle = R.style.lib_dialog_alpha_anim

        view.findViewById<TextView>(R.id.tv_all).setOnClickListener {
            // The indices run 0 all, 1 general trade, 2 bonded trade, 3 express direct mail. The
            // safe call means a popup with no listener simply closes.
            _callBackListener?.callBack(0, "全部")
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_generalTrade).setOnClickListener {
            _callBackListener?.callBack(1, "一般贸易")
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_bondedTrade).setOnClickListener {
            _callBackListener?.callBack(2, "保税贸易")
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_fastTrade).setOnClickListener {
            _callBackListener?.callBack(3, "快件直邮")
            dismiss()
        }


        // v_empty is the layout's blank area. Tapping it closes the popup without reporting a
        // choice.
        view.findViewById<View>(R.id.v_empty).setOnClickListener {
            dismiss()
        }
        _setOutsideDismiss()
    }

}
