package app.storage

import kotlin.reflect.jvm.internal.impl.storage.a_2

/**
 * Both calls do nothing, so code using this lock gets no mutual exclusion.
 */
object NoOpLock:a_2 {
    override fun lock() {
    }

    override fun unlock() {
    }
}
