/*
 * Zero-argument callback whose invocation has no effect at all.
 */
package com.syrazo.nestle.tools

private object VideoDownloadCallback : () -> Unit {
    override fun invoke() {}
}
