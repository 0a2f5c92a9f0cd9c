/*
 * Adapts a java.util.concurrent Lock to SimpleLock by delegating lock and unlock. getLock lets
 * subclasses use other Lock methods, such as tryLock.
 */
package app.storage

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.reflect.jvm.internal.impl.storage.SimpleLock

open class LockWrapper(private val lock: Lock = ReentrantLock()):SimpleLock {

    protected fun getLock():Lock{
        return lock
    }

    override fun lock(){
        lock.lock()
    }

    override fun unlock() {
        lock.unlock()
    }
}
