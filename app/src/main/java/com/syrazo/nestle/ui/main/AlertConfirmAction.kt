/*
 * A single shared action that runs WXUtils.gotoSchool when invoked.
 */
package com.syrazo.nestle.ui.main

import com.syrazo.nestle.tools.WXUtils

internal object AlertConfirmAction : () -> Unit {

    override fun invoke() {
        WXUtils.gotoSchool()
    }
}
