package com.syrazo.nestle.ui.main

import com.syrazo.nestle.tools.WXUtils

/**
 * Stateless singleton usable wherever a no-argument callback is expected; each call delegates to
 * WXUtils.gotoSchool().
 */
internal object GotoSchoolAction : () -> Unit {

    override fun invoke() {
        WXUtils.gotoSchool()
    }
}
