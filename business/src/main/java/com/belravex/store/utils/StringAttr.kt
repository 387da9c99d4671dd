/*
 * Stores a nullable String property in the default SharedPreferences, keyed as the owner class
 * name, an underscore, then the property name, and caches it after the first read.
 */
package com.belravex.store.utils

import android.preference.PreferenceManager
import com.belravex.store.get_app
import kotlin.reflect.KProperty

class StringAttr(private val defaultValue: String? = null) {
    var value: String? = null
    operator fun getValue(thisRef: Any?, property: KProperty<*>): String? {
        if (value == null) {
            val app = get_app()!!
            val pref = PreferenceManager.getDefaultSharedPreferences(app)
            val fullName = "${thisRef?.javaClass?.name}_${property.name}"
            // A missing key with a null default leaves the cache null, so the next read queries
            // preferences again.
            value = pref.getString(fullName, defaultValue)
        }
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        // Skips the write only when a non-null value matches the cached one; the cache stays null until the first read.
        if (value != null && this.value == value) return
        this.value = value
        val app = get_app()!!
        val pref = PreferenceManager.getDefaultSharedPreferences(app)
        val editor = pref.edit()
        val fullName = "${thisRef?.javaClass?.name}_${property.name}"
        // Storing null here removes the entry, so later reads fall back to defaultValue.
        editor.putString(fullName, value)
        editor.apply()
    }
}
