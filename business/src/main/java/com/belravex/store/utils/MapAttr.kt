/*
 * Keeps a String-keyed map property in the default SharedPreferences as a Gson JSON string. The
 * first read parses and caches the map, and later reads return that same instance. Changes made
 * inside the map are saved only when the property is assigned again.
 */
package com.belravex.store.utils

import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belravex.store.get_app
import java.util.LinkedHashMap
import kotlin.reflect.KProperty

class MapAttr<T> {

    var value: MutableMap<String, T>? = null
    operator fun getValue(thisRef: Any?, property: KProperty<*>): MutableMap<String, T> {
        if (value == null) {
            val app = get_app()!!
            val pref = PreferenceManager.getDefaultSharedPreferences(app)
            // Unlike the Boolean and String delegates, this key has no underscore: com.x.Foo and
            // cart give com.x.Foocart.
            val fullName = "${thisRef?.javaClass?.name}${property.name}"
            val itemString = pref.getString(fullName, null)
            if (itemString != null) {
                try {
                    value = Gson().fromJson<MutableMap<String, T>>(itemString, object : TypeToken<MutableMap<String, T>>() {}.type)
                } catch (tr: Throwable) {
                    // A parse failure is only logged, which leaves value null so the empty map
                    // below is returned.
                    tr.printStackTrace()
                }
            }
        }
        if (value == null) {
            // The new empty map is cached but not saved until the property is assigned.
            value = LinkedHashMap<String, T>()
        }
        return value!!
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: MutableMap<String, T>?) {
        val app = get_app()!!
        val pref = PreferenceManager.getDefaultSharedPreferences(app)
        val editor = pref.edit()
        val name = thisRef?.javaClass?.name
        if (value == null) {
            editor.putString("$name${property.name}", null)
        } else {
            editor.putString("$name${property.name}", Gson().toJson(value))
        }
        editor.apply()
        this.value = value
    }
}
