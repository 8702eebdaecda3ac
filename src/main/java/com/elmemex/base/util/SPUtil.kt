/*
 * init must run before getInstance, which otherwise throws; BaseApplication.onCreate calls it
 * first.
 */
package com.elmemex.base.util

import android.content.Context
import android.content.SharedPreferences

/** The app's stored flags and values, in one SharedPreferences file. */
class SPUtil private constructor(private val sp: SharedPreferences) {

    companion object {
        private var instance: SPUtil? = null

        /**
         * Each call replaces the instance; the file is private to this app.
         */
        fun init(context: Context) {
            instance = SPUtil(context.getSharedPreferences("measure", Context.MODE_PRIVATE))
        }

        @JvmStatic
        fun getInstance(): SPUtil = instance!!
    }

    /**
     * Falls back to def when the key is absent.
     */
    @JvmOverloads
    fun getString(key: String, def: String = ""): String = sp.getString(key, def) ?: def

    /**
     * apply updates memory at once and writes the file in the background.
     */
    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()

    @JvmOverloads
    fun getBoolean(key: String, def: Boolean = false): Boolean = sp.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
}
