/*
 * Function0 with an added Boolean isComputed query; two StorageManager lazy factories return this
 * type.
 */
package app.storage

import app.functional.Function0

interface LazyValue<T> : Function0<T> {
    fun isComputed():Boolean
}
