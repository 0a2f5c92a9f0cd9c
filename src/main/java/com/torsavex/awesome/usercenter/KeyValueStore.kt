/*
 * Typed key/value storage contract. Its SharedPreferences implementation keeps each value as a
 * fastjson JSON string under its key.
 */
package com.torsavex.awesome.usercenter

import android.content.Context
import android.content.SharedPreferences
import com.alibaba.fastjson.JSON

interface KeyValueStore {

    fun <T> get(key: String, clazz: Class<T>): T?

    fun <T> put(key: String, value: T)

    fun clear()

    /**
     * 基于 SharedPreferences 存储数据
     */
    class SharedPrefsStore(context: Context) : KeyValueStore {
        private val prefs: SharedPreferences = context.getSharedPreferences("a27e3615771", Context.MODE_PRIVATE)


        override fun <T> get(key: String, clazz: Class<T>): T? {
            val json = prefs.getString(key, null)
            if (json != null) {
                // A missing key, or JSON that parses to null, returns null.
                val obj = JSON.parseObject<T>(json, clazz)
                if (obj != null) {
                    return obj
                }
            }
            return null
        }

        override fun <T> put(key: String, value: T) {
            val json = JSON.toJSONString(value)
            // commit() writes synchronously, so put and clear block the calling thread until the
            // data is saved.
            prefs.edit().putString(key, json).commit()
        }

        override fun clear() {
            prefs.edit().clear().commit()
        }
    }
}
