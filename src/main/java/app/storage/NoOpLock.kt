/*
 * A SimpleLock whose lock and unlock do nothing, giving no exclusion between threads.
 */
package app.storage

import kotlin.reflect.jvm.internal.impl.storage.SimpleLock

object NoOpLock:SimpleLock {
    override fun lock() {
    }

    override fun unlock() {
    }
}
