/*
 * Gives every object access to the Application singleton through _app, which Java sees as
 * getAppOf.
 */
package com.belravex.store

val Any._app: AppApplication
    get() = AppApplication.app
@JvmName("getAppOf") fun Any.get_app(): AppApplication = _app
