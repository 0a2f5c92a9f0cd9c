/*
 * Compares two URLs by the part before their first '?'.
 */
package app.util

import android.text.TextUtils

object UrlUtils {
    /**
     * 比较两个URL是否相同（忽略query参数）
     * @param url1 第一个URL
     * @param url2 第二个URL
     * @return 如果相同返回true，否则返回false
     */
    fun isSameUrlIgnoringQuery(url1: String, url2: String): Boolean {
        // Two empty URLs count as different, not equal.
        if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2)) {
            return false
        }
        return try {
            // substringBefore returns the whole string when there is no '?', so "a/b?x=1" and
            // "a/b" both give "a/b" and match.
            val query1 = url1.substringBefore("?")
            val query2 = url2.substringBefore("?")
            query1 == query2
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
