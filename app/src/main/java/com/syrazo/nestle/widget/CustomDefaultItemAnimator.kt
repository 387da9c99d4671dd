package com.syrazo.nestle.widget

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * The default item animator without the change cross-fade, so an item refreshed in place does not
 * flicker.
 */
class CustomDefaultItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
