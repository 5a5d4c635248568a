package com.daltedex.ezdist.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 升级模块自己的 SharedPreferences，EzUpgradeClient.init 时初始化
 */
class SPUtil private constructor(private val sp: SharedPreferences) {

    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()
    fun getString(key: String): String = sp.getString(key, "") ?: ""
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    fun getInt(key: String): Int = sp.getInt(key, 0)
    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()
    fun getLong(key: String): Long = sp.getLong(key, 0L)
    fun remove(vararg keys: String) {
        val editor = sp.edit()
        keys.forEach { editor.remove(it) }
        editor.apply()
    }

    companion object {
        lateinit var instance: SPUtil
            private set

        fun init(context: Context, name: String) {
            instance = SPUtil(context.getSharedPreferences(name, Context.MODE_PRIVATE))
        }
    }
}
