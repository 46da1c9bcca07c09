/*
 * Backs a delegated property with one entry of the private preference file NAME and keeps no
 * cached copy, so each read or write goes to SharedPreferences. The getter picks the typed read
 * from the type of the default, and the setter picks the typed write from the type of the value.
 */
package com.briverex.itime

import android.content.Context
import com.blankj.utilcode.util.Utils
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** [key] in the app's preferences, read and written on every access; holds Long, Boolean or String values. */
class PreferenceProperty<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    private val preferences
        get() = Utils.getApp().getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * A default of any other type, such as Int, falls into the String branch and fails its cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is Long -> preferences.getLong(key, default)
        is Boolean -> preferences.getBoolean(key, default)
        else -> preferences.getString(key, default as String)
    } as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = preferences.edit()
        when (value) {
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value as String)
        }
        editor.apply()
    }

    companion object {
        const val NAME = "itime"
    }
}
