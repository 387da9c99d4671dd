/*
 * Stores a Boolean property in the app's default SharedPreferences through Kotlin property
 * delegation. It caches the value in this delegate after the first read, so later reads skip
 * preferences, and each write updates the cache and saves with apply.
 */
package com.belravex.store.utils

import android.preference.PreferenceManager
import com.belravex.store.get_app
import kotlin.reflect.KProperty

class BooleanAttr(private val defaultValue: Boolean = false) {
    var value: Boolean? = null
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        if (value == null) {
            val app = get_app()!!
            val pref = PreferenceManager.getDefaultSharedPreferences(app)
            // The key is the owner class name, an underscore, then the property name: for example,
            // com.x.Foo and seen give com.x.Foo_seen.
            val fullName = "${thisRef?.javaClass?.name}_${property.name}"
            value = pref.getBoolean(fullName, defaultValue)
        }
        return value!!
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        this.value = value
        val app = get_app()!!
        val pref = PreferenceManager.getDefaultSharedPreferences(app)
        val editor = pref.edit()
        val fullName = "${thisRef?.javaClass?.name}_${property.name}"
        editor.putBoolean(fullName, value)
        editor.apply()
    }
}
