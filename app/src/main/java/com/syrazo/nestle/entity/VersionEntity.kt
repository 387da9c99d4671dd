package com.syrazo.nestle.entity

/**
 * The newest app version. An update is offered when isNeedUpdate; isApk means url is an APK to
 * download.
 */
data class VersionEntity(
    val appVersion: String?,
    val description: String?,
    val isNeedUpdate: Boolean,
    val isForceUpdate: Boolean,
    val isApk: Boolean,
    val url: String?
)
