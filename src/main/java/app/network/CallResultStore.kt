/*
 * Concurrent map from an OkHttp call to the code and message parsed from its response; entries
 * stay until remove is called.
 */
package app.network

import java.util.concurrent.ConcurrentHashMap

import kotlin.Pair

import okhttp3.Call

object CallResultStore {
    /**
     * k: call, v: code,message
     */
    private val pairs = ConcurrentHashMap<Call, Pair<Int, String>>()

    fun put(call: Call, pair: Pair<Int, String>) {
        pairs[call] = pair
    }

    operator fun get(call: Call): Pair<Int, String>? {
        return pairs[call]
    }

    fun remove(call: Call) {
        pairs.remove(call)
    }
}
