/*
 * Finds the application Context by reflection on the framework's current application the first
 * time it is asked for, then caches it. Access is synchronized.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

@SuppressLint("StaticFieldLeak")
object AppContextHolder {
    private var appContext: Context? = null

    @Synchronized
    @SuppressLint("PrivateApi")
    fun getAppContext(): Context? {
        if (appContext == null) {
            try {
                // If the lookup throws or returns null (the cast then fails), the field stays
                // null, null is returned, and the next call tries again.
                appContext = (Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null) as Application).applicationContext
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return appContext
    }
}
