/*
 * Declares getOrCompute, which takes a key and a Function0 that produces a V.
 */
package app.storage

import app.functional.Function0

interface Memoizer<K,V> {
    fun getOrCompute(key:K,compute:Function0<out V>):V
}
