/*
 * Keeps a nullable object of the given class in the default SharedPreferences as Gson JSON, and
 * caches it after the first successful read. A write stores the JSON, or null to clear the entry,
 * then updates the cache.
 */
package com.belravex.store.utils

import android.preference.PreferenceManager
import com.google.gson.Gson
import com.belravex.store.get_app
import kotlin.reflect.KProperty

class ObjectAttr<T>(val clazz: Class<T>) {
    var value: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        if (value == null) {
            val app = get_app()!!
            val pref = PreferenceManager.getDefaultSharedPreferences(app)
            // The key is the owner class name, the property name and the fixed suffix 127950, with
            // no separators; setValue builds the same key.
            val fullName = "${thisRef?.javaClass?.name}${property.name}127950"
            val itemString = pref.getString(fullName, null)
            if (itemString != null) {
                try {
                    value = Gson().fromJson<T>(itemString, clazz)
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }
        }
        // Returns null when nothing is stored or parsing failed, and the next access then reads
        // preferences again.
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        val app = get_app()!!
        val pref = PreferenceManager.getDefaultSharedPreferences(app)
        val editor = pref.edit()
        val name = thisRef?.javaClass?.name
        if (value == null) {
            editor.putString("$name${property.name}127950", null)
        } else {
            editor.putString("$name${property.name}127950", Gson().toJson(value))
        }
        editor.apply()
        this.value = value
    }
}
