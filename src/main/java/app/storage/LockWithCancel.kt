/*
 * Makes lock acquisition cancellable. Instead of blocking, lock retries a 50 ms timed tryLock on
 * the wrapped lock and runs checkCancelled after each failed try. Interruption goes to the
 * handler.
 */
package app.storage

import app.functional.Function1
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class LockWithCancel(lock: Lock,
                     private val checkCancelled: Runnable,
                     private val interruptedExceptionHandler: Function1<in InterruptedException, Unit>) : LockWrapper(lock) {
    constructor(checkCancelled: Runnable,
                interruptedExceptionHandler: Function1<in InterruptedException, Unit>
    ):this(ReentrantLock(),checkCancelled,interruptedExceptionHandler)

    override fun lock() {
        try {
            // Poll the lock so that cancellation is checked while waiting
            while (!getLock().tryLock(50L, TimeUnit.MILLISECONDS)) {
                // The loop ends only when the lock is taken or an exception escapes, so
                // checkCancelled stops the wait by throwing.
                checkCancelled.run()
            }
        } catch (e: InterruptedException) {
            // After an interruption, lock returns without holding the lock unless the handler
            // throws.
            interruptedExceptionHandler.invoke(e)
        }
    }

}
