// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.kotlin

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.zhusx.core.ZsxApplicationManager
import kotlin.reflect.KProperty

// Property delegates kept in the default SharedPreferences, stored the same way as the business
// module's own utils/BooleanAttr, StringAttr and ObjectAttr.

@Suppress("DEPRECATION")
private fun preferences(): SharedPreferences =
    PreferenceManager.getDefaultSharedPreferences(ZsxApplicationManager.getApplication())

/** Stored under "<owner class name>_<property name>"; the first read is cached. */
class BooleanAttr(private val defaultValue: Boolean = false) {
    var value: Boolean? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        if (value == null) {
            value = preferences().getBoolean("${thisRef?.javaClass?.name}_${property.name}", defaultValue)
        }
        return value!!
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        this.value = value
        preferences().edit().putBoolean("${thisRef?.javaClass?.name}_${property.name}", value).apply()
    }
}

/** Stored under "<owner class name>_<property name>"; a non-null read is cached. */
class StringAttr(private val defaultValue: String? = null) {
    var value: String? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): String? {
        if (value == null) {
            value = preferences().getString("${thisRef?.javaClass?.name}_${property.name}", defaultValue)
        }
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        if (value != null && this.value == value) return
        this.value = value
        preferences().edit().putString("${thisRef?.javaClass?.name}_${property.name}", value).apply()
    }
}

/** Stored as Gson JSON under "<owner class name><property name>127950"; null removes it. */
class ObjectAttr<T>(val clazz: Class<T>) {
    var value: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        if (value == null) {
            val itemString = preferences().getString("${thisRef?.javaClass?.name}${property.name}127950", null)
            if (itemString != null) {
                try {
                    value = Gson().fromJson(itemString, clazz)
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }
        }
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        val key = "${thisRef?.javaClass?.name}${property.name}127950"
        preferences().edit().putString(key, if (value == null) null else Gson().toJson(value)).apply()
        this.value = value
    }
}

/** `by ObjectAttr<Entity>()`: the class comes from the type argument. */
inline fun <reified T> ObjectAttr(): ObjectAttr<T> = ObjectAttr(T::class.java)
