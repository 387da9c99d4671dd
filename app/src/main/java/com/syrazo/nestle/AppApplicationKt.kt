package com.syrazo.nestle

/**
 * The running AppApplication from anywhere; reading it before AppApplication.onCreate throws.
 */
val Any._app: AppApplication
    get() = AppApplication.app

/**
 * The same in call form.
 */
@JvmName("appOf")
fun get_app(@Suppress("UNUSED_PARAMETER") any: Any? = null): AppApplication = AppApplication.app
